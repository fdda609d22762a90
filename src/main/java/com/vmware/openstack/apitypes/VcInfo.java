/*
 * Holds a vCenter server's host name, user name and password in a plain bean with a getter and
 * setter each; no value is checked when it is set.
 */
package com.vmware.openstack.apitypes;

/**
 * The address and credentials of a vCenter server.
 */
public class VcInfo {

   private String hostname;
   private String username;
   private String password;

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
}
