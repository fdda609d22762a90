/*
 * Wraps shared text checks as static methods.
 */
package com.vmware.openstack.utils;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks shared by the server types.
 */
public class CommonUtil {

   /**
    * Anchored and using "+", so a name must be non-empty and made only of these characters: "" and
    * "my group" both fail.
    */
   private static final Pattern NODE_GROUP_NAME_PATTERN = Pattern.compile("^[a-zA-Z0-9_-]+$");

   /**
    * Null, empty and white space only text is blank.
    */
   public static boolean isBlank(String str) {
      return StringUtils.isBlank(str);
   }

   /**
    * A node group name holds letters, digits, "_" and "-" only.
    */
   public static boolean validateNodeGroupName(String name) {
      // The name must not be null, because Pattern.matcher throws on null input.
      return NODE_GROUP_NAME_PATTERN.matcher(name).matches();
   }
}
