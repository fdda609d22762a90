/*
 * Loads service-config.properties from the classpath once, when the class initialises, and serves
 * its values by key. getKeyValue reloads the file only if the shared Properties is null, and
 * reloadPropertiesFile can be called to replace it. A missing or unreadable file leaves an empty
 * Properties, so lookups return null.
 */
package com.vmware.openstack.vcplugin.uiservice.util;

import com.vmware.openstack.vcplugin.uiservice.impl.OpenstackServiceImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OmsServerUtil {

	private static Properties config = null;
	private static ClassLoader cl = null;
	private static String path = "service-config.properties";
	/**
	 * The logger is registered under OpenstackServiceImpl, so these messages appear under that
	 * class's category.
	 */
	private static final Log _logger = LogFactory.getLog(OpenstackServiceImpl.class);

	static {
		config = new Properties();
		cl = OmsServerUtil.class.getClassLoader();

		InputStream in = cl.getResourceAsStream(path);
		if (in != null) {
			try {
				config.load(in);
			} catch (IOException e) {
				_logger.error("Failed to load the service-config configuration properties", e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						_logger.error(
								"Failed to close inputstream for loading the service-config configuration properties.",
								e);
					}
				}
			}
		} else {
			_logger.warn("Search service-config.properties file not found. Will use defaults.");
		}
	}

	public static String getKeyValue(String key) {
		if (config != null) {
			return config.getProperty(key);
		} else {
			reloadPropertiesFile();
			if (config != null) {
				return config.getProperty(key);
			}
		}
		return null;
	}

	public static void reloadPropertiesFile() {
		// A fresh Properties replaces the old one before loading, so keys removed from the file
		// disappear, and a missing file leaves an empty set rather than the previous values.
		config = new Properties();
		cl = OmsServerUtil.class.getClassLoader();

		InputStream in = cl.getResourceAsStream(path);
		if (in != null) {
			try {
				config.load(in);
			} catch (IOException e) {
				_logger.error("Failed to reload the service-config  properties", e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						_logger.error(
								"Failed to close inputstream for reloading the service-config configuration properties.",
								e);
					}
				}
			}
		} else {
			_logger.warn("ReSearch service-config.properties file not found. Will use defaults.");
		}
	}
}
