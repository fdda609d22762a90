/*
 * Keeps string content per key in a static in-memory HashMap for the life of the class. Saving can
 * overwrite or append, and reading yields an empty string for an absent key or a null value.
 */
package com.vmware.openstack.vcplugin.uiservice.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Ldap domains multi store
 * 
 * 
 */
public class LdapMultiDomainStoreUtil {
	/**
	 * Ldap Multi-Domain storage
	 **/
	private static Map<String, String> map = new HashMap<String, String>();

	public static final String multiLdapDomains = "multi_ldap_domains";

	public static void removeContent(String key) {
		// Clearing applies only to existing keys, so an unknown key is not added.
		if (map.containsKey(key)) {
			map.put(key, "");
		}
	}

	public static void saveContentToStore(String key, String content, boolean append) {
		String oldString = "";
		if (map.containsKey(key)) {
			oldString = map.get(key);
		}
		String newContent = content;
		if (append && oldString != null) {
			newContent = oldString + content;
		}
		map.put(key, newContent);
	}

	public static String readContent(String key) {
		if (map.containsKey(key)) {
			return map.get(key) != null ? map.get(key) : "";
		}
		return "";
	}

}
