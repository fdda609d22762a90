/*
 * Holds a check's outcome as a code and a text result.
 */
package com.vmware.openstack.vcplugin.uiservice.model;

/**
 * The answer of a check: code 0 with the result, or -1 with the reason.
 */
public class ValidationResult {

   /**
    * A primitive, so an unset code reads 0, the same as success.
    */
   private int code;
   private String result;

   public int getCode() {
      return code;
   }

   public void setCode(int code) {
      this.code = code;
   }

   public String getResult() {
      return result;
   }

   public void setResult(String result) {
      this.result = result;
   }
}
