/*
 * Holds a new network's settings as public fields with no accessors or checks.
 */
package com.vmware.openstack.vcplugin.uiservice.model;

import com.vmware.openstack.apitypes.IpBlock;

import java.util.List;

/**
 * A network as the deployment wizard sends it.
 */
public class NetworkAdd {
   public String name;
   public String portGroup;
   /**
    * Boxed, so an unset value stays null instead of false.
    */
   public Boolean dhcp;
   public List<IpBlock> ipBlocks;
   public String gateway;
   public String netmask;
   public String dns1;
   public String dns2;
}
