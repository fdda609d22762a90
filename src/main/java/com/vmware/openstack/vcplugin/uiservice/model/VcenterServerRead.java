/*
 * Carries one compute vCenter server's connection details between the plug-in and the management
 * server as plain bean properties. Each field has a getter and setter, and nothing is checked or
 * derived, so any value set is returned unchanged.
 */
package com.vmware.openstack.vcplugin.uiservice.model;

/**
 * A compute vCenter server as the management server reports it.
 */
public class VcenterServerRead {

   private String hostname;
   private String username;
   private String password;
   /**
    * Kept as text, so no number parsing or range check happens here.
    */
   private String port;
   private String thumbprint;
   /**
    * Primitive, so it reads false until it is set.
    */
   private boolean management;
   private String uuid;
   /**
    * Free text; no set of allowed values is enforced.
    */
   private String action;

   public String getHostname() {
      return hostname;
   }

   public void setHostname(String hostname) {
      this.hostname = hostname;
   }

   public String getUsername() {
      return username;
   }

   public void setUsername(String username) {
      this.username = username;
   }

   public String getPassword() {
      return password;
   }

   public void setPassword(String password) {
      this.password = password;
   }

   public String getPort() {
      return port;
   }

   public void setPort(String port) {
      this.port = port;
   }

   public String getThumbprint() {
      return thumbprint;
   }

   public void setThumbprint(String thumbprint) {
      this.thumbprint = thumbprint;
   }

   public boolean isManagement() {
      return management;
   }

   public void setManagement(boolean management) {
      this.management = management;
   }

   public String getUuid() {
      return uuid;
   }

   public void setUuid(String uuid) {
      this.uuid = uuid;
   }

   public String getAction() {
      return action;
   }

   public void setAction(String action) {
      this.action = action;
   }
}
