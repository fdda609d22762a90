/*
 * Serializable description of a cluster, built on ModelObject. The constructor fixes the id, and
 * the inherited Util gives the type as NAMESPACE plus "Cluster" and builds the URI from that id.
 * Everything else is plain state that is stored and returned as given: name, status, instance
 * count, node groups, resource pools, version, build number, attributes, upgrade setting and
 * deployment type.
 */
package com.vmware.openstack.vcplugin.uiservice.model;

import com.vmware.openstack.apitypes.NodeGroupRead;
import com.vmware.openstack.apitypes.ResourcePoolRead;

import java.util.List;
import java.util.Map;

/**
 * Cluster object for serialization
 *
 */
public class Cluster extends ModelObject {
   private String _name;
   private String _status;
   /**
    * Stays at 0 until it is set.
    */
   private int _instanceNum;

   private List<NodeGroupRead> _nodeGroups;
   private List<ResourcePoolRead> resourcePools;

   private String version;
   private String buildNumber;
   private Map<String, String> _attributes;
   /**
    * A string, not a boolean, so whatever text is supplied passes through unchanged.
    */
   private String enableUpgrade;
   private String _deploymentType;

   /**
    * setId is protected in ModelObject, so the id is normally given only here. It must be in place
    * before getUri is first called, because Util caches the first URI it builds.
    */
   public Cluster(String id) {
      setId(id);
   }

   public String getName() {
      return _name;
   }

   public void setName(String value) {
      _name = value;
   }

   public String getStatus() {
      return _status;
   }

   public void setStatus(String value) {
      _status = value;
   }

   public int getInstanceNum() {
      return _instanceNum;
   }

   public void setInstanceNum(int value) {
      _instanceNum = value;
   }

   public List<NodeGroupRead> getNodeGroups() {
      return _nodeGroups;
   }

   /**
    * Stores the caller's list reference, not a copy, so later changes to that list show up through
    * the getter; the resource pool list and attributes map behave the same way.
    */
   public void setNodeGroups(List<NodeGroupRead> nodeGroups) {
      _nodeGroups = nodeGroups;
   }

   public List<ResourcePoolRead> getResourcePools() {
      return resourcePools;
   }

   public void setResourcePools(List<ResourcePoolRead> resourcePools) {
      this.resourcePools = resourcePools;
   }

   public String getVersion() {
      return version;
   }

   public void setVersion(String version) {
      this.version = version;
   }

   public Map<String, String> getAttributes() {
      return _attributes;
   }

   public void setAttributes(Map<String, String> value) {
      _attributes = value;
   }

   public String getEnableUpgrade() {
      return enableUpgrade;
   }

   public void setEnableUpgrade(String enableUpgrade) {
      this.enableUpgrade = enableUpgrade;
   }

   public String getDeploymentType() {
      return _deploymentType;
   }

   public void setDeploymentType(String deploymentType) {
      _deploymentType = deploymentType;
   }

   public String getBuildNumber() {
      return buildNumber;
   }

   public void setBuildNumber(String buildNumber) {
      this.buildNumber = buildNumber;
   }
}
