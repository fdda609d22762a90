/*
 * Loads ui-messages.properties from the classpath when the class initialises and looks up display
 * strings by key, either raw or with MessageFormat placeholders filled from an argument array.
 * Both lookups reload only if the shared Properties is null, and reloadUIPropertiesFile replaces
 * it with a fresh load. A missing file leaves an empty set, so plain lookups yield null.
 */
package com.vmware.openstack.vcplugin.uiservice.util;

import com.vmware.openstack.vcplugin.uiservice.impl.OpenstackServiceImpl;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Properties util
 * 
 */
public class UIMessageUtil {

	private static Properties ui_message = null;
	private static String path = "ui-messages.properties";
	private static final Log _logger = LogFactory.getLog(OpenstackServiceImpl.class);
	static {
		ui_message = new Properties();
		ClassLoader cl = UIMessageUtil.class.getClassLoader();

		InputStream in = cl.getResourceAsStream(path);

		if (in != null) {
			try {
				ui_message.load(in);
			} catch (IOException e) {
				_logger.error("Failed to load the ui_message properties file.", e);
			} finally {
				if(in != null){
					try {
						in.close();
					} catch (IOException e) {
						_logger.error("Failed to close inputstream for loading the ui_message properties file.", e);
					}
				}
			}
		} else {
			_logger.warn("Cannot find ui_messages.properties file.");
		}
	}

	public static String getKeyValue(String key) {
		if (ui_message != null) {
			return ui_message.getProperty(key);
		} else {
			reloadUIPropertiesFile();
			if (ui_message != null) {
				return ui_message.getProperty(key);
			}
		}
		return null;
	}

	/**
	 * Get the value by key value pair
	 * 
	 * @param key
	 *            in properties file
	 * @param parameters
	 *            to format the value
	 * @return value after formatting
	 */
	public static String getKeyValue(String key, String[] parameters) {
		if (ui_message != null) {
			// A key absent from the file gives a null pattern, which MessageFormat.format rejects
			// by throwing rather than returning null. For a present key such as "Host {0} failed"
			// with parameters {"a"}, the result is "Host a failed". Single quotes in the pattern
			// act as escapes, so a literal apostrophe must be written twice.
			return MessageFormat.format(ui_message.getProperty(key), (Object[]) parameters);
		} else {
			reloadUIPropertiesFile();
			if (ui_message != null) {
				return MessageFormat.format(ui_message.getProperty(key), (Object[]) parameters);
			}
		}
		return null;
	}

	public static void reloadUIPropertiesFile() {
		// A new Properties is assigned before loading, so a missing or unreadable file leaves an
		// empty set instead of the earlier messages.
		ui_message = new Properties();
		ClassLoader cl = UIMessageUtil.class.getClassLoader();
		InputStream in = cl.getResourceAsStream(path);

		if (in != null) {
			try {
				ui_message.load(in);
			} catch (IOException e) {
				_logger.error("Failed to reload the ui_messages properties file.", e);
			} finally {
				if(in != null){
					try {
						in.close();
					} catch (IOException e) {
						_logger.error("Failed to close inputstream for reloading the ui_message properties file.", e);
					}
				}
			}
		} else {
			_logger.warn("Reload ui_messages.properties file not found.");
		}
	}
}
