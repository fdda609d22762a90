/*
 * Holds an error code and the argument array that fills its message.
 */
package com.vmware.openstack.vcplugin.uiservice.model;

/**
 * The body of an error answer of the management server: a message key and its arguments.
 */
public class ClientErrorMessage {

   private String code;
   /**
    * An Object array, so the arguments may be of any type; it is stored as given, not copied.
    */
   private Object[] args;

   public String getCode() {
      return code;
   }

   public void setCode(String code) {
      this.code = code;
   }

   public Object[] getArgs() {
      return args;
   }

   public void setArgs(Object[] args) {
      this.args = args;
   }
}
