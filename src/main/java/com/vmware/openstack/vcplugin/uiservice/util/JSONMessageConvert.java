/*
 * Spring message converter that hands every request and response body with a JSON media type to
 * one shared codehaus Jackson mapper. It reads into the class the caller asks for and writes any
 * object as JSON.
 */
package com.vmware.openstack.vcplugin.uiservice.util;

import java.io.IOException;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;

/**
 * Reads and writes JSON bodies of the management server's REST API with the codehaus Jackson
 * mapper. Fields the server sends that a type does not hold are skipped.
 */
public class JSONMessageConvert extends AbstractHttpMessageConverter<Object> {

   /**
    * Configured once in the constructor, then shared by all reads and writes.
    */
   private final ObjectMapper objectMapper = new ObjectMapper();

   public JSONMessageConvert() {
      super(MediaType.APPLICATION_JSON, new MediaType("application", "*+json"));
      objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
   }

   @Override
   protected boolean supports(Class<?> clazz) {
      // Every class is accepted, so a type Jackson cannot map fails only when its body is read or
      // written.
      return true;
   }

   @Override
   protected Object readInternal(Class<? extends Object> clazz, HttpInputMessage inputMessage)
         throws IOException, HttpMessageNotReadableException {
      return objectMapper.readValue(inputMessage.getBody(), clazz);
   }

   @Override
   protected void writeInternal(Object t, HttpOutputMessage outputMessage) throws IOException {
      objectMapper.writeValue(outputMessage.getBody(), t);
   }
}
