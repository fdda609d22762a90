/*
 * Converts between JSON text and Java objects through one shared Jackson ObjectMapper, held in a
 * public static field that both conversion methods reach through the lazy getter.
 */
package com.vmware.openstack.vcplugin.uiservice.util;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Json tool class
 * 
 */
public class JsonParseUtil {

	public static ObjectMapper objectMapper = new ObjectMapper();

	public static ObjectMapper getObjectMapper() {
		// The field is public and not final, so it can be set to null from outside; it is rebuilt
		// here before use.
		if (objectMapper == null) {
			objectMapper = new ObjectMapper();
		}
		return objectMapper;
	}

	public static Object convertStringToObject(String content, Class c)
			throws JsonParseException, JsonMappingException, IOException {
		return getObjectMapper().readValue(content, c);
	}

	public static String convertObjectToString(Object data) throws JsonParseException,
			JsonMappingException, IOException {
		return getObjectMapper().writeValueAsString(data);
	}

}
