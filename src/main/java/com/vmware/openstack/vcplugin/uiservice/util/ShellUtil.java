package com.vmware.openstack.vcplugin.uiservice.util;

import com.vmware.openstack.vcplugin.uiservice.exception.OpenstackServiceException;
import com.vmware.openstack.vcplugin.uiservice.rest.Constants;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * shell util
 * 
 * 
 */
public class ShellUtil {
	private static final Log _logger = LogFactory.getLog(ShellUtil.class);

	/**
	 * Ping the host with ip address
	 * 
	 * @param ip
	 * @return boolean :if return true on behalf of the ping success, if return
	 *         false,otherwise on behalf of the ping failed.
	 * @throws IOException 
	 */
	public static boolean checkPingIpNetWork(String ip) throws IOException {
		// A line containing "unreachable" or a non-zero exit code, as for a host that gives no
		// reply, marks failure.
		Process process = null;
		// the address is passed as a single argument so it cannot add options
		if (OperationSystemUtil.getOperationSystem().equals("win")) {
			process = Runtime.getRuntime().exec(new String[] { "ping", String.valueOf(ip) });
		} else {
			// Windows ping sends four requests by default; "-c 4" keeps the same count elsewhere.
			process = Runtime.getRuntime().exec(new String[] { "ping", String.valueOf(ip), "-c", "4" });// -c on linux
		}
		InputStreamReader isr = new InputStreamReader(process.getInputStream());
		LineNumberReader returnData = new LineNumberReader(isr);
		String line = "";
		boolean ok = true;
		while ((line = returnData.readLine()) != null) {
			_logger.info(line);
			if (line.toLowerCase().contains("unreachable")) {
				ok = false;
				break;
			}
		}
		returnData.close();
		try {
			ok = ok && process.waitFor() == 0;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			ok = false;
		}
		process.destroy();
		return ok;
	}
	
	/**
	 * Execute nslookup hostname in shell -- windows \linux
	 * 
	 * @param hostname
	 * @return null if nothing could be resolved, a message if the hostname doesn't exist or the
	 *         request timed out, otherwise the comma separated IP addresses
	 * @throws IOException
	 */
	public static String nsLookUp(String hostname) throws IOException{
		String result = null;
		Process process = Runtime.getRuntime().exec(new String[] { "nslookup", String.valueOf(hostname) });
		InputStreamReader isr = new InputStreamReader(process.getInputStream());
		LineNumberReader returnData = new LineNumberReader(isr);
		String line = "";
		boolean beginMark = false;
		boolean endMark = false;
		while ((line = returnData.readLine()) != null) {
			if(line.toLowerCase().contains("can't find")) {
				result = "The specified public hostname doesn't exist.";
				break;
			}
			if(line.toLowerCase().contains("request timed out")) {
				result = "DNS request timed out, please check network connectivity.";
				break;
			}
			
			// Address lines before the first "Name:" line are those of the DNS server itself, so
			// they are skipped.
			if(line.toLowerCase().contains("name:")){
				beginMark = true;
			}
			
			if(beginMark == false){
				continue;
			}
			
			if(line.toLowerCase().contains("address:")) {
				if(result == null){
					result = replaceBlank(line.split(":", 2)[1]);
				} else {
					result = result +","+ replaceBlank(line.split(":", 2)[1]); 
				}
			} 
			else if( line.toLowerCase().contains("addresses:")) {
				// An "Addresses:" header replaces earlier results, and the lines after it are
				// taken as further addresses.
				result = replaceBlank(line.split(":", 2)[1]);
				endMark = true;
				continue;
			} 
			
			// After "Addresses:" every following non-blank line is appended until an "Aliases:" line
			// or the end of the output.
			if(line.toLowerCase().contains("aliases:")) {
				break;
			} else if (endMark == true && replaceBlank(line).length() > 0){
				result = result + "," + replaceBlank(line);
			}
		}
		// nothing resolved, look for the error in the error stream
		if(result == null) {
			InputStreamReader err_is = new InputStreamReader(process.getErrorStream());
			LineNumberReader err_returnData = new LineNumberReader(err_is);
			while ((line = err_returnData.readLine()) != null) {
				if(line.toLowerCase().contains("can't find")) {
					result = "The specified public hostname doesn't exist.";
					break;
				}
			}
			err_returnData.close();
		}
		returnData.close();
		process.destroy();
		return result;
	}
	
	/**
	 * replace all Spaces and escape characters
	 * 
	 * @param str the string to be replaced
	 * @return the strings has been replaced
	 */
	public static String replaceBlank(String str){
		String dest = "";
		if (str!=null) {
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
		
	}
	
	/**
	 * Validating syslog server address and port
	 * 
	 * @param (host ,port)
	 * @throws OpenstackServiceException
	 * @throws IOException
	 */
	public static void validatingSyslogServerAddressAndPort(String host, String port) throws OpenstackServiceException, IOException{
		// Ping runs first, so a host that gives no ping reply fails here even if the port is open.
		if(!checkPingIpNetWork(host)){
			throw new OpenstackServiceException(UIMessageUtil.getKeyValue("syslog.server.address.validate.error"));
		}
		// 514 is the standard syslog port; a null or empty port uses it, and a non-numeric one
		// throws NumberFormatException.
		int dport = Constants.SYSLOG_SERVER_DEFAULT_PORT;
		if(port!=null && port.length()>0){
			dport = Integer.parseInt(port);
		}
		
		Socket socket = null;
		try{
			// Only a TCP connection is opened, waiting 5 s at most; nothing is sent, and a refused
			// or timed-out connection reaches the caller as IOException.
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, dport), Constants.SYSLOG_SERVER_SOCKET_TIMEOUT);
			socket.setSoTimeout(Constants.SYSLOG_SERVER_SOCKET_TIMEOUT);
		}catch (IOException e) {
			throw e;
		}finally{
			if(socket != null && !socket.isClosed()){
				try {
					socket.close();
				} catch (IOException e) {
					_logger.info("validatingSyslogServerAddressAndPort socket close IOException"+e);;
				}
			}
		}
		_logger.info("validatingSyslogServerAddressAndPort success with host("+host+") port("+dport+")");
	}
}
