/*
 * Delegates to Commons Lang so the REST client code shares one rule for blank text.
 */
package com.vmware.openstack.vcplugin.uiservice.rest;

import org.apache.commons.lang3.StringUtils;

/**
 * Text checks for the REST clients.
 */
public class CommandsUtils {

   /**
    * Null, empty and white space only text is blank.
    */
   public static boolean isBlank(String str) {
      return StringUtils.isBlank(str);
   }
}
