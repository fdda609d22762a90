/*
 * Holds the management server's version, build, served UI version and vCenter link flag in a bean
 * with a getter and setter each.
 */
package com.vmware.openstack.vcplugin.uiservice.model;

/**
 * The management server's status: its version and build, the UI version it serves, and whether
 * it is connected to a vCenter server.
 */
public class HealthStatus {

   private String version;
   private String buildNumber;
   private String uiVersion;
   /**
    * A primitive, so it reads false until set; OpenstackServiceException's version of "-7" marks
    * this case being false.
    */
   private boolean connectToVc;

   public String getVersion() {
      return version;
   }

   public void setVersion(String version) {
      this.version = version;
   }

   public String getBuildNumber() {
      return buildNumber;
   }

   public void setBuildNumber(String buildNumber) {
      this.buildNumber = buildNumber;
   }

   public String getUiVersion() {
      return uiVersion;
   }

   public void setUiVersion(String uiVersion) {
      this.uiVersion = uiVersion;
   }

   public boolean isConnectToVc() {
      return connectToVc;
   }

   public void setConnectToVc(boolean connectToVc) {
      this.connectToVc = connectToVc;
   }
}
