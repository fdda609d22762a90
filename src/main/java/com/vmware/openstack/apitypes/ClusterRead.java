/*
 * Describes a deployed cluster: its status, node count, node groups with their nodes, resource
 * pools and free-form attributes. Each value is held as set and returned unchanged. The nested
 * lists hold NodeGroupRead and ResourcePoolRead objects, so a whole cluster reads as one tree.
 */
package com.vmware.openstack.apitypes;

import java.util.List;
import java.util.Map;

/**
 * A deployed cluster as the management server reports it.
 */
public class ClusterRead {

   /**
    * Jackson reads a status by the enum constant's exact name, so RUNNING binds and an unknown
    * name fails.
    */
   public enum ClusterStatus {
      PROVISIONING, PROVISION_ERROR, RUNNING, STARTING, STOPPING, STOPPED, UPGRADING, ERROR
   }

   private String name;
   /**
    * The status is null until set, unlike instanceNum, which is an int and reads 0 when never set.
    */
   private ClusterStatus status;
   private int instanceNum;
   private List<NodeGroupRead> nodeGroups;
   private List<ResourcePoolRead> resourcePools;
   /**
    * Attribute keys and values are both text, and nothing here limits which keys appear.
    */
   private Map<String, String> attributes;
   private String version;
   private String buildNumber;

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public ClusterStatus getStatus() {
      return status;
   }

   public void setStatus(ClusterStatus status) {
      this.status = status;
   }

   public int getInstanceNum() {
      return instanceNum;
   }

   public void setInstanceNum(int instanceNum) {
      this.instanceNum = instanceNum;
   }

   public List<NodeGroupRead> getNodeGroups() {
      return nodeGroups;
   }

   public void setNodeGroups(List<NodeGroupRead> nodeGroups) {
      this.nodeGroups = nodeGroups;
   }

   public List<ResourcePoolRead> getResourcePools() {
      return resourcePools;
   }

   public void setResourcePools(List<ResourcePoolRead> resourcePools) {
      this.resourcePools = resourcePools;
   }

   public Map<String, String> getAttributes() {
      return attributes;
   }

   public void setAttributes(Map<String, String> attributes) {
      this.attributes = attributes;
   }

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
}
