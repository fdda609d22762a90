/*
 * Builds HTTPS URLs for an OMS server by joining the given host with the fixed port 8443, the /oms
 * context and the endpoint paths, and URL-encodes values as UTF-8.
 */
package com.vmware.openstack.vcplugin.uiservice.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ServiceUrlUtil {

	private static String HTTPS_PREFIX = "https://";
	private static String HTTP_PREFIX = "http://";
	private static String DEFAULT_PORT = ":8443";
	private static String DOMAIN_NAME = "/oms";
	private static String API_NAME = "/api";
	private static String HELLO_URL = "/hello";
	private static String VERSION_URL = "/version";
	private static String STATUS_URL = "/status";
	private static String SSO_URL = "/sp/vcsso";

	public static String getlongOnUrl(String serverIp) {
		return HTTPS_PREFIX + serverIp + DEFAULT_PORT + DOMAIN_NAME + "/j_spring_security_check";
	}
	
	public static String getCreateClusterUrl(String serverIp) {
		return HTTPS_PREFIX + serverIp + DEFAULT_PORT + DOMAIN_NAME + API_NAME + "/clusters";
	}

	public static String getSayHelloUrl(String serverIp) {
		return HTTPS_PREFIX + serverIp + DEFAULT_PORT + DOMAIN_NAME + API_NAME + HELLO_URL;
	}

	public static String getVersionUrl(String serverIp) {
		return HTTPS_PREFIX + serverIp + DEFAULT_PORT + DOMAIN_NAME + API_NAME + VERSION_URL;
	}

	public static String getSSOUrl(String serverIp) {
		return HTTPS_PREFIX + serverIp + DEFAULT_PORT + DOMAIN_NAME + SSO_URL;
	}

	public static String getHTTPSSOUrl(String serverIp) {
		// Returns the same https URL as getSSOUrl, ending in /oms/sp/vcsso.
		return HTTPS_PREFIX + serverIp + DEFAULT_PORT + DOMAIN_NAME + SSO_URL;
	}

	/**
	 * Encoding function for network url address
	 * @param value
	 * @return string type
	 */
	public static String encode(String value) {
		try {
			// URLEncoder turns spaces into '+' and other reserved characters into %XX escapes; if
			// UTF-8 were unsupported, the raw value would be returned unchanged.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	public static String getStatusUrlPath(String serverIp) {
		return HTTPS_PREFIX + serverIp + DEFAULT_PORT + DOMAIN_NAME + API_NAME + STATUS_URL;
	}
}
