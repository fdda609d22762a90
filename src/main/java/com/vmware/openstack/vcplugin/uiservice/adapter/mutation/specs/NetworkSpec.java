/*
 * Network form input. type is not copied to the network; it chooses the IP-range action in apply.
 */
package com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs;

import com.vmware.openstack.apitypes.IpBlock;

import java.util.List;

public class NetworkSpec {
   public String name;
   public String portGroup;
   public Boolean dhcp;
   public List<IpBlock> ipBlocks;
   public String gateway;
   public String netmask;
   public String dns1;
   public String dns2;
   public String type;
}
