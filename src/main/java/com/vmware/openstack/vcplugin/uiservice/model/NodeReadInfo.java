/*
 * Holds a node for the UI as public fields with no accessors.
 */
package com.vmware.openstack.vcplugin.uiservice.model;

import java.util.List;
import java.util.Map;

/**
 * A node as the UI shows it: the server's NodeRead with its addresses flattened per traffic type.
 */
public class NodeReadInfo {
   public String name;
   public String hostName;
   public String moId;
   public String rack;
   public String status;
   public String action;
   public boolean actionFailed;
   public String errMessage;
   public List<String> roles;
   /**
    * Boxed, so unknown CPU and memory stay null rather than 0.
    */
   public Integer cpuNumber;
   public Long memory;
   public String targetSystemDs;
   public List<String> volumes;
   public String version;
   public Map<String, String> attributes;
   /**
    * Lists of addresses keyed by text; the four IP fields below hold single flattened values.
    */
   public Map<String, List<IpConfigInfoData>> ipConfigs;
   public String mgtIp;
   public String dataIp;
   public String externalIp;
   public String replicationIp;
}
