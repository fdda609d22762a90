/*
 * Describes a network to add: a port group, DHCP or static IP blocks, a gateway, a netmask and two
 * DNS servers, all held as given.
 */
package com.vmware.openstack.apitypes;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A network as the management server takes it: a port group with DHCP or static IP blocks.
 */
public class NetworkAdd {

   private String name;
   private String portGroup;
   /**
    * This is a Boolean, so an unset flag is null rather than false.
    */
   private Boolean dhcp;
   /**
    * Nothing here checks the blocks against dhcp, so both can be set together.
    */
   private List<IpBlock> ipBlocks;
   private String gateway;
   private String netmask;
   private String dns1;
   private String dns2;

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

   /**
    * Without this annotation Jackson would call the getter's property isDhcp while the setter
    * gives dhcp. The annotation makes both sides use dhcp, so written JSON reads back in.
    */
   @JsonProperty("dhcp")
   public Boolean getIsDhcp() {
      return dhcp;
   }

   public void setDhcp(Boolean dhcp) {
      this.dhcp = dhcp;
   }

   public List<IpBlock> getIpBlocks() {
      return ipBlocks;
   }

   public void setIpBlocks(List<IpBlock> ipBlocks) {
      this.ipBlocks = ipBlocks;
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
}
