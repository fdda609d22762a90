/*
 * Holds every service call's answer to the UI, for success and failure alike. The caller sets the
 * code and fills the result fields or the error fields; version fields travel beside them. Nothing
 * here ties one field to another.
 */
package com.vmware.openstack.vcplugin.uiservice.model;

/**
 * The answer of a service call to the UI: a code (200 or 1 for success, negative for the errors the calls
 * describe), a text or object result, and the error's key, message and parameters.
 */
public class ConnectionResult {

   /**
    * A primitive, so an unset code reads 0, which is neither a success code nor a negative error.
    */
   private int code;
   /**
    * Text answers go here and object answers in resultObj; either may stay null.
    */
   private String result;
   private Object resultObj;
   private String activeIP;
   /**
    * The error key and parameters have the same shapes as OpenstackServiceException's getKey and
    * getParams, so they can be copied across one for one.
    */
   private String errorKey;
   private String errorMessage;
   private String[] errorParams;
   /**
    * The server's version and build sit beside the plug-in's version so that the two can be
    * compared by whoever reads them.
    */
   private String serverVersion;
   private String pluginVersion;
   private String serverBuildNumber;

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

   public Object getResultObj() {
      return resultObj;
   }

   public void setResultObj(Object resultObj) {
      this.resultObj = resultObj;
   }

   public String getActiveIP() {
      return activeIP;
   }

   public void setActiveIP(String activeIP) {
      this.activeIP = activeIP;
   }

   public String getErrorKey() {
      return errorKey;
   }

   public void setErrorKey(String errorKey) {
      this.errorKey = errorKey;
   }

   public String getErrorMessage() {
      return errorMessage;
   }

   public void setErrorMessage(String errorMessage) {
      this.errorMessage = errorMessage;
   }

   public String[] getErrorParams() {
      return errorParams;
   }

   public void setErrorParams(String[] errorParams) {
      this.errorParams = errorParams;
   }

   public String getServerVersion() {
      return serverVersion;
   }

   public void setServerVersion(String serverVersion) {
      this.serverVersion = serverVersion;
   }

   public String getPluginVersion() {
      return pluginVersion;
   }

   public void setPluginVersion(String pluginVersion) {
      this.pluginVersion = pluginVersion;
   }

   public String getServerBuildNumber() {
      return serverBuildNumber;
   }

   public void setServerBuildNumber(String serverBuildNumber) {
      this.serverBuildNumber = serverBuildNumber;
   }
}
