/*
 * Holds the licence flags and expiry text with the time the plug-in read them.
 */
package com.vmware.openstack.vcplugin.uiservice.model;

/**
 * The licence status of the management server, and the plug-in's time when it was read.
 */
public class LicenseStatusRead {

   /**
    * Two independent flags; nothing here keeps them consistent with each other.
    */
   private boolean licensed;
   private boolean expired;
   /**
    * Text, not parsed here.
    */
   private String expirationDate;
   /**
    * A long that reads 0 until set; it is stored alongside the server's answer without being
    * compared to it.
    */
   private long nowTime;

   public boolean isLicensed() {
      return licensed;
   }

   public void setLicensed(boolean licensed) {
      this.licensed = licensed;
   }

   public boolean isExpired() {
      return expired;
   }

   public void setExpired(boolean expired) {
      this.expired = expired;
   }

   public String getExpirationDate() {
      return expirationDate;
   }

   public void setExpirationDate(String expirationDate) {
      this.expirationDate = expirationDate;
   }

   public long getNowTime() {
      return nowTime;
   }

   public void setNowTime(long nowTime) {
      this.nowTime = nowTime;
   }
}
