/*
 * Holds a network's settings and its address blocks in a view object whose id is set at
 * construction. The blocks are kept as three lists, all, free and assigned, and nothing here
 * checks that free and assigned add up to all.
 */
package com.vmware.openstack.vcplugin.uiservice.model;

import com.vmware.openstack.apitypes.IpBlock;

import java.util.List;
import java.util.Map;

/**
 * A network of the management server, as the network view shows it.
 */
public class Network extends ModelObject {

   private String name;
   private String portGroup;
   /**
    * A primitive, so it reads false until set.
    */
   private boolean dhcp;
   /**
    * The DNS, gateway and netmask values are text; nothing here checks that they are valid IPv4
    * addresses.
    */
   private String dns1;
   private String dns2;
   private String gateway;
   private String netmask;
   /**
    * The three block lists are stored as given, not copied, so changes the caller makes later show
    * through.
    */
   private List<IpBlock> allIpBlocks;
   private List<IpBlock> freeIpBlocks;
   private List<IpBlock> assignedIpBlocks;
   /**
    * Loosely typed allocation entries, each a map from key to value.
    */
   private List<Map<String, Object>> ipAllocEntries;

   /**
    * The only constructor, so every instance gets an id through setId.
    */
   public Network(String id) {
      setId(id);
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getPortGroup() {
      return portGroup;
   }

   public void setPortGroup(String portGroup) {
      this.portGroup = portGroup;
   }

   public boolean isDhcp() {
      return dhcp;
   }

   public void setDhcp(boolean dhcp) {
      this.dhcp = dhcp;
   }

   public String getDns1() {
      return dns1;
   }

   public void setDns1(String dns1) {
      this.dns1 = dns1;
   }

   public String getDns2() {
      return dns2;
   }

   public void setDns2(String dns2) {
      this.dns2 = dns2;
   }

   public String getGateway() {
      return gateway;
   }

   public void setGateway(String gateway) {
      this.gateway = gateway;
   }

   public String getNetmask() {
      return netmask;
   }

   public void setNetmask(String netmask) {
      this.netmask = netmask;
   }

   public List<IpBlock> getAllIpBlocks() {
      return allIpBlocks;
   }

   public void setAllIpBlocks(List<IpBlock> allIpBlocks) {
      this.allIpBlocks = allIpBlocks;
   }

   public List<IpBlock> getFreeIpBlocks() {
      return freeIpBlocks;
   }

   public void setFreeIpBlocks(List<IpBlock> freeIpBlocks) {
      this.freeIpBlocks = freeIpBlocks;
   }

   public List<IpBlock> getAssignedIpBlocks() {
      return assignedIpBlocks;
   }

   public void setAssignedIpBlocks(List<IpBlock> assignedIpBlocks) {
      this.assignedIpBlocks = assignedIpBlocks;
   }

   public List<Map<String, Object>> getIpAllocEntries() {
      return ipAllocEntries;
   }

   public void setIpAllocEntries(List<Map<String, Object>> ipAllocEntries) {
      this.ipAllocEntries = ipAllocEntries;
   }
}
