package com.vmware.openstack.vcplugin.uiservice.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * File db utility
 * 
 * 
 */
public class FileDbUtils {
	private static final Log logger = LogFactory.getLog(FileDbUtils.class);

	// default db file name
	public static final String dbFileName = "ui_openstack_db_file.dbs";

	// db file name for save build number
	public static final String buildNumberFileName = "build_number_db_file.dbs";

	// db file name for openstack syslog task id
	public static final String syslogTaskIdTmpFileName = "openstack_syslog_db_file.tmp";
	
	// db file name for oms connect info
	public static final String oms_connect_file_name = "openstack_oms_connect_info.tmp";

	/**
	 * Get java io temporary path
	 * 
	 * @return String temporary folder path String
	 */
	public static String getJavaTempPath() {
		// Every db file is resolved under this directory on each call, so a change of
		// java.io.tmpdir moves where later calls read and write.
		String path = System.getProperty("java.io.tmpdir");
		logger.info("original java.io.tmpdir:" + path);

		// if the java.io.tmpdir is empty,return the user.dir
		if (path != null && path.trim().length() == 0) {
			path = getJavaUserDirPath();
		}
		
		// Callers append the file name directly, so the path must end with the separator; e.g.
		// "/tmp" becomes "/tmp/".
		if (!path.endsWith(File.separator)) {
			path = path + File.separator;
		}

		logger.info("Actual returned java.io.tmpdir Path:" + path);
		return path;
	}

	/**
	 * Get java user.dir, the working directory of the Java process
	 * 
	 * @return String user.dir
	 */
	public static String getJavaUserDirPath() {
		return System.getProperty("user.dir");
	}

	/**
	 * get Database file
	 * <p>
	 * If not find the file ,will be create a new file.
	 * 
	 * @param dbFileName
	 *            file name
	 * @return File instance if successfully else return null
	 */
	public static File getDbFile(String dbFileName) {
		File dbFile = new File(getJavaTempPath() + dbFileName);
		if (!dbFile.exists()) {
			try {
				// A false result is ignored here; only an IOException makes this method return
				// null.
				dbFile.createNewFile();
			} catch (IOException e) {
				logger.error("createNewDbFile exception:" + e.getMessage());
				return null;
			}
		}
		return dbFile;
	}
	
	/**
	 * delete Database file
	 * 
	 * @param dbFileName file name
	 */
	public static void delDbFile(String dbFileName) {
		// A missing file is a no-op; any exception is logged and never reaches the caller.
		try{
			File delDbFile = new File(getJavaTempPath() + dbFileName);
			if (delDbFile.exists()) {
				delDbFile.delete();
			}
		}catch (Exception e) {
			logger.error("delDbFile exception:" + e.getMessage());
		}
		
	}

	/**
	 * empty database file content
	 * 
	 * @param dbFileName
	 *            file name
	 */
	public static void removeDbFileContent(String dbFileName) {

		File removeFile = new File(getJavaTempPath() + dbFileName);
		// Only an existing file is emptied; a missing one is not created, unlike in
		// saveDbFileContent.
		if (removeFile.exists()) {
			writeContentToFile(removeFile, "", false);
		}
	}

	/**
	 * Write content to File
	 * 
	 * @param file
	 *            file
	 * @param content
	 *            which you want to write to the text
	 * @param appendTail
	 *            indicates whether append to file?True means "append to
	 *            tail"; false means 'overwrite'.
	 * @return true if the content was written, otherwise false
	 */
	private static boolean writeContentToFile(File file, String content, boolean appendTail) {
		FileOutputStream fileOutputStream = null;
		OutputStreamWriter outputStreamWriter = null;
		BufferedWriter bw = null;
		try {
			// With appendTail false the file is truncated before writing; the text is always
			// encoded as UTF-8.
			fileOutputStream = new FileOutputStream(file, appendTail);// true:append
			outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
			bw = new BufferedWriter(outputStreamWriter);
			bw.write(content);
			bw.flush();

		} catch (FileNotFoundException e) {
			logger.error("removeDbFileContent FileNotFoundException:" + e.getMessage());
			return false;
		} catch (UnsupportedEncodingException e) {
			logger.error("removeDbFileContent UnsupportedEncodingException:" + e.getMessage());
			return false;
		} catch (IOException e) {
			logger.error("removeDbFileContent IOException:" + e.getMessage());
			return false;
		} finally {
			// Each close is guarded on its own so one failure does not skip the others; close
			// errors are only logged and the method still returns true.
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					logger.error("removeDbFileContent BufferedWriter close IOException:"
							+ e.getMessage());
				}
			}
			if (outputStreamWriter != null) {
				try {
					outputStreamWriter.close();
				} catch (IOException e) {
					logger.error("removeDbFileContent outputStreamWriter close IOException:"
							+ e.getMessage());
				}
			}
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					logger.error("removeDbFileContent fileOutputStream close IOException:"
							+ e.getMessage());
				}
			}
		}
		return true;
	}

	/**
	 * Save content to the specified file
	 * 
	 * @param dbFileName
	 *            file name
	 * @param content
	 *            content
	 * @param appendTail
	 *            if true : add to tail; else : overwrite
	 * @return true if the content was written, otherwise false
	 */
	public static boolean saveDbFileContent(String dbFileName, String content, boolean appendTail) {

		// getDbFile creates a missing file, so the first save under a new name can succeed.
		File saveFile = getDbFile(dbFileName);
		if (saveFile != null && saveFile.exists()) {
			return writeContentToFile(saveFile, content, appendTail);
		}
		return false;
	}

	/**
	 * Get the contents of the specified database file
	 * 
	 * @param dbFileName
	 *            file name
	 * @return the content of the file
	 */
	public static String readDbFileContent(String dbFileName) {
		// Reading also creates an empty file when it is missing, and the result is then an empty
		// string.
		File dbFile = getDbFile(dbFileName);
		StringBuffer content = new StringBuffer("");
		BufferedReader reader = null;
		if (dbFile != null && dbFile.exists()) {
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(dbFile), "UTF-8"));
				String tempString = null;
				while ((tempString = reader.readLine()) != null) {
					// Line breaks are dropped: lines "a" and "b" come back as "ab".
					content.append(tempString);
				}
			} catch (Exception e) {
				// Whatever was read before the error is still returned; this method never returns
				// null.
				logger.error("readDbFileContent exception:" + e.getMessage());
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						logger.error("close DBfile BufferedReader exception:" + e.getMessage());
					}
				}
			}
		}
		return content.toString();
	}

}
