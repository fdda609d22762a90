/*
 * Ties one node address to the network, port group and traffic type it belongs to.
 */
package com.vmware.openstack.apitypes;

/**
 * One address of a node on the network that carries the given traffic.
 */
public class IpConfigInfo {

   private String ipAddress;
   private String networkName;
   private String portGroupName;
   /**
    * Uses NetConfigInfo.NetTrafficType, the same enum that keys NodeRead's address map, so an
    * entry's type can match the key it sits under.
    */
   private NetConfigInfo.NetTrafficType trafficType;

   public String getIpAddress() {
      return ipAddress;
   }

   public void setIpAddress(String ipAddress) {
      this.ipAddress = ipAddress;
   }

   public String getNetworkName() {
      return networkName;
   }

   public void setNetworkName(String networkName) {
      this.networkName = networkName;
   }

   public String getPortGroupName() {
      return portGroupName;
   }

   public void setPortGroupName(String portGroupName) {
      this.portGroupName = portGroupName;
   }

   public NetConfigInfo.NetTrafficType getTrafficType() {
      return trafficType;
   }

   public void setTrafficType(NetConfigInfo.NetTrafficType trafficType) {
      this.trafficType = trafficType;
   }
}
