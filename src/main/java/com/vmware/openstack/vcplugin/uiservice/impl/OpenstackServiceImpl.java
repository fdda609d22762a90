/*
 * Implements the OpenstackService calls behind the plugin UI by passing each one to a
 * collaborator: the session handler supplies the server address, session cookie and certificate
 * checks, ClusterRestClient makes the REST calls, and the mutation providers run typed specs
 * parsed from JSON. Nearly every public method catches its failures and returns a
 * ConnectionResult. Its code is HTTP_OK or a Constants error code, and its message, key and params
 * come from a RestException or an OpenstackServiceException. serviceCall proxies raw UI requests
 * over HTTPS and returns status, headers and body as strings. Two static fields carry a pending
 * server certificate from checkSSLCertificate to saveSSLCertificate. Small files hold patch and
 * syslog task ids between calls.
 */
package com.vmware.openstack.vcplugin.uiservice.impl;

import com.vmware.openstack.apitypes.CertificateRead;
import com.vmware.openstack.apitypes.ClusterCreate;
import com.vmware.openstack.apitypes.ClusterRead;
import com.vmware.openstack.apitypes.NetConfigInfo;
import com.vmware.openstack.apitypes.NetworkAdd;
import com.vmware.openstack.apitypes.NodeGroup;
import com.vmware.openstack.apitypes.NodeRead;
import com.vmware.openstack.apitypes.TaskRead;
import com.vmware.openstack.vcplugin.uiservice.OpenstackService;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.CertificateMutationProvider;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.ClusterMutationProvider;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.ClusterUpgradeMutationProvider;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.DatastoreMutationProvider;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.NetworkMutationProvider;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.ValidatorMutationProvider;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.ClusterAdditionSpec;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.ClusterCeilometerEditSpec;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.ClusterNodePowerSpec;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.ClusterPausePatchSpec;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.ClusterPowerSpec;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.ClusterRemoveGlanceDatastoreSpec;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.ClusterRemoveNovaDatastoreSpec;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.ClusterRemoveNovaNodeSpec;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.ClusterScaleSpec;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.ClusterUpgradeSpec;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.DatastoreSpec;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.HyperItem;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.NetworkSpec;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.PasswordSpec;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.SSLCertCreateSpec;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.SSLCertUpdateSpec;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.ValidatorSpec;
import com.vmware.openstack.vcplugin.uiservice.exception.OpenstackServiceException;
import com.vmware.openstack.vcplugin.uiservice.model.AboutInfo;
import com.vmware.openstack.vcplugin.uiservice.model.CertSpec;
import com.vmware.openstack.vcplugin.uiservice.model.CertificateInfo;
import com.vmware.openstack.vcplugin.uiservice.model.ClusterPlanNodes;
import com.vmware.openstack.vcplugin.uiservice.model.ComputeVcenterServer;
import com.vmware.openstack.vcplugin.uiservice.model.ConnectionResult;
import com.vmware.openstack.vcplugin.uiservice.model.Designate;
import com.vmware.openstack.vcplugin.uiservice.model.LdapValidatorInfo;
import com.vmware.openstack.vcplugin.uiservice.model.LicenseStatusRead;
import com.vmware.openstack.vcplugin.uiservice.model.NodeGroupCreate;
import com.vmware.openstack.vcplugin.uiservice.model.NodeReadInfo;
import com.vmware.openstack.vcplugin.uiservice.model.OperationResult;
import com.vmware.openstack.vcplugin.uiservice.model.ParmSpec;
import com.vmware.openstack.vcplugin.uiservice.model.PatchData;
import com.vmware.openstack.vcplugin.uiservice.model.ServiceRequest;
import com.vmware.openstack.vcplugin.uiservice.model.ServiceResponse;
import com.vmware.openstack.vcplugin.uiservice.model.SysLogServer;
import com.vmware.openstack.vcplugin.uiservice.model.UserData;
import com.vmware.openstack.vcplugin.uiservice.model.VCAvailabilityZone;
import com.vmware.openstack.vcplugin.uiservice.model.ValidationResult;
import com.vmware.openstack.vcplugin.uiservice.model.VcClusterRead;
import com.vmware.openstack.vcplugin.uiservice.model.VcDatacenterRead;
import com.vmware.openstack.vcplugin.uiservice.model.VcDatastoreRead;
import com.vmware.openstack.vcplugin.uiservice.persistence.PersistenceServiceUtil;
import com.vmware.openstack.vcplugin.uiservice.rest.CertificateTrustException;
import com.vmware.openstack.vcplugin.uiservice.rest.ClusterRestClient;
import com.vmware.openstack.vcplugin.uiservice.rest.Constants;
import com.vmware.openstack.vcplugin.uiservice.rest.RestException;
import com.vmware.openstack.vcplugin.uiservice.session.OpenstackSessionHandler;
import com.vmware.openstack.vcplugin.uiservice.util.FileDbUtils;
import com.vmware.openstack.vcplugin.uiservice.util.JsonParseUtil;
import com.vmware.openstack.vcplugin.uiservice.util.LdapMultiDomainStoreUtil;
import com.vmware.openstack.vcplugin.uiservice.util.NetAddressUtilities;
import com.vmware.openstack.vcplugin.uiservice.util.OmsServerUtil;
import com.vmware.openstack.vcplugin.uiservice.util.OpenstackUtil;
import com.vmware.openstack.vcplugin.uiservice.util.ServiceUrlUtil;
import com.vmware.openstack.vcplugin.uiservice.util.ShellUtil;
import com.vmware.openstack.vcplugin.uiservice.util.UIMessageUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Nothing here creates the collaborator fields; only the setters below assign them. Every setter
 * must therefore run before any service method that uses the matching collaborator.
 */
public class OpenstackServiceImpl implements OpenstackService {

   // Get ref of the logger object
   private static final Log logger = LogFactory.getLog(OpenstackServiceImpl.class);

   /**
    * Holds SHA-1 thumbprints, from CertificateInfo.getSha1, that were accepted through
    * saveSSLCertificate(true). The field is static, so it is shared by every instance and lives as
    * long as the class. Only checkSSLCertificate creates it, and that method is also the only
    * place that sets openstackcertificate. The list therefore always exists whenever a certificate
    * is pending.
    */
   private static ArrayList<String> certificateList;

   /**
    * Holds the server certificate that checkSSLCertificate captured when the TLS handshake failed
    * on trust, until saveSSLCertificate records it. Each checkSSLCertificate call resets it to
    * null first, and saveSSLCertificate clears it after a successful store. The field is static,
    * so one pending certificate is shared by all callers.
    */
   private static CertificateInfo openstackcertificate;
   // Get ref of the session handler object
   private OpenstackSessionHandler _sessionHandler;

   /**
    * REST client behind almost every query and change in this class. serviceCall, testConnection
    * and getActiveIP are the exceptions: they open their own HttpsURLConnection objects through
    * OpenstackUtil.
    */
   private ClusterRestClient clusterRestClient;
   
   /**
    * Each mutation provider receives specs parsed from ParmSpec.jsonstr in the dispatcher method
    * of the same name, such as clusterProvider or certificateProvider. queryEdgeClusters also uses
    * validatorProvider.
    */
   private ClusterMutationProvider clusterProvider;
   
   private CertificateMutationProvider certificateProvider;
   
   private ClusterUpgradeMutationProvider clusterUpgradeProvider;
   
   private NetworkMutationProvider networkProvider;
   
   private DatastoreMutationProvider datastoreProvider;
   
   private ValidatorMutationProvider validatorProvider;
   
   /**
    * Setter-style injection: this and the setters that follow are the only code that assigns the
    * session handler, the REST client and the providers.
    */
   public void setOpenstackSessionHandler(OpenstackSessionHandler sessionHandler) {
      this._sessionHandler = sessionHandler;
   }
   
   public OpenstackSessionHandler getOpenstackSessionHandler() {
      return _sessionHandler;
   }

   public ClusterRestClient getClusterRestClient() {
      return clusterRestClient;
   }

   public void setClusterRestClient(ClusterRestClient clusterRestClient) {
      this.clusterRestClient = clusterRestClient;
   }
   

   public ClusterMutationProvider getClusterProvider() {
      return clusterProvider;
   }

   public void setClusterProvider(ClusterMutationProvider clusterProvider) {
      this.clusterProvider = clusterProvider;
   }

   public CertificateMutationProvider getCertificateProvider() {
      return certificateProvider;
   }

   public void setCertificateProvider(CertificateMutationProvider certificateProvider) {
      this.certificateProvider = certificateProvider;
   }

   public ClusterUpgradeMutationProvider getClusterUpgradeProvider() {
      return clusterUpgradeProvider;
   }

   public void setClusterUpgradeProvider(
         ClusterUpgradeMutationProvider clusterUpgradeProvider) {
      this.clusterUpgradeProvider = clusterUpgradeProvider;
   }

   public NetworkMutationProvider getNetworkProvider() {
      return networkProvider;
   }

   public void setNetworkProvider(NetworkMutationProvider networkProvider) {
      this.networkProvider = networkProvider;
   }

   public DatastoreMutationProvider getDatastoreProvider() {
      return datastoreProvider;
   }

   public void setDatastoreProvider(DatastoreMutationProvider datastoreProvider) {
      this.datastoreProvider = datastoreProvider;
   }

   public ValidatorMutationProvider getValidatorProvider() {
      return validatorProvider;
   }

   public void setValidatorProvider(ValidatorMutationProvider validatorProvider) {
      this.validatorProvider = validatorProvider;
   }

   /**
    * Proxies one UI request to the server's oms endpoint and copies the reply into a
    * ServiceResponse of strings. The response starts as status 200 with empty headers and body
    * "{}", and the early GET returns below hand that default back unchanged. Any exception raised
    * while connecting, writing or reading sets status to "500" and puts the exception message in
    * the body; nothing propagates from the try block.
    */
   @Override
   public ServiceResponse serviceCall(ServiceRequest req) throws Exception {
      logger.debug("Start to do a serviceCall..");
      ServiceResponse response = new ServiceResponse();
      response.status = Integer.toString(HttpURLConnection.HTTP_OK);
      response.headers = "";
      response.body = "{}";
      OutputStream os = null;
      HttpsURLConnection connection = null;
      try {
         String serverIP = _sessionHandler.getServerIp();
         // Without a known server IP nothing is sent. A GET quietly gets the default 200 "{}"
         // reply. Any other method gets 500 and a localMessageId header in the same "key:value\r"
         // form that constructResponseByConnection produces, so the UI reads it like a server
         // header.
         if(serverIP == null){
            logger.debug("Didn't find a valid IP for oms server, user need to do the import process first");
            if( !req.requestType.equals("GET")){
               response.headers = "localMessageId:OpenstackApp|general.error.noExtensionsServer\r"; 
               response.status = Integer.toString(HttpURLConnection.HTTP_INTERNAL_ERROR);
            }
            
            return response;
         }
         logger.debug("serviceCall serverIP:" + serverIP);
         String cookie = _sessionHandler.getAvailableSessionCookie();
         // A missing cookie stops only non-GET requests. A GET goes on and is sent without a
         // session cookie, and the server's answer, for example a 401, is passed back as it comes.
         if (cookie == null){
            logger.debug("Didn't find a valid session for specific openstack server");
            if( !req.requestType.equals("GET")){
               response.status = Integer.toString(HttpURLConnection.HTTP_INTERNAL_ERROR);               
               response.headers = "localMessageId:OpenstackApp|general.error.loginExtensionsServerFailed\r"; 
               return response;
            }            
         }
         
         // Only whether a cookie is present is logged, not its value.
         logger.debug("serviceCall current cookie:" + (cookie != null ? "<present>" : null));

         String realUrl = "";
         if (req.url.startsWith("http")) {
            realUrl = req.url.replaceFirst("//[^/]*?(?=(:\\d+)?(/|$))", "//" + serverIP);
            realUrl = realUrl.replaceFirst("http://", "https://");
         } else {
            realUrl = "https://" + serverIP + ":8443"
                  + "/oms/"
                  + req.url.replaceFirst("^\\./", "");
         }
         logger.debug("serviceCall url:" + realUrl);
         
         // Requests to the form-login path j_spring_security_check are answered here with the
         // default 200 "{}" and never reach the server. Authentication in this method rests on the
         // cookie from the session handler.
         if(realUrl.contains("j_spring_security_check")){
            return response;
         }

         // At this point the cookie can be null, but only for a GET request.
         connection = OpenstackUtil.buildHttpsURLConnection(realUrl, cookie,
               true, false);

         // The method comparisons are case-sensitive, and any other value, such as "get" or
         // "PATCH", is sent as POST. Only PUT and POST enable output, so a non-null parameter is
         // expected only with those two. HttpURLConnection refuses an output stream when output is
         // disabled, and such a request ends in the 500 catch.
         if (req.requestType.equals("GET")) {
            connection.setRequestMethod("GET");
         } else if (req.requestType.equals("DELETE")) {
            connection.setRequestMethod("DELETE");
         } else if (req.requestType.equals("PUT")) {
            connection.setRequestMethod("PUT");
            connection.setDoInput(true);
            connection.setDoOutput(true);
         } else {
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
         }

         // Asking for the output stream opens the connection itself, so connect() is called only
         // when there is no body. getBytes() uses the platform default charset, while the reply is
         // decoded as UTF-8.
         if (req.parameter != null) {
            os = connection.getOutputStream();
            byte[] b = req.parameter.getBytes();
            os.write(b, 0, b.length);
            os.flush();
         } else {
            connection.connect();
         }
         // The reply must be fully read here, because the finally block disconnects right after.
         response = constructResponseByConnection(response, connection);
      } catch (Exception e) {
         logger.error("Exception happend in serviceCall, the reason is"
               + e.getMessage());
         response.status = "500";
         response.body = e.getMessage();
         return response;
      }  finally{
         // The cleanup also runs on the early returns for a missing IP, a missing cookie and the
         // login URL. On those paths connection and os are still null and are skipped.
         if (connection != null) {
            connection.disconnect();
         }
         
         if (os != null) {
            os.close();
         }
      }

      return response;
   }

   /**
    * Tests whether the server answers its status URL with a valid session and records the outcome
    * as a Constants code in the returned ConnectionResult. It picks an active IP and, for a real
    * connection, commits any pending certificate. It then gets a session cookie and calls the
    * status URL, and OpenstackUtil.processConnectionResult evaluates the body and status. Every
    * exception raised inside is turned into a result code instead of being thrown.
    */
   @Override
   public ConnectionResult testConnection(String serverIP, String serverGuid, boolean isTest)
         throws Exception {
      logger.debug("Start to test connection..");
      StringBuffer responseContent = new StringBuffer();
      ConnectionResult result = new ConnectionResult();
      String urlPath = "";
      try {
         // if there are multiple ip configured in the input, let's get the only availabe ip,
         // if all ips are not connectable, use the first ip to constuct for later error message
         String[] IPArray = serverIP.split(",");
         // The address chosen by getActiveIP is recorded even if a later step fails, so the caller
         // always learns which address was tried.
         String activeIP = getActiveIP(IPArray);
         result.setActiveIP(activeIP);
         urlPath = ServiceUrlUtil.getStatusUrlPath(activeIP);
         // A real, non-test connection first stores any certificate the user accepted in
         // checkSSLCertificate, which persists its thumbprint. If that fails, the exception thrown
         // below falls through to the generic catch. The result is then CONNECTION_ERROR_OTHER
         // with "The SSL certificate does not exist." as the error message.
         if(!isTest){
            if(openstackcertificate != null){
               ConnectionResult savedConnectionResult = saveSSLCertificate(false);
               if(savedConnectionResult.getCode() == Constants.CONNECTION_ERROR){
                  Exception e = new Exception("The SSL certificate does not exist.");
                  logger.debug("The SSL certificate does not exist.");
                  throw e;
               }
            }
         }
       
         logger.debug("Cannot get the cookie with the activeIP = <"+activeIP+">");
         logger.debug("Cannot get the cookie with the serverGuid = <"+serverGuid+">");
         // Get session cookie using session handler
         String cookie = _sessionHandler.getAvailableSessionCookie(activeIP, serverGuid, isTest);
         // An empty cookie counts as no session. The method returns CONNECTION_ERROR_VC_SESSION
         // before any connection is built.
         if (cookie == null || cookie.isEmpty()) {
            result.setCode(Constants.CONNECTION_ERROR_VC_SESSION);
            logger.debug("Cannot get the cookie.Please check vcseesion server configuration in VIO management server.");
            return result;
         }

         // Build HTTPS connection object
         HttpsURLConnection conn = OpenstackUtil.buildHttpsURLConnection(
               urlPath, cookie, false, isTest);

         responseContent.append(OpenstackUtil
               .getResponseInputStreamAsString(conn));
         // The body is read first and the status second, and both come from the same exchange.
         // processConnectionResult receives the result object, the body text and the status code.
         int responseCode = conn.getResponseCode();
         OpenstackUtil.processConnectionResult(result,
               responseContent.toString(), responseCode);
      } catch (MalformedURLException e) {
         result.setCode(Constants.CONNECTION_ERROR_URL);
         logger.error("Unable to connect to URL: " + urlPath
               + "\n" + e.getMessage());
      } catch (SSLHandshakeException e) {
         // A handshake whose cause is a CertificateTrustException means the server certificate is
         // not trusted yet and gives CONNECTION_ERROR_CERTIFICATE. Any other handshake failure is
         // reported as CONNECTION_ERROR_SERVER.
         if (CertificateTrustException.class.isInstance(e.getCause()) || e.getCause() instanceof CertificateTrustException){
            result.setCode(Constants.CONNECTION_ERROR_CERTIFICATE);
         } else {
            result.setCode(Constants.CONNECTION_ERROR_SERVER);
         }
         logger.error("SSLHandshakeException error: " + urlPath + "\n" + e.getMessage());
      } catch (CertificateTrustException e) {  
         result.setCode(Constants.CONNECTION_ERROR_CERTIFICATE);
         logger.error("CertificateTrustException error: " + urlPath + "\n" + e.getMessage());
      } catch (IOException e) {
         result.setCode(Constants.CONNECTION_ERROR_SERVER);
         logger.error("VC connection dropped\n" + e.getMessage());
      } catch (OpenstackServiceException e){
         // The exception's version string selects the code. "-1" becomes code -1 and "-7" becomes
         // CONNECTION_ERROR_VC_TO_SERVER. Any other value is treated as a version mismatch, and
         // the server patch version and UI version are added for display. A null version means the
         // server version could not be read.
         if(e.version != null){
            if(e.version.equals("-1")){
               result.setCode(-1);
            }else if(e.version.equals("-7")){
               result.setCode(Constants.CONNECTION_ERROR_VC_TO_SERVER);
            }else{
               result.setCode(Constants.CONNECTION_ERROR_VERSION); // Server openstack plugin version is mismatch with UI plugin version
               result.setServerVersion(OpenstackUtil.getManagementServerPatchVersion());
               result.setPluginVersion(OpenstackUtil.getUiversion());   
               logger.error("Openstack server version is mismatch with openstack plugin version!");
            }
         }else{
            result.setCode(Constants.CONNECTION_ERROR_SERVER); // Can not get server side version
            logger.error("Can not get server side version");
         }
      } catch (Exception e) {
         result.setCode(Constants.CONNECTION_ERROR_OTHER); // Not handled exception
         result.setErrorMessage(e.getMessage());
         logger.error("Exception when connecting to URL: " + urlPath
               + "\n" + e.getMessage());
      }
      return result;
   }

   private String getActiveIP(String[] IPArray) throws Exception{
      String activeIP = IPArray[0];
      if(IPArray.length != 1 ){//only check it when has mutiple ips      
         for(String ipItem:IPArray){
            HttpsURLConnection conn = null;
            Boolean needContinue = false;
            // An IPv6 literal used as a URL host must be written as [addr], otherwise its colons
            // would be read as a port separator.
            String ipPath = NetAddressUtilities.isIPv6Address(ipItem) ? "[" + ipItem + "]" : ipItem;
            try{
               logger.debug("Test ip is connectable:" + ipPath);
               String path = ServiceUrlUtil.getSayHelloUrl(ipPath);
               logger.debug("Real path is:" + path);
               // The probe sends no cookie, so it needs no session.
               conn = OpenstackUtil.buildHttpsURLConnection(path, null, false, true);
               // The timeout limits only the TCP connect. A ConnectException, an error status
               // thrown by getInputStream, a certificate failure or any other exception simply
               // moves on to the next address.
               conn.setConnectTimeout(Constants.HTTPS_CONNECTION_TIME_OUT_MILLS);
               conn.connect();
               conn.getInputStream();
               needContinue = false;
            }catch(ConnectException e){
               logger.error("Connection timeout for the ip: " + ipItem);
               needContinue = true;
            }catch(Exception otherException){
               logger.error("Get expection in connection: " + otherException.getMessage());
               needContinue = true;
            }finally{
               // The probe connection is always disconnected, success or not, before the loop
               // decides whether to stop.
               if(conn!=null){
                  conn.disconnect();
               }
            }

            if(!needContinue){
               activeIP = ipPath;
               break;
            }
         }

      }else{
         activeIP = IPArray[0];
         activeIP = NetAddressUtilities.isIPv6Address(activeIP) ? "[" + activeIP
               + "]" : activeIP;
      }
      return activeIP;
   }
   
   /**
    * Copies status, headers and body from a connection whose request has already been sent,
    * creating a response if none is passed. Headers are flattened to one "key:value\r" per header,
    * keeping only the first value of each. HttpURLConnection lists the status line under a null
    * key, so it appears as "null:HTTP/1.1 200 OK" in the string.
    */
   private ServiceResponse constructResponseByConnection(
         ServiceResponse response, HttpsURLConnection connection)
         throws Exception {

      if (response == null) {
         response = new ServiceResponse();
      }

      Map<String, List<String>> value = connection.getHeaderFields();
      String headers = "";

      for (Map.Entry<String, List<String>> item : value.entrySet()) {
         headers += (item.getKey() + ":" + item.getValue().get(0) + "\r");
      }

      InputStream in = null;
      InputStreamReader inputStreamReader = null;
      BufferedReader rd = null;
      String responseContent = null;
      try {
         String tempLine;
         int respcode = connection.getResponseCode();
         // A 2xx body comes from getInputStream and any other status from getErrorStream, since
         // getInputStream throws on error codes. A 401 reads no body, so response.body ends up
         // null instead of the "{}" default.
         if (respcode >= 200 && respcode < 300) {
            in = connection.getInputStream();
            //Ensure character encoding is decoded correctly
            inputStreamReader = new InputStreamReader(in, "UTF-8");
            // Use BufferedReader to get response data line by line
            rd = new BufferedReader(inputStreamReader);
            tempLine = rd.readLine();
            StringBuffer temp = new StringBuffer();
            // Each line, the last one included, is followed by the platform line separator. A body
            // "a\r\nb" therefore becomes "a" + separator + "b" + separator, with the server's own
            // line endings replaced.
            String crlf = System.getProperty("line.separator");
            while (tempLine != null) {
               temp.append(tempLine);
               temp.append(crlf);
               tempLine = rd.readLine();
            }
            responseContent = temp.toString();
         }else if(respcode==401){
            // 401 is returned without reading a response body
         }else{
            in = connection.getErrorStream();
            //Ensure character encoding is decoded correctly
            inputStreamReader = new InputStreamReader(in, "UTF-8");
            // Use BufferedReader to get response data line by line
            rd = new BufferedReader(inputStreamReader);
            tempLine = rd.readLine();
            StringBuffer temp = new StringBuffer();
            String crlf = System.getProperty("line.separator");
            while (tempLine != null) {
               temp.append(tempLine);
               temp.append(crlf);
               tempLine = rd.readLine();
            }
            responseContent = temp.toString();
         }
         // These fields are set only when reading finished without an IOException. An IOException
         // is logged and rethrown and leaves response untouched, and serviceCall then reports it
         // as status 500.
         response.status = String.valueOf(respcode);
         response.headers = headers;
         response.body = responseContent;
      } catch (IOException e) {
         logger.error("IOException connection.getResponseCode: "
               + e.getMessage());
         throw e;
      } finally {
         // The BufferedReader is closed first, which already closes the layers under it. Closing
         // an already closed reader or stream has no effect, so the later calls change nothing.
         if (rd != null) {
            rd.close();
         }
         if (inputStreamReader != null) {
            inputStreamReader.close();
         }
         if (in != null) {
            in.close();
         }
      }
      return response;
   }

   /**
    * Probes the server certificate before a connection is set up. It clears any pending
    * certificate, picks the active IP and asks the session handler to check that address. Success
    * returns HTTP_OK with the active IP as result. An untrusted certificate returns
    * CONNECTION_ERROR with the CertificateInfo in resultObj. Only the SSLHandshakeException path
    * stores the certificate as pending for saveSSLCertificate; a CertificateTrustException thrown
    * directly is reported but not stored.
    */
   @Override
   public ConnectionResult checkSSLCertificate(String serverIP) throws Exception{
      openstackcertificate = null;
      ConnectionResult result = new ConnectionResult();
      if(certificateList == null){
         certificateList = new ArrayList<String>(); 
      }
      try {
         result.setCode(HttpURLConnection.HTTP_OK);
         logger.debug("Server IP value is " + serverIP);
         String activeIp = getActiveIP(serverIP.split(","));
         logger.debug("activeIp  value is " + activeIp);
         _sessionHandler.checkSessionCert(activeIp);
         logger.debug("_sessionHandler.checkSessionCert invoked");
         result.setResult(activeIp);
      } catch(CertificateTrustException e){  
         logger.debug("e.certInfo invoked");
         result.setCode(Constants.CONNECTION_ERROR);
         result.setResultObj(e.certInfo);
      } catch (SSLHandshakeException e) {
         logger.debug("SSLHandshakeException invoked");
            result.setCode(Constants.CONNECTION_ERROR);
            // The cast runs only when the cause really is a CertificateTrustException. If the
            // thumbprint is already in certificateList, accepted earlier through
            // saveSSLCertificate(true), resultObj is cleared, but openstackcertificate stays set.
            if(CertificateTrustException.class.isInstance(e.getCause()) || e.getCause() instanceof CertificateTrustException){
               openstackcertificate = ((CertificateTrustException)e.getCause()).certInfo;
               result.setResultObj(openstackcertificate);
               for(int i = 0;i<certificateList.size();i++){
                  if(openstackcertificate.getSha1().equals(certificateList.get(i))){
                     logger.debug("reset checkSSLCertificate result with null");
                     result.setResultObj(null);
                  }
               }
            }else{
               logger.debug("checkSSLCertificate SSLHandshakeException error: "
                     + e.getMessage());
               result.setResultObj(null);
               result.setErrorKey(e.getMessage());
            }         
      } catch (OpenstackServiceException e) {
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorKey(e.getMessage());
         result.setErrorParams(e.params);
      } catch (Exception e) {
         result.setCode(Constants.CONNECTION_ERROR);
         logger.debug("checkSSLCertificate function error: "
               + e.getMessage());
         result.setErrorKey(e.getMessage());
      }
      
      
      return result;
   }

   /**
    * Reads the certificate for the trimmed address through the REST client. Unlike the other check
    * methods, it reports failure by throwing: every exception is rethrown as the
    * OpenstackServiceException that OpenstackUtil builds from it.
    */
   @Override
   public CertificateRead checkNSXVCertificate(String serverIP) throws Exception {
      CertificateRead certificate = null;
      try{
         logger.debug("IP value is " + serverIP);
         certificate = clusterRestClient.getCertificate(serverIP.trim());
      }catch(Exception e){
         logger.error("check Certificate function error: "
               + e.getMessage());
        throw OpenstackUtil.getOpenstackServiceException(e);
      }
      
      return certificate;
   }

   @Override
   public ConnectionResult checkLdapCertificate(String serverIP) throws Exception {
      CertificateRead[] certificate = null;
      ConnectionResult result = new ConnectionResult();
      try{
         logger.debug("IP value is " + serverIP); 
         certificate = clusterRestClient.getLDAPCertificate(serverIP.replaceAll(" ", "").trim());
         result.setCode(HttpURLConnection.HTTP_OK);
         result.setResultObj(certificate);        
      }catch(OpenstackServiceException e){
         logger.debug("check Certificate function error: "
               + e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
         result.setErrorKey(e.getMessage());
         result.setErrorParams(e.params);
      }catch(RestException e){
         result.setCode(Constants.CONNECTION_ERROR);
         logger.debug("check Certificate function error: "
               + e.getMessage());
         result.setErrorMessage(e.getMessage());
         result.setErrorKey(e.getCode());
         result.setErrorParams(e.getArgs());
      }
      return result;
   }
   
   /**
    * Sends host and port with a null third argument. A RestException and an
    * OpenstackServiceException are both rethrown in the OpenstackServiceException form that
    * OpenstackUtil produces.
    */
   @Override
   public CertificateRead checkVcServerCertificate(String host, String port) throws OpenstackServiceException{
      CertificateRead certificate = null;
      try{
         certificate = clusterRestClient.getVcCertificate(host,port,null);
      }catch(RestException e){
         logger.error("check VC Certificate function error: "
               + e.getMessage());
         throw OpenstackUtil.getOpenstackServiceException(e);
      }catch(OpenstackServiceException e){
         logger.error("check VC Certificate function error: "
               + e.getMessage());
         throw OpenstackUtil.getOpenstackServiceException(e);
      }
      
      return certificate;
   }
   
   /**
    * Username and password go through ServiceUrlUtil.encode before they enter the request map;
    * host is passed as it is. The flag travels as the string "true" or "false", and the server's
    * answer becomes the result string. Both exception kinds are first turned into an
    * OpenstackServiceException, so message, key and params always come from that type.
    */
   @Override
   public ConnectionResult validateVcServerCertificate(String host, String username, String password, boolean iscomputevc){
      ConnectionResult result = new ConnectionResult();
      try{
         result.setCode(HttpURLConnection.HTTP_OK);
         HashMap<String, String> map = new HashMap<String, String>();
         map.put("host", host);
         map.put("username", ServiceUrlUtil.encode(username));
         map.put("password", ServiceUrlUtil.encode(password));
         map.put("iscomputevc", new Boolean(iscomputevc).toString());
         result.setResult(clusterRestClient.validateVcServerCertificate(map));
      }catch(RestException e){
         logger.debug("validateVcServerCertificate RestException ", e);        
         OpenstackServiceException ose =  OpenstackUtil.getOpenstackServiceException(e);
         result.setCode(Constants.CONNECTION_ERROR);    
         result.setErrorMessage(ose.getMessage());
         result.setErrorKey(ose.getKey());
         result.setErrorParams(ose.getParams());
      }catch(OpenstackServiceException e){
         logger.debug("validateVcServerCertificate  OpenstackServiceException ", e);
         OpenstackServiceException ose =  OpenstackUtil.getOpenstackServiceException(e);
         result.setCode(Constants.CONNECTION_ERROR);    
         result.setErrorMessage(ose.getMessage());
         result.setErrorKey(ose.getKey());
         result.setErrorParams(ose.getParams());
      }
      return result;
   }
   
   /**
    * Validates LDAP settings on the server without saving them. The map always carries type "idp",
    * the TLS flag as "true" or "false" and every ldap_ field, null or not. validation_type, the
    * ad_ fields and the ldap_certificates list are added only when validation_type is set. A null
    * answer from validateLdap gives CONNECTION_ERROR with no message. Other runtime exceptions are
    * not caught.
    */
   @Override
   public ConnectionResult checkLdapInput(LdapValidatorInfo spec) {
      ConnectionResult result = new ConnectionResult();
      try{
         
         HashMap<String,Object> map = new HashMap<String,Object>();  
         
         map.put("type", "idp");
         map.put("ldap_url",spec.ldap_url);  
         map.put("ldap_user",spec.ldap_user);  
         map.put("ldap_admin_user",spec.ldap_admin_user);  
         map.put("ldap_password",spec.ldap_password);
         map.put("ldap_certificate",spec.ldap_certificate);
         map.put("ldap_use_tls",Boolean.toString(spec.ldap_use_tls));          
         map.put("ldap_query_scope",spec.ldap_query_scope);  
         map.put("ldap_user_filter",spec.ldap_user_filter);  
         map.put("ldap_user_id_attribute",spec.ldap_user_id_attribute);  
         map.put("ldap_user_mail_attribute",spec.ldap_user_mail_attribute);
         map.put("ldap_user_name_attribute",spec.ldap_user_name_attribute);    
         map.put("ldap_user_objectclass",spec.ldap_user_objectclass);  
         map.put("ldap_user_pass_attribute",spec.ldap_user_pass_attribute);
         map.put("ldap_user_tree_dn",spec.ldap_user_tree_dn);  
         map.put("ldap_group_desc_attribute",spec.ldap_group_desc_attribute);
         map.put("ldap_group_filter",spec.ldap_group_filter);  
         map.put("ldap_group_id_attribute",spec.ldap_group_id_attribute);  
         map.put("ldap_group_member_attribute",spec.ldap_group_member_attribute);
         map.put("ldap_group_name_attribute",spec.ldap_group_name_attribute);  
         map.put("ldap_group_objectclass",spec.ldap_group_objectclass);
         map.put("ldap_group_tree_dn",spec.ldap_group_tree_dn);  
         map.put("ldap_keystone_domain_name", spec.ldap_keystone_domain_name);
         
         if(spec.validation_type != null){
            map.put("validation_type",spec.validation_type );  
            map.put("ad_domain_names",spec.ad_domain_names );  
            map.put("ad_domain_controllers",spec.ad_domain_controllers );  
            map.put("ad_site",spec.ad_site );  
            map.put("ldap_certificates",spec.ldap_certificates );  
         }
      
         LdapValidatorInfo idpRst = clusterRestClient.validateLdap(map);
         if(idpRst != null){
            result.setResultObj(idpRst);
            result.setCode(HttpURLConnection.HTTP_OK);
         }else{
            result.setCode(Constants.CONNECTION_ERROR);
         }
      }catch(OpenstackServiceException e){
         logger.debug("checkLdapInput function error: "
               + e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
         result.setErrorKey(e.getMessage());
         result.setErrorParams(e.params);
      }catch(RestException e){
         result.setCode(Constants.CONNECTION_ERROR);
         logger.debug("checkLdapInput function error: "
               + e.getMessage());
         result.setErrorMessage(e.getMessage());
         result.setErrorKey(e.getCode());
         result.setErrorParams(e.getArgs());
      }
      return result;
   }
   
   
   
   /**
    * Stores the certificate left pending by checkSSLCertificate. In test mode its SHA-1 is only
    * added to the in-memory certificateList; otherwise it is persisted as the user's oms
    * thumbprint through PersistenceServiceUtil. The pending certificate is cleared only after the
    * store succeeds, so a failed persist leaves it pending. With nothing pending, the method
    * returns CONNECTION_ERROR and touches neither store.
    */
   @Override
   public ConnectionResult saveSSLCertificate(boolean isTest) throws Exception{
      ConnectionResult result = new ConnectionResult();
      try{
         if(openstackcertificate == null){
            logger.error("Certificate error: the certificate we are saving is null");
            result.setCode(Constants.CONNECTION_ERROR);
            return result;
         }
         if(isTest){
            certificateList.add(openstackcertificate.getSha1());                                   
         }else{
            UserData userdata = new UserData();
            userdata.setOms_thumbprint(openstackcertificate.getSha1());
            PersistenceServiceUtil.saveOrUpdateUserData(userdata);
         }
         openstackcertificate = null;
      }catch(Exception e){
         logger.debug("saveSSLCertificate error: "
               + e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
         return result;
      }
      logger.debug("Save certificate sucessfully!");
      result.setCode(HttpURLConnection.HTTP_OK);      
      return result;
   }

   @Override
   public ValidationResult validateJSONStr(String jsonStr)  {
      ValidationResult result = new ValidationResult();
      ObjectMapper mapper = new ObjectMapper();
      mapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
      JsonNode jsonNode;
      try {
         jsonNode = mapper.readTree(jsonStr);
         result.setCode(0);
         result.setResult(jsonNode.toString());
      } catch (Exception e) {         
         result.setCode(-1);
         result.setResult(e.getMessage());
      }         
      return result;
   }

   /**
    * Reads the stored extension key, reference id and server guid through OmsServerUtil and
    * reports them without contacting any server. activeIP carries the extension key, and result is
    * "guid:refId". Backslashes are removed from the reference id, so "a\b" becomes "ab". The code
    * is -30 when any of the three values is missing and 30 when all are present; a missing value
    * shows as "null" in the result string.
    */
   @Override
   public ConnectionResult doAutoConnectionOmsServer() throws Exception {
      ConnectionResult result = new ConnectionResult();
      String mgmtExtensionKey = OmsServerUtil.getKeyValue(Constants.OMS_MGMT_EXTENTION_KEY);
      String mgmtRefId = OmsServerUtil.getKeyValue(Constants.OMS_MGMT_REF_ID);
      mgmtRefId = mgmtRefId==null?null:mgmtRefId.replace("\\", "");
      String serverGuid = OmsServerUtil.getKeyValue(Constants.OMS_SERVER_GUID);
      if (mgmtExtensionKey == null || mgmtRefId == null || serverGuid == null) {
         result.setCode(-30);
         result.setActiveIP(mgmtExtensionKey);
         result.setResult(serverGuid + ":" + mgmtRefId);
      } else {
         result.setCode(30);
         result.setActiveIP(mgmtExtensionKey);
         result.setResult(serverGuid + ":" + mgmtRefId);
      }
      
      return result;
   }

   /**
    * Asks the server which node layout it proposes for a planned deployment. The plan becomes a
    * ClusterCreate, is sent with the second flag false, and the returned NodeRead array is
    * converted to NodeReadInfo objects in resultObj with result "true". Failures are not caught
    * here; they propagate to the caller.
    */
   @Override
   public ConnectionResult doNodeReadsList(ClusterPlanNodes spec) throws Exception {
      ObjectMapper objectMapper = new ObjectMapper();
      ConnectionResult result = new ConnectionResult();
      
      ClusterCreate cluster = specPlanClusterCreate(spec);
      NodeRead[] list = clusterRestClient.getAllPlanProposedConfiguration(cluster, false);
      result.setResult("true");
      result.setResultObj(ClusterMutationProvider.transforNodeReadToNodeReadInfo(list));
     
      return result;
   }
   
   /**
    * Builds the API ClusterCreate from a UI plan. The management network entry is always added,
    * even when spec.networkName is null. Replication, data and external networks are added only
    * for non-empty names, each as a one-element list. spec.nodeGroups must not be null, because
    * its size sets the length of the array below.
    */
   private ClusterCreate specPlanClusterCreate(ClusterPlanNodes spec){
      ClusterCreate cluster = new ClusterCreate();
      cluster.setName(spec.name);
      Map<NetConfigInfo.NetTrafficType, List<String>> networkConfig = new HashMap<NetConfigInfo.NetTrafficType, List<String>>();
      List<String> networkNames = new ArrayList<String>();
      networkNames.add(spec.networkName);
      networkConfig.put(NetConfigInfo.NetTrafficType.MGT_NETWORK, networkNames);
      if(spec.replicationNetworkName!=null&&spec.replicationNetworkName.length()>0){
         List<String> replicationNetworkNames = new ArrayList<String>();
         replicationNetworkNames.add(spec.replicationNetworkName);
         networkConfig.put(NetConfigInfo.NetTrafficType.REPL_NETWORK, replicationNetworkNames);
      }
      if(spec.dataNetworkName!=null&&spec.dataNetworkName.length()>0){
         List<String> dataNetworkNames = new ArrayList<String>();
         dataNetworkNames.add(spec.dataNetworkName);
         networkConfig.put(NetConfigInfo.NetTrafficType.DATA_NETWORK, dataNetworkNames);
      }
      if(spec.externalNetworkName!=null&&spec.externalNetworkName.length()>0){
         List<String> externalNetworkNames = new ArrayList<String>();
         externalNetworkNames.add(spec.externalNetworkName);
         networkConfig.put(NetConfigInfo.NetTrafficType.EXTERNAL_NETWORK, externalNetworkNames);
      }
      cluster.setNetworkConfig(networkConfig);
      cluster.setSpecFile(spec.specFile);
      cluster.setNetworkings(getServerNetworkaddList(spec.networkings));
      // The list is copied into an array, order kept, because specProposedNodeGroupCreate takes an
      // array.
      NodeGroupCreate[] nodeGroups = new NodeGroupCreate[spec.nodeGroups.size()];
      for(int i = 0 ;i <spec.nodeGroups.size();i++){
         nodeGroups[i] = spec.nodeGroups.get(i);
      }
      cluster.setNodeGroups(specProposedNodeGroupCreate(nodeGroups));
      cluster.setVcClusters(spec.vcClusters);
      return cluster;
   }
  
   /**
    * Copies each UI NetworkSpec field by field into an API NetworkAdd, keeping the order. A null
    * or empty input gives an empty list, never null.
    */
   private List<NetworkAdd> getServerNetworkaddList(List<NetworkSpec> networkings) {
      List<NetworkAdd> list  = new ArrayList<NetworkAdd>();
      if (networkings != null && networkings.size() > 0) {
           for (int i = 0; i < networkings.size(); i++) {
              NetworkSpec spec = networkings.get(i);
              NetworkAdd network = new NetworkAdd();
              network.setName(spec.name);
              network.setDhcp(spec.dhcp);
              network.setIpBlocks(spec.ipBlocks);
              network.setNetmask(spec.netmask);
              network.setGateway(spec.gateway);
              network.setPortGroup(spec.portGroup);
              network.setDns1(spec.dns1);
              network.setDns2(spec.dns2);
              list.add(network);
           }
      }
      return list;
   }
   
   /**
    * Converts UI node groups into API node groups with the same length and order. An empty
    * instance type is skipped. A type that names no NodeGroup.InstanceType constant, where valueOf
    * is exact and case-sensitive, is logged and left unset rather than failing the whole plan. CPU
    * count and memory are copied only when greater than zero, so 0 leaves them unset. Storage is
    * converted only when present.
    */
   private com.vmware.openstack.apitypes.NodeGroupCreate[] specProposedNodeGroupCreate(NodeGroupCreate[] resources) {
      com.vmware.openstack.apitypes.NodeGroupCreate[] nodegroups = new com.vmware.openstack.apitypes.NodeGroupCreate[resources.length];
      for (int i = 0; i < resources.length; i++) {
         NodeGroupCreate item = resources[i];
         com.vmware.openstack.apitypes.NodeGroupCreate nodegroup = new com.vmware.openstack.apitypes.NodeGroupCreate();
         if(item.getInstanceType()!=null&&item.getInstanceType().length()>0){
            try {
               nodegroup.setInstanceType(NodeGroup.InstanceType.valueOf(item.getInstanceType()));
            } catch (Exception e) {
               logger.error("Invalid instance type:"+item.getInstanceType()+e.getMessage());
            }
         }
         nodegroup.setAttributes(item.getAttributes());
         nodegroup.setHaFlag(item.getHaFlag());
         nodegroup.setInstanceNum(item.getInstanceNum());
         if(item.getCpuNum()>0){
            nodegroup.setCpuNum(new Integer(item.getCpuNum()));
         }
         if(item.getMemCapacityMB()>0){
            nodegroup.setMemCapacityMB(new Integer(item.getMemCapacityMB()));
         }
         nodegroup.setName(item.getName());
         nodegroup.setRoles(item.getRoles());
         nodegroup.setRpNames(item.getRpNames());
         nodegroup.setSwapRatio(item.getSwapRatio());
         nodegroup.setVcClusters(item.getVcClusters());
         if(item.getStorage() != null){
            nodegroup.setStorage(item.getStorage().converStorageRead());
         }
         nodegroups[i]=nodegroup;         
      }
      return nodegroups;
   }

   /**
    * Reads the syslog server settings, passing null, and returns them as JSON in result.
    * serverVersion and pluginVersion are both set from the same version field of that reply. Any
    * failure, a null reply included, gives CONNECTION_ERROR with a fixed message and the exception
    * message in result.
    */
   @Override
   public ConnectionResult doLogInsightServerInfo( ) {
      ObjectMapper objectMapper = new ObjectMapper();
      ConnectionResult result = new ConnectionResult();
      try {
         logger.debug("getLogInsightServerInfo start" );
         SysLogServer syslogServer = clusterRestClient.getLogInsightServerInfo(null);
         logger.debug("obj.syslog_server ="+syslogServer.syslog_server );
         result.setResult(objectMapper.writeValueAsString(syslogServer));
         result.setCode(HttpURLConnection.HTTP_OK);
         result.setServerVersion(syslogServer.version);
         result.setPluginVersion(syslogServer.version);
         logger.debug("getLogInsightServerInfo content ="+objectMapper.writeValueAsString(syslogServer) );
         logger.debug("getLogInsightServerInfo content2 ="+objectMapper.writeValueAsString(result) );
      }catch(Exception e){  
         logger.debug("we getLogInsightServerInfo Exception " );  
         result.setResult(e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage("Connect error with oms conf api to get logserver info." );
     }
      return result;
   }

   /**
    * Asks the server for a log-bundle link. Whenever getAll(false) returns at least one
    * deployment, the name argument is replaced by the first deployment's name, so the argument
    * counts only when there is none. A null link becomes the empty string.
    */
   @Override
   public ConnectionResult fetchServerLogFileLink(String name) {
      ObjectMapper objectMapper = new ObjectMapper();
      ConnectionResult result = new ConnectionResult();
      try {
         ClusterRead clusterReadlist[] = clusterRestClient.getAll(false);  
         if(clusterReadlist!=null&&clusterReadlist.length>0){
            name = clusterReadlist[0].getName();
         }
         logger.debug("fatchServerLogFileLink start" );
         Map map = new HashMap();
         map.put("deployment_name", name);
         String link = clusterRestClient.fetchServerLogFileLink(map);
         result.setResult(link == null? "":link);
         result.setCode(HttpURLConnection.HTTP_OK);
         logger.debug("fatchServerLogFileLink content ="+objectMapper.writeValueAsString(link) );
         logger.debug("fatchServerLogFileLink content2 ="+objectMapper.writeValueAsString(result) );
      }catch(Exception e){  
         logger.debug("fatchServerLogFileLink Exception " );  
         result.setResult(e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage("Connect error with oms bundles api to collection server log files." );
     }
      return result;
   }
   
   /**
    * Changes the syslog target through the REST client. When no cluster name is given and the
    * server returns a task id, the id is saved to openstack_syslog_db_file.tmp, where
    * fetchChangeLogInsightServerInfoTask later reads it. With a cluster name nothing is saved.
    * Every error becomes an OpenstackServiceException, whose message fills result, error key and
    * error message.
    */
   @Override
   public ConnectionResult modifyLogInsightServerInfo(String ip, String port, String protocol,
                        String msgtag, String clusterName) {
      ConnectionResult result = new ConnectionResult();
      try {
         String taskId = clusterRestClient.modifyLogInsightServerInfo(null,ip,port,protocol,msgtag);
         if(clusterName==null || clusterName.trim().equals("") ){
            if(taskId != null){
               FileDbUtils.saveDbFileContent("openstack_syslog_db_file.tmp", taskId,false);
            }
         }
         result.setResult("true" );
         result.setCode(HttpURLConnection.HTTP_OK);
         result.setActiveIP(ip);
         logger.debug("modifyLogInsightServerInfo taskId ="+taskId );
         logger.debug("modifyLogInsightServerInfo ="+result.getResult() );        
      }catch(Exception e){    
         OpenstackServiceException ose = OpenstackUtil.getOpenstackServiceException(e); 
         result.setResult(ose.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorKey(ose.getMessage());
         result.setErrorParams(ose.params);
         result.setErrorMessage(ose.getMessage());
     }
      return result;
   }

   /**
    * The session handler checks the credentials. A false answer and an exception both give
    * CONNECTION_ERROR, but only the exception also sets an error message.
    */
   @Override
   public ConnectionResult validateVcUserAndPassword(String username, String password) throws Exception {
      ConnectionResult result = new ConnectionResult();
      boolean valid = false;
      try {
         logger.debug("validateVcUserAndPassword start" );
         valid = _sessionHandler.validateVcUserAndPassword(username,password);
         if(valid){
            result.setCode(HttpURLConnection.HTTP_OK);
         }else{
            result.setCode(Constants.CONNECTION_ERROR);
         }
         logger.debug("validateVcUserAndPassword  ="+valid );
      }catch(Exception e){     
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
     }
      return result;
   }

   /**
    * Same pattern as validateVcUserAndPassword, but the REST client checks the address and
    * credentials. Every exception is caught and its message returned.
    */
   @Override
   public ConnectionResult validateVcIP(String vcip, String username, String password) throws Exception {
      ConnectionResult result = new ConnectionResult();
      boolean valid = false;
      try {
         logger.debug("validate Vc IP start"+ vcip +username);
         valid = clusterRestClient.validateVcIP(vcip,username,password);
         if(valid){
            result.setCode(HttpURLConnection.HTTP_OK);
         }else{
            result.setCode(Constants.CONNECTION_ERROR);
         }
         logger.debug("validate Vc IP end  ="+valid );
      }catch(Exception e){ 
         logger.debug("validate Vc IP RestException " ,e); 
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
     }
      return result;
   }

   /**
    * Success means that no exception was raised; the call's return is not examined. A
    * RestException supplies its code and args as key and params. An OpenstackServiceException
    * supplies its own key and params. Other runtime exceptions are not caught.
    */
   @Override
   public ConnectionResult validateComputeVcenterServerIp(String vcip, String username, String password, String port) throws Exception {
      ConnectionResult result = new ConnectionResult();
      try {
         logger.debug("validate Compute Vcenter Server Ip start");
         clusterRestClient.validateComputeVcenterServerIp(vcip,username,password,port);
         result.setCode(HttpURLConnection.HTTP_OK);
      }catch(RestException e){      
         logger.debug("validateComputeVcenterServerIp  RestException " ,e); 
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
         result.setErrorKey(e.getCode());
         result.setErrorParams(e.getArgs());
     }catch(OpenstackServiceException e){    
        logger.debug("validateComputeVcenterServerIp  OpenstackServiceException " ,e); 
       result.setCode(Constants.CONNECTION_ERROR);
       result.setErrorMessage(e.getMessage());
       result.setErrorKey(e.getKey());
       result.setErrorParams(e.getParams());
   }
      return result;
   }

   @Override
   public ConnectionResult lookupServerIpByHostname(String hostname) {
      ConnectionResult result = new ConnectionResult();
      String results = null;
      try {
         logger.debug("lookupServerIpByHostname start");
         results = ShellUtil.nsLookUp(hostname);
         if(results!=null&& results.indexOf(".")>0 && results.indexOf(" ")<0){
            result.setResult(results == null? "":results);
            result.setCode(HttpURLConnection.HTTP_OK);
         }else{
            result.setCode(Constants.CONNECTION_ERROR);
            result.setErrorMessage(results);
         }
         
         logger.info("lookupServerIpByHostname ip ="+results );     
      }catch(Exception e){     
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
     }
      return result;
   }

   /**
    * Loads a deployment's stored creation profile and returns it as JSON. If its attributes hold a
    * "plan" entry, that JSON array of NodeRead is rewritten in place as NodeReadInfo JSON; a parse
    * or write failure is only logged, and the original plan string is kept. A profile without
    * attributes gets an empty map and CONNECTION_ERROR, and no result is set.
    */
   @Override
   public ConnectionResult fetchClusterCreateProfile(String clusterName) {
      ObjectMapper objectMapper = new ObjectMapper();
      ConnectionResult result = new ConnectionResult();
      try {
         logger.debug("fetchClusterCreateProfile start" );
         ClusterCreate profile = clusterRestClient.fetchClusterCreateProfile(null,clusterName);
         if(profile==null || profile.getAttributes()==null){
            profile.setAttributes(new HashMap<String,String>());
            result.setCode(Constants.CONNECTION_ERROR);
         }else{
            if(profile.getAttributes().containsKey("plan")){
               try {
                  NodeRead[] list = objectMapper.readValue(profile.getAttributes().get("plan"), NodeRead[].class);
                  List<NodeReadInfo> rlist = ClusterMutationProvider.transforNodeReadToNodeReadInfo(list);
                  profile.getAttributes().put("plan", objectMapper.writeValueAsString(rlist) );
               } catch (JsonGenerationException e) {
                  logger.debug("" ,e); 
               } catch (JsonMappingException e) {
                  logger.debug("" ,e); 
               } catch (IOException e) {
                  logger.debug("" ,e); 
               }
            }
           
            result.setCode(HttpURLConnection.HTTP_OK);
            result.setResult(objectMapper.writeValueAsString(profile));
         }
        
         logger.debug("fetchClusterCreateProfile  ="+profile );
      }catch(Exception e){  
         result.setResult(e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage("fetchClusterCreateProfile error" );
     }
      return result;
   }

   /**
    * A null address becomes the empty string. On failure the error key is the text that
    * UIMessageUtil looks up for "load.vcserver.ip.error", and result holds the exception message.
    */
   @Override
   public ConnectionResult fetchVcServerIp() {
      ConnectionResult result = new ConnectionResult();
      try {
         String vcip = clusterRestClient.fetchVcServerIp(null);
         result.setResult(vcip == null? "":vcip);
         result.setCode(HttpURLConnection.HTTP_OK);
      }catch(Exception e) {
         logger.debug("fetchVcServerIp Exception " ,e); 
         result.setResult(e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorKey(UIMessageUtil.getKeyValue("load.vcserver.ip.error"));
      }
     
      return result;
   }

   /**
    * The AboutInfo reply is serialised with JsonParseUtil, and a null reply becomes the empty
    * string. Errors use the same message key as fetchVcServerIp.
    */
   @Override
   public ConnectionResult fetchVcServerInfo(ComputeVcenterServer vcserver) {
      ConnectionResult result = new ConnectionResult();
      AboutInfo aboutInfo = null;
      try {
         aboutInfo = clusterRestClient.fetchVcServerInfo(vcserver);
         result.setResult(aboutInfo == null? "":JsonParseUtil.convertObjectToString(aboutInfo));
         result.setCode(HttpURLConnection.HTTP_OK);
      }catch(Exception e) {
         logger.debug("fetchVcServerIp Exception " ,e); 
         result.setResult(e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorKey(UIMessageUtil.getKeyValue("load.vcserver.ip.error"));
      }
     
      return result;
   }

   @Override
   public ConnectionResult validatingSyslogServerAddressAndPort(String host, String port) {
      ConnectionResult result = new ConnectionResult();   
      try {
         String rst = clusterRestClient.validatingSyslogServerAddressAndPort(host, port);
         if("true".equalsIgnoreCase(rst)){ //has valid access
            result.setResult(rst);
            result.setCode(HttpURLConnection.HTTP_OK);
         }else{  //access error
            result.setCode(Constants.CONNECTION_ERROR);
            result.setErrorKey(UIMessageUtil.getKeyValue("syslog.server.address.validate.error"));
            result.setErrorParams(new String[]{
               host+":"+port
            });
         }         
      }catch(Exception e) {  //unknown exception
         logger.debug("checkAccessibilityToIpAndPort Exception " ,e); 
         result.setResult(e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorKey(UIMessageUtil.getKeyValue("syslog.server.address.validate.error"));
         result.setErrorParams(new String[]{
            host+":"+port
         });
      }     
      return result;
   }

   /**
    * Lists the server's patches and attaches the state of the last apply or revert task. The state
    * file that patchApply and patchRevert write holds "taskid#patchName#patchVersion", and it is
    * split here outside the try. Content with a "#" but fewer than three parts therefore throws to
    * the caller. Example: "t42#p1#1.0.1" gives task t42 for patch p1, version 1.0.1.
    */
   @Override
   public ConnectionResult fetchPatchList() throws Exception{
      String content = FileDbUtils.readDbFileContent("ui_openstack_db_file.dbs");
      String patchName = null;
      String patchVersion = null;
      String taskid = null;
      if(content != null && content.contains("#")){
         taskid = content.split("#")[0];
         patchName = content.split("#")[1];
         patchVersion = content.split("#")[2];
      }
    
      ConnectionResult result = new ConnectionResult();
      try {        
          PatchData[] datalist = this.clusterRestClient.queryPatchList();
          ArrayList<PatchData> resultList = syncPatchListWithTask(datalist,taskid,patchName, patchVersion);
          result.setResult(JsonParseUtil.convertObjectToString(resultList));
          result.setCode(HttpURLConnection.HTTP_OK);
      }catch(Exception e){  
         logger.debug("fetchPatchList Exception " ,e); 
         result.setResult(e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorKey(UIMessageUtil.getKeyValue("get.patch.list.error"));
     }
      return result;
   }
  
   
   /**
    * Returns every patch from datalist in order. Only the patch whose name and version both match
    * the stored ones gets the task JSON, built using that patch's own action. A null datalist
    * gives an empty list. Names and versions are compared by calling equals on the patch's values,
    * so patches need non-null ones whenever stored values are present.
    */
   public ArrayList<PatchData> syncPatchListWithTask(PatchData[] datalist,String taskid, String patchName, String patchVersion) throws Exception{
      ArrayList<PatchData> result = new ArrayList<PatchData>();
      if(datalist != null){
         for(int i =0 ;i< datalist.length;i++){
            PatchData patch = datalist[i];
            if(patchName!=null&&patch.getPatchName().equals(patchName)){
               if(patchVersion!=null&&patch.getPatchVersion().equals(patchVersion)){
                  patch.setTaskJson(getTaskReadJsonByTaskId(taskid,patch.getPatchAction()));
               }            
            }
            result.add(patch);
         }
      }
      return result;
   }
   
   /**
    * Returns the task as JSON while it is still running; otherwise returns null and may delete the
    * patch state file. A finished task deletes the file. A running REVERT task that has an error
    * message also deletes the file and gives null. A running task of any other action is returned
    * even when it has an error. A null task id, a null task or any exception gives null and leaves
    * the file.
    */
   private String getTaskReadJsonByTaskId(String taskid,String patchAction){
      String result = null;
      if(taskid != null){
         try {
            TaskRead task = this.clusterRestClient.getTaskByID(taskid);
            if(task != null){
               // A task counts as running only if both tests hold: its progress prints as
               // something other than "1.0" and its status name differs from COMPLETED. Either
               // test failing alone marks it finished; for example, a progress of 1.0 with any
               // status counts as finished.
               if(!task.getProgress().toString().equals("1.0")
                     && !task.getStatus().name().equals(TaskRead.Status.COMPLETED.toString())){
                  //remove task if this patch action hit error
                  if(patchAction.equals("REVERT")){
                     if(task.getErrorMessage() != null){  
                        FileDbUtils.removeDbFileContent("ui_openstack_db_file.dbs");  
                     }else{
                        result = JsonParseUtil.convertObjectToString(task);   
                     }
                  }else{
                     result = JsonParseUtil.convertObjectToString(task);    
                  }
               }else{
                  FileDbUtils.removeDbFileContent("ui_openstack_db_file.dbs");
               }
            }
         }catch(Exception e){  
            logger.debug("getTaskReadJsonByTaskId("+taskid+ ") Exception " ,e); 
        }
      }
      return result;
   }
   
   /**
    * Sends a previously stored patch file to the server. The name must end in ".deb" and pass
    * OpenstackUtil.matchUploadPatchFileName; otherwise the thrown exception is caught and reported
    * with the invalid-format key. The file is read from OpenstackPatchFileTemp/, relative to the
    * working directory. Whenever it exists, the finally block deletes it, after success and
    * failure alike, so each upload uses the file up. A missing file gets the same error key.
    */
   @Override
   public ConnectionResult uploadPatchFile(String name) throws Exception{
      ConnectionResult result = new ConnectionResult();  
      File file = null;
      try {   
          if(name==null || !name.endsWith(".deb") || !OpenstackUtil.matchUploadPatchFileName(name)){
             throw new OpenstackServiceException(
                   "get.patch.file.invliad.format.error");
          }
          file = new File("OpenstackPatchFileTemp/" + name);
          if(file.exists()){
             String uploadResult = this.clusterRestClient.uploadPatchFile(file);
             logger.debug("uploadPatchFile result = " + uploadResult);
             result.setResult(uploadResult);
             result.setCode(HttpURLConnection.HTTP_OK);
          }else{
             result.setCode(Constants.CONNECTION_ERROR);
             result.setErrorKey(UIMessageUtil.getKeyValue("get.patch.file.invliad.format.error"));
          }       
      }catch(OpenstackServiceException e){  
         result.setResult(e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorKey(UIMessageUtil.getKeyValue("get.patch.file.invliad.format.error"));   
         return result;
      }catch(Exception e){  
         logger.debug("uploadPatchFile Exception " ,e); 
         result.setResult(e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorKey(UIMessageUtil.getKeyValue("get.patch.file.invliad.format.error"));
         return result;
     }finally{
         if(file != null && file.exists()){
            file.delete();
         }
     }
     return result;
   }

   /**
    * Starts a patch install and records "taskid#patchName#patchVersion" in
    * ui_openstack_db_file.dbs, the record that fetchPatchList splits on "#". A name or version
    * that contains "#" would shift those fields. A null task id gives CONNECTION_ERROR with the
    * apply-task-not-found key. REST failures propagate to the caller.
    */
   @Override
   public ConnectionResult patchApply(String patchName, String patchVersion, String realFileName) throws Exception {
      ConnectionResult result = new ConnectionResult(); 
      Map<String, String> mapParams = new HashMap<String, String>();
      mapParams.put("patchName", patchName);
      mapParams.put("patchVersion", patchVersion);
      String taskid = this.clusterRestClient.patchApply(mapParams);
      if(taskid != null){
         String content = taskid+"#"+patchName+"#"+patchVersion;
         FileDbUtils.saveDbFileContent("ui_openstack_db_file.dbs", content, false);
         result.setCode(HttpURLConnection.HTTP_OK);
      }else{
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorKey(UIMessageUtil.getKeyValue("query.apply.task.not.find.error"));  
      }
      return result;
   }

   /**
    * Works like patchApply for a revert and writes the same kind of record. fetchPatchList and
    * getTaskReadJsonByTaskId therefore follow whichever action ran last.
    */
   @Override
   public ConnectionResult patchRevert(String patchName, String patchVersion, String realFileName) throws Exception {
      ConnectionResult result = new ConnectionResult(); 
      Map<String, String> mapParams = new HashMap<String, String>();
      mapParams.put("patchName", patchName);
      mapParams.put("patchVersion", patchVersion);
      String taskid = this.clusterRestClient.patchRevert(mapParams);
      if(taskid != null){
         String content = taskid+"#"+patchName+"#"+patchVersion;
         FileDbUtils.saveDbFileContent("ui_openstack_db_file.dbs", content, false);
         result.setCode(HttpURLConnection.HTTP_OK);
      }else{
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorKey(UIMessageUtil.getKeyValue("query.revert.task.not.find.error"));  
      }
      return result;
   }

   /**
    * Stores the build number in build_number_db_file.dbs and reports HTTP_OK whenever the write
    * returns normally. Write errors are not caught here.
    */
   @Override
   public ConnectionResult saveMismatchBuildNumber(String buildNumber) {
      ConnectionResult result = new ConnectionResult();       
      FileDbUtils.saveDbFileContent("build_number_db_file.dbs", buildNumber, false);
      result.setCode(HttpURLConnection.HTTP_OK);
      return result;
  }

   /**
    * Reads both values through OpenstackUtil, without a server call. Success depends only on the
    * version being non-null, so a successful result can still carry a null build number.
    */
   @Override
   public ConnectionResult fetchPatchVersion() {
      ConnectionResult result = new ConnectionResult();       
      String version = OpenstackUtil.getManagementServerPatchVersion();
      String buildNumber = OpenstackUtil.getManagementServerPatchBuildNumber();
      if(version != null){
         result.setServerVersion(version);
         result.setServerBuildNumber(buildNumber);
         result.setCode(HttpURLConnection.HTTP_OK);
      }else{
         result.setCode(Constants.CONNECTION_ERROR);
      }
      return result;
  }

   /**
    * The flag is sent as text: Boolean.TRUE becomes "true", and a null Boolean becomes "null".
    */
   @Override
   public ConnectionResult saveCEIPConfig(Boolean config) {
      ConnectionResult result = new ConnectionResult();  
      try{
         clusterRestClient.saveCEIPConfig(String.valueOf(config));
         result.setResult("true");  
         result.setCode(HttpURLConnection.HTTP_OK);         
      }catch(Exception e) {
         logger.debug("saveCEIPConfig Exception " ,e); 
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());        
      }     
      return result;
   }

   /**
    * Returns JSON with the server's CEIP status under "status". When includeAuditFile is true, it
    * also adds the getAuditFile reply under "address". includeAuditFile is unboxed, so a null
    * value fails inside the try and is reported as CONNECTION_ERROR.
    */
   @Override
   public ConnectionResult queryCEIPConfig(Boolean includeAuditFile) {
      ConnectionResult result = new ConnectionResult();  
      ObjectMapper objectMapper = new ObjectMapper();
      try{
         String status = clusterRestClient.queryCEIPConfig();
         HashMap<String,String> rst = new HashMap<String,String>();
         rst.put("status", status);
         if(includeAuditFile){
            rst.put("address", clusterRestClient.getAuditFile());
         }        
         result.setResult(objectMapper.writeValueAsString(rst));
         result.setCode(HttpURLConnection.HTTP_OK);         
      }catch(Exception e) {
         logger.debug("queryCEIPConfig Exception " ,e); 
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());        
      }     
      return result;
   }

   /**
    * Calls unconfigCeilometer for the cluster and puts a RestException or
    * OpenstackServiceException into the result. Other runtime exceptions propagate.
    */
   @Override
   public ConnectionResult removeCeilometer(String clusterName) {
      ConnectionResult result = new ConnectionResult(); 
      try{
         clusterRestClient.unconfigCeilometer(clusterName);
         result.setCode(HttpURLConnection.HTTP_OK);
      }catch(RestException e){  
         logger.debug("startStopCeilo  RestException " ,e); 
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
         result.setErrorKey(e.getCode());
         result.setErrorParams(e.getArgs());
      }catch(OpenstackServiceException e){  
         logger.debug("startStopCeilo  OpenstackServiceException " ,e); 
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
         result.setErrorKey(e.getKey());
         result.setErrorParams(e.getParams());
      }
      return result;
   }

   /**
    * Returns the HyperItem list as JSON. Unlike the add and delete methods below, it also catches
    * any other exception and takes that exception's key from its OpenstackServiceException
    * conversion.
    */
   @Override
   public ConnectionResult listHorizonDeployment(String clusterName) {
      ConnectionResult result = new ConnectionResult();
      ObjectMapper objectMapper = new ObjectMapper();
      try{
         List<HyperItem> list = clusterRestClient.listHorizonDeployment(clusterName);  
         result.setResult(objectMapper.writeValueAsString(list));
         result.setCode(HttpURLConnection.HTTP_OK);
      }catch(RestException e){ 
         logger.debug("list Horizon Deployment  RestException " ,e); 
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
         result.setErrorKey(e.getCode());
         result.setErrorParams(e.getArgs());
      }catch(OpenstackServiceException e){ 
         logger.debug("list Horizon Deployment  OpenstackServiceException " ,e); 
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
         result.setErrorKey(e.getKey());
         result.setErrorParams(e.getParams());
      }catch(Exception e){ 
         logger.debug("list Horizon Deployment  Exception " ,e); 
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
         result.setErrorKey(OpenstackUtil.getOpenstackServiceException(e).getKey());
      } 
      return result;
   }

   /**
    * Adds a title and endpoint entry through the REST client. Success means no exception;
    * RestException and OpenstackServiceException are put into the result, and anything else
    * propagates.
    */
   @Override
   public ConnectionResult addHorizonDeployment(String clusterName, String title, String endPoint) {
      ConnectionResult result = new ConnectionResult();
      
      try{
         clusterRestClient.addHorizonDeployment(clusterName,title,endPoint);
         result.setCode(HttpURLConnection.HTTP_OK);
      }catch(RestException e){ 
         logger.debug("add Horizon Deployment  RestException " ,e); 
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
         result.setErrorKey(e.getCode());
         result.setErrorParams(e.getArgs());
      }catch(OpenstackServiceException e){ 
         logger.debug("add Horizon Deployment  OpenstackServiceException " ,e); 
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
         result.setErrorKey(e.getKey());
         result.setErrorParams(e.getParams());
      } 
      return result;
   }

   /**
    * Removes the entry with this title from the cluster, with the same error handling as
    * addHorizonDeployment.
    */
   @Override
   public ConnectionResult delHorizonDeployment(String clusterName,String title) {
      ConnectionResult result = new ConnectionResult();      
      try{
         clusterRestClient.delHorizonDeployment(clusterName,title);
         result.setCode(HttpURLConnection.HTTP_OK);
      }catch(RestException e){ 
         logger.debug("delete Horizon Deployment  RestException " ,e); 
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
         result.setErrorKey(e.getCode());
         result.setErrorParams(e.getArgs());
      }catch(OpenstackServiceException e){ 
         logger.debug("delete Horizon Deployment  OpenstackServiceException " ,e); 
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
         result.setErrorKey(e.getKey());
         result.setErrorParams(e.getParams());
      } 
      return result;
   }

   /**
    * Passes both DNS servers and the name straight to the REST client. Success means no exception,
    * and both checked exception kinds are put into the result.
    */
   @Override
   public ConnectionResult changeDNS(String dns1, String dns2, String name) {
      ConnectionResult result = new ConnectionResult();     
      try{
         clusterRestClient.changeDNS(dns1,dns2,name);
         result.setCode(HttpURLConnection.HTTP_OK);
      }catch(RestException e){ 
         logger.debug("changeDNS  RestException " ,e); 
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
         result.setErrorKey(e.getCode());
         result.setErrorParams(e.getArgs());
      }catch(OpenstackServiceException e){ 
         logger.debug("changeDNS  OpenstackServiceException " ,e); 
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
         result.setErrorKey(e.getKey());
         result.setErrorParams(e.getParams());
      } 
      return result;
   }

   /**
    * Checks each ';'-separated group of addresses with the server, one REST call per group. The
    * per-group findings are returned in resultObj, and result is "0" when every group came back
    * clean or "1" otherwise.
    */
   @Override
   public ConnectionResult checkipstatus(String ipstrs) {
      ConnectionResult result = new ConnectionResult();
      try{
         String []ipstr = ipstrs.split(";");
         HashMap<String,String> rst = new HashMap<String,String>();
         Boolean retval = true;
         for(int i=0;i<ipstr.length;i++){
            HashMap<String,String> ret = clusterRestClient.checkipstatus(ipstr[i]);
            String retStr = "";
            for (String key : ret.keySet()) {
               retStr+=(", " + key);
            }
            // The keys of each reply are joined with ", " and stored under obj1, obj2 and so on,
            // in input order. A reply with keys x and y gives "x, y", in the HashMap's iteration
            // order, and an empty reply gives "". Any non-empty entry turns the overall result
            // from "0" into "1".
            rst.put("obj"+(i+1),(retStr.length()>2 ? retStr.substring(2): ""));
            if(retStr.length()>2){
               retval = false ;
            }
         }
         result.setResultObj(rst);
         if(retval){
            result.setResult("0");  
         }else{
            result.setResult("1");  
         }
         result.setCode(HttpURLConnection.HTTP_OK);
      }catch(RestException e){ 
         logger.debug("checkipstatus  RestException " ,e); 
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
         result.setErrorKey(e.getCode());
         result.setErrorParams(e.getArgs());
      }catch(OpenstackServiceException e){ 
         logger.debug("checkipstatus  OpenstackServiceException " ,e); 
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
         result.setErrorKey(e.getKey());
         result.setErrorParams(e.getParams());
      } 
      return result;
   }
   
   /**
    * Only the literal "true" from OpenstackUtil.checkCertFile gives HTTP_OK. Any other string, a
    * CertificateException or an UnsupportedEncodingException gives CONNECTION_ERROR with no
    * message.
    */
   @Override
   public ConnectionResult certValidation(CertSpec sslspec) {
      ConnectionResult result = new ConnectionResult();
      try{
         String rst = OpenstackUtil.checkCertFile(sslspec); 
         if("true".equals(rst)){ 
            result.setCode(HttpURLConnection.HTTP_OK);
         }else{          
            result.setCode(Constants.CONNECTION_ERROR);
         }                  
      }catch(CertificateException e){  
         logger.debug("certValidation CertificateException: " ,e);       
         result.setCode(Constants.CONNECTION_ERROR);
      }catch(UnsupportedEncodingException e){  
         logger.debug("certValidation UnsupportedEncodingException: " ,e);       
         result.setCode(Constants.CONNECTION_ERROR);
      }
      return result;
   }

   /**
    * Reports the syslog change task saved by modifyLogInsightServerInfo. With no saved id, the
    * result is "noTask" with HTTP_OK. Otherwise the task is fetched and returned as JSON. The id
    * file is deleted when the task has finished, when a running task has a non-blank error
    * message, or when it has any failed node. A null task also deletes the file. An exception
    * keeps the file and leaves "noTask".
    */
   @Override
   public ConnectionResult fetchChangeLogInsightServerInfoTask() {
      ConnectionResult result = new ConnectionResult();
      String taskId = FileDbUtils.readDbFileContent("openstack_syslog_db_file.tmp");
      result.setCode(HttpURLConnection.HTTP_OK);
      result.setResult("noTask");
      if(taskId != null && !taskId.trim().equals("")){
         try {
            TaskRead task = this.clusterRestClient.getTaskByID(taskId);
            if(task != null){
               if(!task.getProgress().toString().equals("1.0")
                     && !task.getStatus().name().equals(TaskRead.Status.COMPLETED.toString())){
                  // The error message is checked before the failed nodes. Either one makes the
                  // file go while the task JSON is still returned, so the caller sees the failure
                  // in the task itself.
                  if(task.getErrorMessage() != null && task.getErrorMessage().trim().length() > 0){  
                     FileDbUtils.removeDbFileContent("openstack_syslog_db_file.tmp");  
                  }else if(task.getFailNodes() != null && task.getFailNodes().size()>0){
                     FileDbUtils.removeDbFileContent("openstack_syslog_db_file.tmp");  
                  }
               }else{
                  FileDbUtils.removeDbFileContent("openstack_syslog_db_file.tmp");
               }
               result.setResult(JsonParseUtil.convertObjectToString(task));
            }else{
               FileDbUtils.removeDbFileContent("openstack_syslog_db_file.tmp");
            }
         }catch(Exception e){  
            logger.debug("fetchChangeLogInsightServerInfoTask("+taskId+ ") Exception " ,e); 
        }
      }
      return result;
   }

   /**
    * Adds, edits or removes a compute VC server. The code starts as HTTP_OK and changes only if an
    * exception occurs. A null server, or an action other than add, edit or remove, does nothing
    * and still reports HTTP_OK. Add and edit send host, credentials, port, thumbprint and the
    * management flag in one map.
    */
   @Override
   public ConnectionResult configureComputeVcenterServer(ComputeVcenterServer vcserver) {
      ConnectionResult result = new ConnectionResult();     
      result.setCode(HttpURLConnection.HTTP_OK);
      if(vcserver != null){
         try{
            // equals is called on getAction(), so a server with a null action fails here and ends
            // as CONNECTION_ERROR.
            if(vcserver.getAction().equals("add") || vcserver.getAction().equals("edit")){
               HashMap<String,Object> map = new HashMap<String,Object>(); 
               map.put("hostname", vcserver.getHostname());
               map.put("username", vcserver.getUsername());
               map.put("password", vcserver.getPassword());           
               map.put("port", vcserver.getPort());
               map.put("thumbprint", vcserver.getThumbprint());
               map.put("management", vcserver.isManagement());
               clusterRestClient.addOrUpdateComputeVcServer(map);
            }else if(vcserver.getAction().equals("remove")){
               logger.info("configureComputeVcenterServer remove compute vcenter server: "+vcserver.getHostname());
               clusterRestClient.removeComputeVcServer(vcserver.getHostname());
            }
         }catch(Exception e){
            result.setCode(Constants.CONNECTION_ERROR);
            logger.debug("configureComputeVcenterServer Exception " ,e); 
         } 
      }     
      return result;
   }
   
   /**
    * The usual meaning is reversed here. An untrusted certificate, thrown directly or as the cause
    * of a handshake failure, is the expected outcome and returns HTTP_OK with the certificate info
    * in resultObj. If the check raises nothing, the result keeps ConnectionResult's default code
    * and carries no certificate. Other handshake failures and errors give CONNECTION_ERROR with
    * the message as key.
    */
   @Override
   public ConnectionResult checkComputeVcenterServerSSLCertificate(String host){
      ConnectionResult result = new ConnectionResult();
      try{
         _sessionHandler.checkComputeVcenterServerSSLCertificate(host);
      } catch(CertificateTrustException e){
         result.setCode(HttpURLConnection.HTTP_OK);
         result.setResultObj(e.certInfo);
      } catch (SSLHandshakeException e) {
         if(CertificateTrustException.class.isInstance(e.getCause()) || e.getCause() instanceof CertificateTrustException){
            CertificateInfo vccert = ((CertificateTrustException)e.getCause()).certInfo;           
            result.setResultObj(vccert);
            result.setCode(HttpURLConnection.HTTP_OK);
         }
         else{
            logger.info("checkComputeVcenterServerSSLCertificate SSLHandshakeException error: " + e.getMessage());
            result.setResultObj(null);
            result.setErrorKey(e.getMessage());
            result.setCode(Constants.CONNECTION_ERROR);
         }          
      } catch (OpenstackServiceException e) {
         logger.info("checkComputeVcenterServerSSLCertificate function OpenstackServiceException: " +e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorKey(e.getMessage());   
         result.setErrorParams(e.params);
      } catch (Exception e) {
         logger.info("checkComputeVcenterServerSSLCertificate function error: " +e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorKey(e.getMessage());
      }      
      return result;
   }

   /**
    * Returns the host's datacenters as JSON, with each cluster stamped with its datacenter before
    * serialisation, or "[]" when there are none. An OpenstackServiceException also supplies its
    * params.
    */
   @Override
   public ConnectionResult queryDataCenters(String host) {
      ConnectionResult result = new ConnectionResult();        
      try{ 
         result.setCode(HttpURLConnection.HTTP_OK);
         VcDatacenterRead[] centers = clusterRestClient.queryDataCenters(host);
         if(centers !=null && centers.length > 0){
            processVcDatacenterRead(centers);
            result.setResult(JsonParseUtil.convertObjectToString(centers));
         }else{
            result.setResult("[]");
         }
      }catch(OpenstackServiceException e) {
         logger.info("queryDataCenters function OpenstackServiceException: " +e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorKey(e.getMessage());
         result.setErrorParams(e.params);
      }catch(Exception e) {
         logger.info("queryDataCenters function error: " +e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorKey(e.getMessage());
      }     
      return result;
   }
   
   /**
    * Changes the reads in place: every cluster in a datacenter gets that datacenter's moref and
    * name, so a cluster taken out of the JSON alone still knows its parent. Datacenters with no
    * cluster list are skipped.
    */
   private void processVcDatacenterRead(VcDatacenterRead[] centers){
      if(centers!=null&&centers.length>0){
         for(int i =0;i<centers.length;i++){
            VcDatacenterRead center = centers[i];  
            if(center.getClusters()!=null){
               for(int j=0;j<center.getClusters().size();j++){
                  VcClusterRead cluster = center.getClusters().get(j);
                  cluster.setDataCenterMoref(center.getMoref());
                  cluster.setDataCenterName(center.getName());
               }
            }
         }
      }
   }
   
   @Override
   public ConnectionResult queryDataCentersByVcenterHosts(String hosts){
      ConnectionResult result = new ConnectionResult();        
      try{ 
         result.setCode(HttpURLConnection.HTTP_OK);
         List list = new ArrayList();
         String []hostsdata = null;
         if(hosts !=null){
            if(hosts.indexOf(";")>=0){
               hostsdata  = hosts.split(";");
            }else{
               hostsdata  = new String[]{hosts};
            }
         }          
         if(hostsdata!=null&&hostsdata.length>0){
            for(int i =0 ;i<hostsdata.length;i++){
               VcDatacenterRead[] datacenters = clusterRestClient.queryDataCenters(hostsdata[i]);
               if(datacenters!=null&&datacenters.length>0){
                  processVcDatacenterRead(datacenters);
               }
               Map mapData = new HashMap();
               mapData.put("host", hostsdata[i]);
               mapData.put("data", datacenters);
               list.add(mapData); 
            }
         }  
         result.setResult(JsonParseUtil.convertObjectToString(list.toArray()));
        
      }catch(OpenstackServiceException e) {
         logger.info("queryDataCenters function OpenstackServiceException: " +e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorKey(e.getMessage());
         result.setErrorParams(e.params);
      }catch(Exception e) {
         logger.info("queryDataCenters function error: " +e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorKey(e.getMessage());
      }     
      return result;
   }
   
   /**
    * Collects the datastores a VC host can see. It walks the datacenters and their clusters and
    * makes one REST call per cluster. A datastore shared by several clusters appears once, keyed
    * by moref. If the host reports no datacenters at all, the host-wide datastore query is used
    * instead, and its reply is returned without the fields set here. An empty collection gives
    * "[]".
    */
   @Override
   public ConnectionResult queryDatastoresByVcenter(String host){
      ConnectionResult result = new ConnectionResult();        
      try{ 
         result.setCode(HttpURLConnection.HTTP_OK);
         VcDatastoreRead[] datastores = null;
         Map<String,VcDatastoreRead> map = new HashMap<String,VcDatastoreRead>();
         VcDatacenterRead[] centers = clusterRestClient.queryDataCenters(host);     
         if(centers !=null && centers.length > 0){
            for(int i =0;i<centers.length;i++){
               VcDatacenterRead center = centers[i];
               if(center.getClusters()!=null){
                  for(int j=0;j<center.getClusters().size();j++){
                     VcClusterRead cluster = center.getClusters().get(j);                      
                     VcDatastoreRead[] cluster_datastores = clusterRestClient.queryDatastoresByVcenterAndCluster(host, cluster.getMoref());
                     if(cluster_datastores!=null){
                        for(int k =0;k<cluster_datastores.length;k++){
                           VcDatastoreRead ds = cluster_datastores[k];
                           // The first cluster that lists a datastore sets its datacenter and
                           // cluster fields; later clusters only extend allClusterMorefs. Example:
                           // ds-7 listed by clusters c-1 and then c-2 ends with clusterMoref c-1
                           // and allClusterMorefs "c-1,c-2".
                           if(!map.containsKey(ds.getMoref())){
                              ds.setDataCenterMoref(center.getMoref());
                              ds.setDataCenterName(center.getName());
                              ds.setClusterMoref(cluster.getMoref());
                              ds.setAllClusterMorefs(cluster.getMoref());
                              ds.setClusterName(cluster.getName());
                              map.put(ds.getMoref(), ds);
                           }else{
                              VcDatastoreRead map_ds = map.get(ds.getMoref());
                              map_ds.setAllClusterMorefs(map_ds.getAllClusterMorefs()+","+cluster.getMoref());
                              map.put(map_ds.getMoref(), map_ds);
                           }
                        }
                     }                        
                  } 
               }
            }     
            // HashMap values come back in no defined order, so the datastore array is not sorted
            // by datacenter or cluster.
            datastores =map.values().toArray(new VcDatastoreRead[map.values().size()]);
         }else{
            datastores = clusterRestClient.queryDatastoresByVcenter(host);
         }        
         if(datastores !=null && datastores.length > 0){
            result.setResult(JsonParseUtil.convertObjectToString(datastores));
         }else{
            result.setResult("[]");
         }
      }catch(OpenstackServiceException e) {
         logger.info("queryDatastoresByVcenter function OpenstackServiceException: " +e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorKey(e.getMessage());
         result.setErrorParams(e.params);
      }catch(Exception e) {
         logger.info("queryDatastoresByVcenter function error: " +e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorKey(e.getMessage());
      }     
      return result;
   }

   /**
    * Runs the per-cluster collection of queryDatastoresByVcenter once for each ';'-separated host
    * and returns a JSON array of {host, data} entries in input order. There is no host-wide
    * fallback here: a host without datacenters gets an empty data array. A null hosts string gives
    * an empty array, and the first failing host ends the whole call with CONNECTION_ERROR.
    */
   @Override
   public ConnectionResult queryDatastoresByVcenterAddresses(String hosts) {
      ConnectionResult result = new ConnectionResult();   
      try{ 
         result.setCode(HttpURLConnection.HTTP_OK);
         List list = new ArrayList();
         String []hostsdata = null;
         if(hosts !=null){
            if(hosts.indexOf(";")>=0){
               hostsdata  = hosts.split(";");
            }else{
               hostsdata  = new String[]{hosts};
            }
         }     
         if(hostsdata !=null && hostsdata.length > 0){
            for(int p =0 ;p< hostsdata.length;p++){
               VcDatastoreRead[] datastores = null;
               // The map is created anew for each host, so datastores are merged only within one
               // host, never across hosts.
               Map<String,VcDatastoreRead> map = new HashMap<String,VcDatastoreRead>();
               VcDatacenterRead[] centers = clusterRestClient.queryDataCenters(hostsdata[p]);    
               if(centers !=null && centers.length > 0){
                  for(int i =0;i<centers.length;i++){
                     VcDatacenterRead center = centers[i];
                     if(center.getClusters()!=null){
                        for(int j=0;j<center.getClusters().size();j++){
                           VcClusterRead cluster = center.getClusters().get(j);
                           VcDatastoreRead[] cluster_datastores = clusterRestClient.queryDatastoresByVcenterAndCluster(hostsdata[p], cluster.getMoref());
                           if(cluster_datastores!=null){
                              for(int k =0;k<cluster_datastores.length;k++){
                                 VcDatastoreRead ds = cluster_datastores[k];
                                 if(!map.containsKey(ds.getMoref())){
                                    ds.setDataCenterMoref(center.getMoref());
                                    ds.setDataCenterName(center.getName());
                                    ds.setClusterMoref(cluster.getMoref());
                                    ds.setAllClusterMorefs(cluster.getMoref());
                                    ds.setClusterName(cluster.getName());
                                    map.put(ds.getMoref(), ds);
                                 }else{
                                    VcDatastoreRead map_ds = map.get(ds.getMoref());
                                    map_ds.setAllClusterMorefs(map_ds.getAllClusterMorefs()+","+cluster.getMoref());
                                    map.put(map_ds.getMoref(), map_ds);
                                 }
                              }
                           }                        
                        } 
                     }
                  }     
               }
               datastores =map.values().toArray(new VcDatastoreRead[map.values().size()]);
              
               Map mapData = new HashMap();
               mapData.put("host", hostsdata[p]);
               mapData.put("data", datastores);
               list.add(mapData); 
            }    
         }       
         result.setResult(JsonParseUtil.convertObjectToString(list.toArray()));
        
      }catch(OpenstackServiceException e) {
         logger.info("queryDatastoresByVcenter function OpenstackServiceException: " +e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorKey(e.getMessage());
         result.setErrorParams(e.params);
      }catch(Exception e) {
         logger.info("queryDatastoresByVcenter function error: " +e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorKey(e.getMessage());
      }     
      return result;
   }

   /**
    * Works like queryDatastoresByVcenter but only for the cluster whose moref equals clusterMoref.
    * A moref that no datacenter contains gives "[]". Only when the host reports no datacenters is
    * the cluster query sent directly, and its reply is returned without the datacenter and cluster
    * fields set here.
    */
   @Override
   public ConnectionResult queryDatastoresByVcenterAndCluster(String host, String clusterMoref) {
      ConnectionResult result = new ConnectionResult();        
      try{ 
         result.setCode(HttpURLConnection.HTTP_OK);
         VcDatastoreRead[] datastores = null;
         Map<String,VcDatastoreRead> map = new HashMap<String,VcDatastoreRead>();
         VcDatacenterRead[] centers = clusterRestClient.queryDataCenters(host); 
         if(centers !=null && centers.length > 0){
            for(int i =0;i<centers.length;i++){
               VcDatacenterRead center = centers[i];
               if(center.getClusters()!=null){
                  for(int j=0;j<center.getClusters().size();j++){
                     VcClusterRead cluster = center.getClusters().get(j);
                     if(cluster.getMoref().equals(clusterMoref)){
                        VcDatastoreRead[] cluster_datastores = clusterRestClient.queryDatastoresByVcenterAndCluster(host, cluster.getMoref());
                        if(cluster_datastores!=null){
                           for(int k =0;k<cluster_datastores.length;k++){
                              VcDatastoreRead ds = cluster_datastores[k];
                              if(!map.containsKey(ds.getMoref())){
                                 ds.setDataCenterMoref(center.getMoref());
                                 ds.setDataCenterName(center.getName());
                                 ds.setClusterMoref(cluster.getMoref());
                                 ds.setAllClusterMorefs(cluster.getMoref());
                                 ds.setClusterName(cluster.getName());
                                 map.put(ds.getMoref(), ds);
                              }else{
                                 VcDatastoreRead map_ds = map.get(ds.getMoref());
                                 map_ds.setAllClusterMorefs(map_ds.getAllClusterMorefs()+","+cluster.getMoref());
                                 map.put(ds.getMoref(), map_ds);
                              }
                           }
                        }   
                        // The break ends the scan of this datacenter's clusters at the first
                        // match, but the outer loop still looks through the remaining datacenters.
                        break;                      
                     } 
                  } 
               }
            } 
            datastores =map.values().toArray(new VcDatastoreRead[map.values().size()]);
         }else{
            datastores = clusterRestClient.queryDatastoresByVcenterAndCluster(host, clusterMoref); 
         }        
         if(datastores !=null && datastores.length > 0){
            result.setResult(JsonParseUtil.convertObjectToString(datastores));
         }else{
            result.setResult("[]");
         } 
      }catch(OpenstackServiceException e) {
         logger.info("queryDatastoresByVcenterAndCluster function OpenstackServiceException: " +e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorKey(e.getMessage());
         result.setErrorParams(e.params);
      }catch(Exception e) {
         logger.info("queryDatastoresByVcenterAndCluster function error: " +e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorKey(e.getMessage());
      }     
      return result;
   }

   /**
    * Returns the host's networks as JSON, or "[]" for a null or empty reply. The elements are
    * plain Objects, serialised as received.
    */
   @Override
   public ConnectionResult queryNetworksByVcenter(String host) {
      ConnectionResult result = new ConnectionResult();        
      try{ 
         result.setCode(HttpURLConnection.HTTP_OK);
         Object[] networks =  clusterRestClient.queryNetworksByVcenter(host);      
         if(networks !=null && networks.length > 0){
            result.setResult(JsonParseUtil.convertObjectToString(networks));
         }else{
            result.setResult("[]");
         }
      }catch(OpenstackServiceException e) {
         logger.info("queryNetworksByVcenter function OpenstackServiceException: " +e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorKey(e.getMessage());   
         result.setErrorParams(e.params);
      }catch(Exception e) {
         logger.info("queryNetworksByVcenter function error: " +e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorKey(e.getMessage());
      }     
      return result;
   }

   /**
    * Same as queryNetworksByVcenter, but limited to the given cluster.
    */
   @Override
   public ConnectionResult queryNetworksByVcenterAndCluster(String host, String cluster) {
      ConnectionResult result = new ConnectionResult();        
      try{ 
         result.setCode(HttpURLConnection.HTTP_OK);
         Object[] networks =  clusterRestClient.queryNetworksByVcenterAndCluster(host,cluster);            
         if(networks !=null && networks.length > 0){
            result.setResult(JsonParseUtil.convertObjectToString(networks));
         }else{
            result.setResult("[]");
         }
      }catch(OpenstackServiceException e) {
         logger.info("queryNetworksByVcenterAndCluster function OpenstackServiceException: " +e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorKey(e.getMessage());
         result.setErrorParams(e.params);
      }catch(Exception e) {
         logger.info("queryNetworksByVcenterAndCluster function error: " +e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorKey(e.getMessage());
      }     
      return result;
   }

   /**
    * Returns the switches for the host and cluster as JSON, or "[]" when there are none. Error
    * handling is the same as in the network queries.
    */
   @Override
   public ConnectionResult querySwitchesByVcenterAndCluster(String host, String cluster) {
      ConnectionResult result = new ConnectionResult();        
      try{ 
         result.setCode(HttpURLConnection.HTTP_OK);
         Object[]  switches = clusterRestClient.querySwitchesByVcenterAndCluster(host, cluster);  
         if(switches !=null && switches.length > 0){
            result.setResult(JsonParseUtil.convertObjectToString(switches));
         }else{
            result.setResult("[]");
         }
      }catch(OpenstackServiceException e) {
         logger.info("querySwitchesByVcenterAndCluster function OpenstackServiceException: " +e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorKey(e.getMessage());
         result.setErrorParams(e.params);
      }catch(Exception e) {
         logger.info("querySwitchesByVcenterAndCluster function error: " +e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorKey(e.getMessage());
      }     
      return result;
   }

   /**
    * The template text from the server is returned in result unchanged. On failure, the exception
    * message goes into errorKey.
    */
   @Override
   public ConnectionResult getDeploymentTemplate(String deploymentType) {
      ConnectionResult result = new ConnectionResult();        
      try{         
         result.setCode(HttpURLConnection.HTTP_OK);         
         result.setResult(clusterRestClient.getDeploymentTemp(deploymentType));
      }catch(Exception e) {
         logger.info("getDeploymentTemplate function error: " +e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorKey(e.getMessage());
      }     
      return result;
   }

   /**
    * Adds an LDAP identity source. If the server already has at least one deployment, the settings
    * go to it as a string map with keystone_backend "ldap". Otherwise they are kept through
    * OpenstackUtil.addTempLdapInfo. Either way the result echoes clusterName. Unlike
    * checkLdapInput, the server map always includes ldap_user_enabled_attribute and the ad_ fields
    * and carries no certificate.
    */
   @Override
   public ConnectionResult addLDAPInfo(String clusterName, LdapValidatorInfo spec) {
      ConnectionResult result = new ConnectionResult(); 
      try{
         if(clusterRestClient.getAll(false).length > 0){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("keystone_backend", "ldap");         
            if(spec.ldap_url !=null ){
               spec.ldap_url = spec.ldap_url.replaceAll(" ", "").trim();
            }
            map.put("ldap_url", spec.ldap_url);
            map.put("ldap_user", spec.ldap_user);
            map.put("ldap_admin_user", spec.ldap_admin_user);
            map.put("ldap_password", spec.ldap_password);
            map.put("ldap_use_tls", Boolean.toString(spec.ldap_use_tls));
            map.put("ldap_query_scope", spec.ldap_query_scope);
            map.put("ldap_user_filter", spec.ldap_user_filter);
            map.put("ldap_user_id_attribute", spec.ldap_user_id_attribute);
            map.put("ldap_user_mail_attribute", spec.ldap_user_mail_attribute);
            map.put("ldap_user_name_attribute", spec.ldap_user_name_attribute);
            map.put("ldap_user_objectclass", spec.ldap_user_objectclass);
            map.put("ldap_user_enabled_attribute", spec.ldap_user_enabled_attribute);
            map.put("ldap_user_pass_attribute", spec.ldap_user_pass_attribute);
            map.put("ldap_user_tree_dn", spec.ldap_user_tree_dn);
            map.put("ldap_group_desc_attribute", spec.ldap_group_desc_attribute);
            map.put("ldap_group_filter", spec.ldap_group_filter);
            map.put("ldap_group_id_attribute", spec.ldap_group_id_attribute);
            map.put("ldap_group_member_attribute", spec.ldap_group_member_attribute);
            map.put("ldap_group_name_attribute", spec.ldap_group_name_attribute);
            map.put("ldap_group_objectclass", spec.ldap_group_objectclass);
            map.put("ldap_group_tree_dn", spec.ldap_group_tree_dn);
            map.put("ldap_keystone_domain_name", spec.ldap_keystone_domain_name);
            map.put("ad_domain_names", spec.ad_domain_names);
            map.put("ad_domain_controllers", spec.ad_domain_controllers);
            map.put("ad_site", spec.ad_site);
            clusterRestClient.addLDAPInfo(clusterName,map);
         }else{
            OpenstackUtil.addTempLdapInfo(spec);
         }
         result.setCode(HttpURLConnection.HTTP_OK);
         result.setResult(clusterName);
      }catch(RestException e){ 
         logger.debug("addLDAPInfo  RestException " ,e); 
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
         result.setErrorKey(e.getCode());
         result.setErrorParams(e.getArgs());
      }catch(OpenstackServiceException e){ 
         logger.debug("addLDAPInfo  OpenstackServiceException " ,e); 
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
         result.setErrorKey(e.getKey());
         result.setErrorParams(e.getParams());
      } 
      return result;
   }
   
   /**
    * Replaces the temporarily stored LDAP sources with those from a template. The
    * multi_ldap_domains store is first reset to an empty string. If the JSON object has a
    * "multi_identity_sources" entry, that value is re-serialised and stored as the list. Otherwise
    * the whole object is wrapped as a one-element list, so '{"ldap_url":"x"}' becomes
    * '[{"ldap_url":"x"}]'.
    */
   @Override
   public ConnectionResult importLDAPInfoFromTemplateJson(String content) {
      ConnectionResult result = new ConnectionResult(); 
      try{
         LdapMultiDomainStoreUtil.saveContentToStore("multi_ldap_domains", "",false);           
         Map map = (Map)JsonParseUtil.convertStringToObject(content,Map.class);
         if(map.containsKey("multi_identity_sources")){
            OpenstackUtil.addTempLdapListInfo(JsonParseUtil.convertObjectToString(map.get("multi_identity_sources")));
         }else{
            OpenstackUtil.addTempLdapListInfo("["+content+"]");
         }
        
         result.setCode(HttpURLConnection.HTTP_OK);
      }catch(RestException e){ 
         logger.debug("importLDAPInfoFromTemplateJson  RestException " ,e); 
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
         result.setErrorKey(e.getCode());
         result.setErrorParams(e.getArgs());
      }catch(IOException e){
         logger.debug("importLDAPInfoFromTemplateJson  IOException " ,e); 
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
      }
      return result;
   }

   /**
    * Deletes the source with this id, on the server when at least one deployment exists and from
    * OpenstackUtil's temporary store otherwise. This matches where addLDAPInfo would have put it
    * at that moment.
    */
   @Override
   public ConnectionResult delLDAPInfo(String clusterName,String id) {
      ConnectionResult result = new ConnectionResult();   
      try{
         if(clusterRestClient.getAll(false).length > 0){
            clusterRestClient.delLDAPInfo(clusterName,id);
         }else{
            OpenstackUtil.removeTempLdapInfo(id);
         }
         
         result.setCode(HttpURLConnection.HTTP_OK);
         result.setResult(clusterName);
      }catch(RestException e){ 
         logger.debug("delLDAPInfo  RestException " ,e); 
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
         result.setErrorKey(e.getCode());
         result.setErrorParams(e.getArgs());
      }catch(OpenstackServiceException e){ 
         logger.debug("delLDAPInfo  OpenstackServiceException " ,e); 
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
         result.setErrorKey(e.getKey());
         result.setErrorParams(e.getParams());
      } 
      return result;
   }

   /**
    * With at least one deployment, the list comes from the server and is filtered; with none, the
    * temporarily stored list is returned unfiltered. The result echoes clusterName in both cases.
    */
   @Override
   public ConnectionResult getLDAPInfo(String clusterName) {
      ConnectionResult result = new ConnectionResult();    
      try{
         if(clusterRestClient.getAll(false).length > 0){
            List<LdapValidatorInfo> rst = new ArrayList<LdapValidatorInfo>();
            LdapValidatorInfo[]  array = clusterRestClient.getLDAPInfo(clusterName);
            if(array != null){
               for(int i =0;i<array.length;i++){
                  // Entries with id "0" are always dropped. An entry with id "1" is dropped only
                  // when its keystone_backend is "sql", so id "1" with backend "ldap" is kept.
                  // keystone_backend is read only for id "1", which must therefore carry a
                  // non-null backend.
                  if(!"0".equals(array[i].id) && (!"1".equals(array[i].id) || !array[i].keystone_backend.equals("sql")) ){
                     rst.add(array[i]);
                  }
               }
            }
            result.setResultObj(rst);
         }else{
            result.setResultObj(OpenstackUtil.getTempLdapInfo());  
         }       
         result.setCode(HttpURLConnection.HTTP_OK);
         result.setResult(clusterName);
      }catch(RestException e){ 
         logger.debug("getLDAPInfo  RestException " ,e); 
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
         result.setErrorKey(e.getCode());
         result.setErrorParams(e.getArgs());
      }catch(OpenstackServiceException e){ 
         logger.debug("getLDAPInfo  OpenstackServiceException " ,e); 
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
         result.setErrorKey(e.getKey());
         result.setErrorParams(e.getParams());
      } 
      return result;
   }

   /**
    * Switches identity id "0" to the sql backend with the given admin credentials, then calls
    * updateIdentSource for the cluster. The second call runs only if the first returned normally,
    * and an error from either one is reported the same way.
    */
   @Override
   public ConnectionResult updateIdentityDatabase(String clusterName, String admin_user, String admin_password) {
      ConnectionResult result = new ConnectionResult();   
      try{       
         HashMap<String, String> mapsql = new HashMap<String, String>();
         mapsql.put("admin_user", admin_user);
         mapsql.put("admin_password", admin_password);
         mapsql.put("keystone_backend", "sql");
         clusterRestClient.updateIdentity(mapsql,clusterName,"0");
         clusterRestClient.updateIdentSource(clusterName);
         result.setCode(HttpURLConnection.HTTP_OK);  
      }catch(RestException e){ 
         logger.debug("updateIdentityDatabase  RestException " ,e); 
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
         result.setErrorKey(e.getCode());
         result.setErrorParams(e.getArgs());
      }catch(OpenstackServiceException e){ 
         logger.debug("updateIdentityDatabase  OpenstackServiceException " ,e); 
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
         result.setErrorKey(e.getKey());
         result.setErrorParams(e.getParams());
      } 
      return result;
   }

   /**
    * Triggers the identity-source update for the cluster on its own. Success means no exception.
    */
   @Override
   public ConnectionResult updateIdentSource(String clusterName) {
      ConnectionResult result = new ConnectionResult();   
      try{
         clusterRestClient.updateIdentSource(clusterName);
         result.setCode(HttpURLConnection.HTTP_OK);  
      }catch(RestException e){ 
         logger.debug("updateIdentSource  RestException " ,e); 
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
         result.setErrorKey(e.getCode());
         result.setErrorParams(e.getArgs());
      }catch(OpenstackServiceException e){ 
         logger.debug("updateIdentSource  OpenstackServiceException " ,e); 
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
         result.setErrorKey(e.getKey());
         result.setErrorParams(e.getParams());
      } 
      return result;
   }

   /**
    * Updates the source with this id using the same map that addLDAPInfo builds, including the
    * in-place removal of spaces from ldap_url, on the server when a deployment exists. Otherwise
    * it uses OpenstackUtil.updateTempLdapInfo.
    */
   @Override
   public ConnectionResult updateLDAPInfo(String clusterName,String id,LdapValidatorInfo spec) {
      ConnectionResult result = new ConnectionResult(); 
      try{
         if(clusterRestClient.getAll(false).length > 0){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("keystone_backend", "ldap");         
            if(spec.ldap_url !=null ){
               spec.ldap_url = spec.ldap_url.replaceAll(" ", "").trim();
            }
            map.put("ldap_url", spec.ldap_url);
            map.put("ldap_user", spec.ldap_user);
            map.put("ldap_admin_user", spec.ldap_admin_user);
            map.put("ldap_password", spec.ldap_password);
            map.put("ldap_use_tls", Boolean.toString(spec.ldap_use_tls));
            map.put("ldap_query_scope", spec.ldap_query_scope);
            map.put("ldap_user_filter", spec.ldap_user_filter);
            map.put("ldap_user_id_attribute", spec.ldap_user_id_attribute);
            map.put("ldap_user_mail_attribute", spec.ldap_user_mail_attribute);
            map.put("ldap_user_name_attribute", spec.ldap_user_name_attribute);
            map.put("ldap_user_objectclass", spec.ldap_user_objectclass);
            map.put("ldap_user_enabled_attribute", spec.ldap_user_enabled_attribute);
            map.put("ldap_user_pass_attribute", spec.ldap_user_pass_attribute);
            map.put("ldap_user_tree_dn", spec.ldap_user_tree_dn);
            map.put("ldap_group_desc_attribute", spec.ldap_group_desc_attribute);
            map.put("ldap_group_filter", spec.ldap_group_filter);
            map.put("ldap_group_id_attribute", spec.ldap_group_id_attribute);
            map.put("ldap_group_member_attribute", spec.ldap_group_member_attribute);
            map.put("ldap_group_name_attribute", spec.ldap_group_name_attribute);
            map.put("ldap_group_objectclass", spec.ldap_group_objectclass);
            map.put("ldap_group_tree_dn", spec.ldap_group_tree_dn);
            map.put("ldap_keystone_domain_name", spec.ldap_keystone_domain_name);
            map.put("ad_domain_names", spec.ad_domain_names);
            map.put("ad_domain_controllers", spec.ad_domain_controllers);
            map.put("ad_site", spec.ad_site);
            clusterRestClient.updateIdentity(map,clusterName,id);            
         }else{
            OpenstackUtil.updateTempLdapInfo(id,spec);  
         }        
         result.setResult(clusterName);
         result.setCode(HttpURLConnection.HTTP_OK);
      }catch(RestException e){ 
         logger.debug("updateIdentSource  RestException " ,e); 
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
         result.setErrorKey(e.getCode());
         result.setErrorParams(e.getArgs());
      }catch(OpenstackServiceException e){ 
         logger.debug("updateIdentSource  OpenstackServiceException " ,e); 
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
         result.setErrorKey(e.getKey());
         result.setErrorParams(e.getParams());
      } 
      return result;
   }

   /**
    * Returns the two server flags allowSharedEdgeClusterWithNova and allowMultiVc in one map in
    * resultObj. If either call fails, no map is returned and the code is CONNECTION_ERROR.
    */
   @Override
   public ConnectionResult fetchOMSConfiguration() {
      ConnectionResult result = new ConnectionResult();    
      try{         
         boolean allowSharedEdgeClusterWithNova =  clusterRestClient.allowSharedEdgeClusterWithNova();
         boolean allowMultiVc = clusterRestClient.allowMultiVc();
         Map<String,Boolean> map = new HashMap<String,Boolean>();
         map.put("allowSharedEdgeClusterWithNova", allowSharedEdgeClusterWithNova);
         map.put("allowMultiVc", allowMultiVc);
         result.setCode(HttpURLConnection.HTTP_OK);
         result.setResultObj(map);
         logger.debug("allowSharedEdgeClusterWithNova  ="+allowSharedEdgeClusterWithNova );
         logger.debug("allowMultiVc  ="+allowMultiVc );
      }catch(Exception e){         
        logger.debug("fetchOMSConfiguration RestException " ,e); 
        result.setCode(Constants.CONNECTION_ERROR);
        result.setErrorMessage(e.getMessage());
    }
      return result;
   }

   /**
    * A non-null license read is stamped with this host's current time in milliseconds before it is
    * returned, so the caller gets a reference time together with the license data. A null read
    * gives CONNECTION_ERROR with no message.
    */
   @Override
   public ConnectionResult fetchVIOLicense() {
      ConnectionResult result = new ConnectionResult();    
      try{         
         LicenseStatusRead iread = clusterRestClient.queryExpiredLicenseInfo();
         if(iread != null){
            result.setCode(HttpURLConnection.HTTP_OK);
            iread.setNowTime(System.currentTimeMillis()); 
            result.setResultObj(iread);            
         }else{
            result.setCode(Constants.CONNECTION_ERROR);
         } 
      }catch(Exception e){         
        logger.debug("fetchOMSConfiguration RestException " ,e); 
        result.setCode(Constants.CONNECTION_ERROR);
        result.setErrorMessage(e.getMessage());
    }
      return result;
   }

   /**
    * A null or empty zone map returns "[]". Otherwise OpenstackUtil turns the map into
    * VCAvailabilityZone objects, which are returned as JSON. The specific catches must stay ahead
    * of the generic Exception catch.
    */
   @Override
   public ConnectionResult queryVCAvailabilityZoneList(String clusterName) {
      ConnectionResult result = new ConnectionResult();        
      try{
         result.setCode(HttpURLConnection.HTTP_OK);  
         Map<String,String> zones = clusterRestClient.queryVCAvailabilityZoneList(clusterName);              
         if(zones!=null && zones.keySet().size()>0){
            VCAvailabilityZone[] list = OpenstackUtil.convertToVCAvailabilityZone(zones);
            result.setResult(JsonParseUtil.convertObjectToString(list));
         }else{
            result.setResult("[]");
         }
      }catch(OpenstackServiceException e) {
         logger.info("queryVCAvailabilityZoneList function OpenstackServiceException: " +e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorKey(e.getMessage());
         result.setErrorParams(e.params); 
      }catch(RestException e){ 
         logger.info("queryVCAvailabilityZoneList function error: " +e.getMessage());       
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
         result.setErrorKey(e.getCode());
         result.setErrorParams(e.getArgs());
      }catch(Exception e) {
         result.setCode(Constants.CONNECTION_ERROR);
         logger.debug("queryVCAvailabilityZoneList error: " +e.getMessage());
         result.setCode(Constants.CONNECTION_ERROR);
         result.setErrorMessage(e.getMessage());
      }     
      return result;
   }

   /**
    * Builds a UserData with only the VM ip, name and object reference set and passes it to
    * saveOrUpdateUserData. saveSSLCertificate uses the same call with only the thumbprint set.
    */
   @Override
   public ConnectionResult userDataSave(String openstack_vm_ip,String openstack_serverObjectRef,String openstack_vmname) {
      ConnectionResult result = new ConnectionResult();     
      try{   
         UserData userData = new UserData(); 
         userData.setOms_ip(openstack_vm_ip);
         userData.setOms_vm_name(openstack_vmname);
         userData.setOms_vc_objectRef(openstack_serverObjectRef);
         PersistenceServiceUtil.saveOrUpdateUserData(userData);
         result.setCode(HttpURLConnection.HTTP_OK);
      }catch(Exception e){      
        logger.debug("userDataSave  userDataSaveException " ,e); 
        result.setCode(Constants.CONNECTION_ERROR);
        result.setErrorMessage(e.getMessage());
      }
      return result;
   }

   @Override
   public ConnectionResult userDataGet(String keystr) {
      ConnectionResult result = new ConnectionResult();  
      try{   
         HashMap<String,String> map = new HashMap<String,String>();
         UserData userData = PersistenceServiceUtil.queryUserData(); 
         if(!"".equals(keystr)){
            // Maps the requested key to a stored field. openstack_cert_alias maps to the
            // thumbprint; openstack_vm_ip, openstack_serverObjectRef and openstack_vmname map to
            // their own fields; any other key maps to "". An empty keystr returns the three VM
            // fields without the thumbprint. A null keystr fails at equals and is reported as
            // CONNECTION_ERROR.
            String value = keystr.equals("openstack_cert_alias")?userData.getOms_thumbprint():(keystr.equals("openstack_vm_ip")?userData.getOms_ip():(keystr.equals("openstack_serverObjectRef")?userData.getOms_vc_objectRef():(keystr.equals("openstack_vmname")?userData.getOms_vm_name():"")));
            map.put(keystr, value);
         }else{
            map.put("openstack_vm_ip", userData.getOms_ip());
            map.put("openstack_serverObjectRef",userData.getOms_vc_objectRef());
            map.put("openstack_vmname", userData.getOms_vm_name());
         }
         result.setResultObj(map);
         result.setCode(HttpURLConnection.HTTP_OK);
      }catch(Exception e){      
        logger.debug("userDataGet  userDataGetException " ,e); 
        result.setCode(Constants.CONNECTION_ERROR);
        result.setErrorMessage(e.getMessage());
      }
      return result;
   }
   
   /**
    * Parses ParmSpec.jsonstr into the spec class named by ParmSpec.name and runs it through
    * clusterProvider. The name is compared case-insensitively. A name that matches nothing leaves
    * opr as the fresh OperationResult, so the call still reports HTTP_OK with that object's
    * default result. A null ParmSpec or an empty jsonstr gives CONNECTION_ERROR.
    */
   @Override
   public ConnectionResult clusterProvider(ParmSpec data) {
      ConnectionResult result = new ConnectionResult();     
      try{
         OperationResult opr = new OperationResult();
         if(data != null && !"".equals(data.jsonstr)){
            if("ClusterAdditionSpec".equalsIgnoreCase(data.name)){
               ClusterAdditionSpec cas = (ClusterAdditionSpec)JsonParseUtil.convertStringToObject(data.jsonstr, ClusterAdditionSpec.class);
               // nodeReadList is not taken from the JSON: the list already on ParmSpec is copied
               // onto the parsed spec, replacing whatever parsing left there.
               cas.nodeReadList = data.nodeReadList;
               opr = clusterProvider.add(cas);           
            }else if("ClusterPowerSpec".equalsIgnoreCase(data.name)){
               opr = clusterProvider.apply(null, (ClusterPowerSpec)JsonParseUtil.convertStringToObject(data.jsonstr, ClusterPowerSpec.class));        
            }else if("ClusterCeilometerEditSpec".equalsIgnoreCase(data.name)){
               opr = clusterProvider.apply(null, (ClusterCeilometerEditSpec)JsonParseUtil.convertStringToObject(data.jsonstr, ClusterCeilometerEditSpec.class));
            }else if("ClusterNodePowerSpec".equalsIgnoreCase(data.name)){
               opr = clusterProvider.apply(null, (ClusterNodePowerSpec)JsonParseUtil.convertStringToObject(data.jsonstr, ClusterNodePowerSpec.class));  
            }else if("ClusterPausePatchSpec".equalsIgnoreCase(data.name)){
               opr = clusterProvider.apply(null, (ClusterPausePatchSpec)JsonParseUtil.convertStringToObject(data.jsonstr, ClusterPausePatchSpec.class));                                 
            }else if("ClusterScaleSpec".equalsIgnoreCase(data.name)){
               opr = clusterProvider.apply(null, (ClusterScaleSpec)JsonParseUtil.convertStringToObject(data.jsonstr, ClusterScaleSpec.class));
            }else if("ClusterRemoveNovaDatastoreSpec".equalsIgnoreCase(data.name)){
               opr = clusterProvider.apply(null, (ClusterRemoveNovaDatastoreSpec)JsonParseUtil.convertStringToObject(data.jsonstr, ClusterRemoveNovaDatastoreSpec.class));
            }else if("ClusterRemoveGlanceDatastoreSpec".equalsIgnoreCase(data.name)){
               opr = clusterProvider.apply(null, (ClusterRemoveGlanceDatastoreSpec)JsonParseUtil.convertStringToObject(data.jsonstr, ClusterRemoveGlanceDatastoreSpec.class));               
            }else if("PasswordSpec".equalsIgnoreCase(data.name)){
               opr = clusterProvider.apply(null, (PasswordSpec)JsonParseUtil.convertStringToObject(data.jsonstr, PasswordSpec.class));  
            }else if("ClusterRemoveNovaNodeSpec".equalsIgnoreCase(data.name)){
               // ClusterRemoveNovaNodeSpec is the only cluster spec sent to remove. Apart from
               // ClusterAdditionSpec, which goes to add, all the others go to apply with a null
               // first argument.
               opr = clusterProvider.remove(null, (ClusterRemoveNovaNodeSpec)JsonParseUtil.convertStringToObject(data.jsonstr, ClusterRemoveNovaNodeSpec.class));  
            }
            result.setResultObj(opr.result);
            result.setCode(HttpURLConnection.HTTP_OK);  
         }else{
            result.setCode(Constants.CONNECTION_ERROR);
         }         
      }catch(Exception e){      
        logger.debug("clusterProvider  clusterProviderException " ,e); 
        result.setCode(Constants.CONNECTION_ERROR);
        // A RestException thrown directly, or wrapped one level deep as the cause, supplies
        // message, code and args. Anything else, including deeper wrapping, is converted by
        // getOpenstackServiceException into key, params and message. The provider dispatchers and
        // designateConfigure below handle errors the same way.
        if(e.getCause() instanceof RestException || e instanceof RestException){
           RestException restException = (RestException)(e instanceof RestException ? e : e.getCause());
           result.setErrorMessage(restException.getMessage());
           result.setErrorKey(restException.getCode());
           result.setErrorParams(restException.getArgs());
        }else{
           OpenstackServiceException ose = OpenstackUtil.getOpenstackServiceException(e);
           result.setErrorKey(ose.getKey());
           result.setErrorParams(ose.getParams());
           result.setErrorMessage(ose.getMessage());
        }
        
    }
      return result;
   }
   
   /**
    * Dispatches SSLCertCreateSpec to add and SSLCertUpdateSpec to apply with a null first
    * argument. Other names report HTTP_OK with the default OperationResult result.
    */
   @Override
   public ConnectionResult certificateProvider(ParmSpec data) {
      ConnectionResult result = new ConnectionResult();     
      try{
         OperationResult opr = new OperationResult();
         if(data != null && !"".equals(data.jsonstr)){
            if("SSLCertCreateSpec".equalsIgnoreCase(data.name)){
               opr = certificateProvider.add((SSLCertCreateSpec)JsonParseUtil.convertStringToObject(data.jsonstr, SSLCertCreateSpec.class));                      
            }else if("SSLCertUpdateSpec".equalsIgnoreCase(data.name)){
               opr = certificateProvider.apply(null, (SSLCertUpdateSpec)JsonParseUtil.convertStringToObject(data.jsonstr, SSLCertUpdateSpec.class));  
            }
            result.setResultObj(opr.result);
            result.setCode(HttpURLConnection.HTTP_OK);  
         }else{
            result.setCode(Constants.CONNECTION_ERROR);
         }
       
      }catch(Exception e){      
        logger.debug("certificateProvider  certificateProviderException " ,e); 
        result.setCode(Constants.CONNECTION_ERROR);
        if(e.getCause() instanceof RestException || e instanceof RestException){
           RestException restException = (RestException)(e instanceof RestException ? e : e.getCause());
           result.setErrorMessage(restException.getMessage());
           result.setErrorKey(restException.getCode());
           result.setErrorParams(restException.getArgs());
        }else{
           OpenstackServiceException ose = OpenstackUtil.getOpenstackServiceException(e);
           result.setErrorKey(ose.getKey());
           result.setErrorParams(ose.getParams());
           result.setErrorMessage(ose.getMessage());
        }
        
    }
      return result;
   }

   /**
    * Only ClusterUpgradeSpec is recognised, and it is passed to add. Other names still report
    * HTTP_OK with the default result.
    */
   @Override
   public ConnectionResult clusterUpgradeProvider(ParmSpec data) {
      ConnectionResult result = new ConnectionResult();     
      try{
         OperationResult opr = new OperationResult();
         if(data != null && !"".equals(data.jsonstr)){
            if("ClusterUpgradeSpec".equalsIgnoreCase(data.name)){
               opr = clusterUpgradeProvider.add((ClusterUpgradeSpec)JsonParseUtil.convertStringToObject(data.jsonstr, ClusterUpgradeSpec.class));     
            }
            result.setResultObj(opr.result);
            result.setCode(HttpURLConnection.HTTP_OK); 
         }else{
            result.setCode(Constants.CONNECTION_ERROR);
         }       
      }catch(Exception e){      
        logger.debug("clusterUpgradeProvider  clusterUpgradeProviderException " ,e); 
        result.setCode(Constants.CONNECTION_ERROR);
        if(e.getCause() instanceof RestException || e instanceof RestException){
           RestException restException = (RestException)(e instanceof RestException ? e : e.getCause());
           result.setErrorMessage(restException.getMessage());
           result.setErrorKey(restException.getCode());
           result.setErrorParams(restException.getArgs());
        }else{
           OpenstackServiceException ose = OpenstackUtil.getOpenstackServiceException(e);
           result.setErrorKey(ose.getKey());
           result.setErrorParams(ose.getParams());
           result.setErrorMessage(ose.getMessage());
        }
        
    }
      return result;
   }

   @Override
   public ConnectionResult datastoreProvider(ParmSpec data) {
      ConnectionResult result = new ConnectionResult();     
      try{
         OperationResult opr = new OperationResult();
         if(data != null && !"".equals(data.jsonstr)){
            // Both name and type must match. The type is compared case-sensitively, so a type of
            // "Add" runs nothing and still reports HTTP_OK.
            if("DatastoreSpec".equalsIgnoreCase(data.name) && "add".equals(data.type)){
               opr = datastoreProvider.add((DatastoreSpec)JsonParseUtil.convertStringToObject(data.jsonstr, DatastoreSpec.class));                      
            }else if("DatastoreSpec".equalsIgnoreCase(data.name) && "remove".equals(data.type)){
               opr = datastoreProvider.remove(null, (DatastoreSpec)JsonParseUtil.convertStringToObject(data.jsonstr, DatastoreSpec.class)); 
            }
            result.setResultObj(opr.result);
            result.setCode(HttpURLConnection.HTTP_OK);   
         }else{
            result.setCode(Constants.CONNECTION_ERROR);
         }
        
      }catch(Exception e){      
        logger.debug("datastoreProvider  datastoreProviderException " ,e); 
        result.setCode(Constants.CONNECTION_ERROR);
        if(e.getCause() instanceof RestException || e instanceof RestException){
           RestException restException = (RestException)(e instanceof RestException ? e : e.getCause());
           result.setErrorMessage(restException.getMessage());
           result.setErrorKey(restException.getCode());
           result.setErrorParams(restException.getArgs());
        }else{
           OpenstackServiceException ose = OpenstackUtil.getOpenstackServiceException(e);
           result.setErrorKey(ose.getKey());
           result.setErrorParams(ose.getParams());
           result.setErrorMessage(ose.getMessage());
        }
        
    }
      return result;
   }

   @Override
   public ConnectionResult networkProvider(ParmSpec data) {
    ConnectionResult result = new ConnectionResult();     
      try{
         OperationResult opr = new OperationResult();
         if(data != null && !"".equals(data.jsonstr)){
            NetworkSpec ns  = null;
            // The JSON is parsed as NetworkSpec before name and type are checked, so malformed
            // JSON fails even when the name would not match. The type then selects add, apply or
            // remove.
            ns = (NetworkSpec)JsonParseUtil.convertStringToObject(data.jsonstr, NetworkSpec.class);
            if("NetworkSpec".equalsIgnoreCase(data.name) && "add".equals(data.type)){
               opr = networkProvider.add(ns);                      
            }else if("NetworkSpec".equalsIgnoreCase(data.name) && "apply".equals(data.type)){
               opr = networkProvider.apply(null,ns ); 
            }else if("NetworkSpec".equalsIgnoreCase(data.name) && "remove".equals(data.type)){
               opr = networkProvider.remove(null, ns); 
            }
            
            result.setResultObj(opr.result);
            result.setCode(HttpURLConnection.HTTP_OK);  
         }else{
            result.setCode(Constants.CONNECTION_ERROR);
         }
        
      }catch(Exception e){      
        logger.debug("networkProvider  networkProviderException " ,e); 
        result.setCode(Constants.CONNECTION_ERROR);
        if(e.getCause() instanceof RestException || e instanceof RestException){
           RestException restException = (RestException)(e instanceof RestException ? e : e.getCause());
           result.setErrorMessage(restException.getMessage());
           result.setErrorKey(restException.getCode());
           result.setErrorParams(restException.getArgs());
        }else{
           OpenstackServiceException ose = OpenstackUtil.getOpenstackServiceException(e);
           result.setErrorKey(ose.getKey());
           result.setErrorParams(ose.getParams());
           result.setErrorMessage(ose.getMessage());
        }
        
    }
      return result;
   }
   
   /**
    * Only ValidatorSpec is recognised, and it is passed to add. Other names report HTTP_OK with
    * the default OperationResult result.
    */
   @Override
   public ConnectionResult validatorProvider(ParmSpec data) {
      ConnectionResult result = new ConnectionResult();     
      try{
         OperationResult opr = new OperationResult();
         if(data != null && !"".equals(data.jsonstr)){
            if("ValidatorSpec".equalsIgnoreCase(data.name)){
               opr = validatorProvider.add((ValidatorSpec)JsonParseUtil.convertStringToObject(data.jsonstr, ValidatorSpec.class));                      
            }
            result.setResultObj(opr.result);
            result.setCode(HttpURLConnection.HTTP_OK);  
         }else{
            result.setCode(Constants.CONNECTION_ERROR);
         }  
      }catch(Exception e){      
        logger.debug("validatorProvider  validatorProviderException " ,e); 
        result.setCode(Constants.CONNECTION_ERROR);
        if(e.getCause() instanceof RestException || e instanceof RestException){
           RestException restException = (RestException)(e instanceof RestException ? e : e.getCause());
           result.setErrorMessage(restException.getMessage());
           result.setErrorKey(restException.getCode());
           result.setErrorParams(restException.getArgs());
        }else{
           OpenstackServiceException ose = OpenstackUtil.getOpenstackServiceException(e);
           result.setErrorKey(ose.getKey());
           result.setErrorParams(ose.getParams());
           result.setErrorMessage(ose.getMessage());
        }
        
    }
      return result;   
   }
   
   /**
    * Turns a Designate form into a string map and enables or disables DNS integration for its
    * cluster. The code starts as HTTP_OK, becomes CONNECTION_ERROR for a null form and is
    * overwritten on exceptions.
    */
   @Override
   public ConnectionResult designateConfigure(Designate data) {
      ConnectionResult result = new ConnectionResult();     
      try{
         result.setCode(HttpURLConnection.HTTP_OK);
         if(data != null){           
            HashMap<String,String> spec = new HashMap<String,String>();
            // When enabled, four common keys are always sent: the flag, the type, the DNS server
            // and the DNS port.
            if(data.getDesignate_enabled()){
               spec.put("designate_enabled", "true");
               spec.put("designate_type", data.getDesignate_type());
               spec.put("designate_dns_server", data.getDesignate_dns_server());
               spec.put("designate_dns_port", data.getDesignate_dns_port());
               // Only the three recognised type strings add backend-specific keys; any other type
               // sends just the common four. The type is read with equals on its own value, so it
               // must not be null when the feature is enabled.
               if(data.getDesignate_type().equals("bind9")){
                  spec.put("designate_rndc_host", data.getDesignate_rndc_host());
                  spec.put("designate_rndc_port", data.getDesignate_rndc_port());
                  // Line breaks in the rndc key become spaces, so the key travels as one line.
                  // "abc\r\ndef" becomes "abc def", with the pair treated as one break, and a lone
                  // "\r" or "\n" is replaced the same way.
                  spec.put("designate_rndc_key", data.getDesignate_rndc_key().replaceAll("(\r\n)|\r|\n", " "));
               }else if(data.getDesignate_type().equals("powerdns")){
                  spec.put("designate_pdns_api_endpoint", data.getDesignate_pdns_api_endpoint());
                  spec.put("designate_pdns_api_key", data.getDesignate_pdns_api_key());
               }
               else if(data.getDesignate_type().equals("infoblox")){
                  spec.put("designate_infoblox_wapi_url", data.getDesignate_infoblox_wapi_url());
                  spec.put("designate_infoblox_password", data.getDesignate_infoblox_password());
                  spec.put("designate_infoblox_username", data.getDesignate_infoblox_username());
                  spec.put("designate_ns_group", data.getDesignate_ns_group());
               }
               
               // Enabling sends the full map. Disabling uses a separate REST call and sends only
               // designate_enabled set to "false".
               clusterRestClient.enableDesignateConfigure(data.getClusterName(),spec);
            }else{
               spec.put("designate_enabled", "false");
               clusterRestClient.disableDesignateConfigure(data.getClusterName(),spec);
            }           
         }else{
            result.setCode(Constants.CONNECTION_ERROR);
         }
      }catch(Exception e){      
        logger.debug("designate configuration " ,e); 
        result.setCode(Constants.CONNECTION_ERROR);
        if(e.getCause() instanceof RestException || e instanceof RestException){
           RestException restException = (RestException)(e instanceof RestException ? e : e.getCause());
           result.setErrorMessage(restException.getMessage());
           result.setErrorKey(restException.getCode());
           result.setErrorParams(restException.getArgs());
        }else{
           OpenstackServiceException ose = OpenstackUtil.getOpenstackServiceException(e);
           result.setErrorKey(ose.getKey());
           result.setErrorParams(ose.getParams());
           result.setErrorMessage(ose.getMessage());
        }
        
    }
      return result;     
   }

   /**
    * Has the same dispatch shape as validatorProvider, but a ValidatorSpec is passed to
    * validatorProvider.queryEdgeClusters. Other names report HTTP_OK with the default
    * OperationResult result.
    */
   @Override
   public ConnectionResult queryEdgeClusters(ParmSpec data) {
      ConnectionResult result = new ConnectionResult();     
      try{
         OperationResult opr = new OperationResult();
         if(data != null && !"".equals(data.jsonstr)){
            if("ValidatorSpec".equalsIgnoreCase(data.name)){
               opr = validatorProvider.queryEdgeClusters((ValidatorSpec)JsonParseUtil.convertStringToObject(data.jsonstr, ValidatorSpec.class));                      
            }
            result.setResultObj(opr.result);
            result.setCode(HttpURLConnection.HTTP_OK);  
         }else{
            result.setCode(Constants.CONNECTION_ERROR);
         }  
      }catch(Exception e){      
        logger.debug("validatorProvider validatorProviderException " ,e); 
        result.setCode(Constants.CONNECTION_ERROR);
        if(e.getCause() instanceof RestException || e instanceof RestException){
           RestException restException = (RestException)(e instanceof RestException ? e : e.getCause());
           result.setErrorMessage(restException.getMessage());
           result.setErrorKey(restException.getCode());
           result.setErrorParams(restException.getArgs());
        }else{
           OpenstackServiceException ose = OpenstackUtil.getOpenstackServiceException(e);
           result.setErrorKey(ose.getKey());
           result.setErrorParams(ose.getParams());
           result.setErrorMessage(ose.getMessage());
        }
        
    }
      return result;  
   }
}
