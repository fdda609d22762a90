/*
 * Holds one address range as two text ends.
 */
package com.vmware.openstack.apitypes;

/**
 * An inclusive range of IPv4 addresses, from beginIp to endIp.
 */
public class IpBlock {

   /**
    * Neither end is parsed, and nothing here checks that beginIp comes before endIp.
    */
   private String beginIp;
   private String endIp;

   public String getBeginIp() {
      return beginIp;
   }

   public void setBeginIp(String beginIp) {
      this.beginIp = beginIp;
   }

   public String getEndIp() {
      return endIp;
   }

   public void setEndIp(String endIp) {
      this.endIp = endIp;
   }
}
