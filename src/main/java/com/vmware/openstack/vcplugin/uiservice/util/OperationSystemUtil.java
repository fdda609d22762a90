/*
 * Derives an OS tag from the os.name system property.
 */
package com.vmware.openstack.vcplugin.uiservice.util;

/**
 * Tells which operating system the plug-in runs on, for the shell commands that differ.
 */
public class OperationSystemUtil {

   /**
    * "win" on Windows, "linux" anywhere else.
    */
   public static String getOperationSystem() {
      // The empty default means a missing property yields "linux".
      String name = System.getProperty("os.name", "");
      return name.toLowerCase().startsWith("windows") ? "win" : "linux";
   }
}
