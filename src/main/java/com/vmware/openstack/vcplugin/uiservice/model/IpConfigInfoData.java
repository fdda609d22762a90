/*
 * Holds one node address with its network, port group and traffic type as public text fields.
 */
package com.vmware.openstack.vcplugin.uiservice.model;

/**
 * One address of a node, with the traffic type named as text.
 */
public class IpConfigInfoData {
   public String ipAddress;
   public String networkName;
   public String portGroupName;
   public String trafficType;
}
