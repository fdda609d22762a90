/*
 * Has the same shape as Cluster but is serialized under its own type. ModelObject's Util names it
 * NAMESPACE plus "ClusterUpgrade", so its type string and URI differ from those of a Cluster with
 * the same id. Its fields are name, status, instance count, node groups, resource pools, version,
 * build number, upgrade setting, deployment type and attributes, all stored and returned as given.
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
public class ClusterUpgrade extends ModelObject {
   private String _name;
   private String _status;
   private int _instanceNum;

   private List<NodeGroupRead> _nodeGroups;
   private List<ResourcePoolRead> _resourcePools;
   private String _version;
   private String buildNumber;
   /**
    * A string, not a boolean; values pass through unchanged.
    */
   private String _enableUpgrade;
   private String _deploymentType;
   private Map<String, String> _attributes;

   /**
    * The id is given only here, because setId is protected. It must be set before any URI is
    * built, since Util caches the first one.
    */
   public ClusterUpgrade(String id) {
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
    * The parameter hides the field of the same name, so the assignment needs this._nodeGroups. The
    * list reference is stored, not copied.
    */
   public void setNodeGroups(List<NodeGroupRead> _nodeGroups) {
      this._nodeGroups = _nodeGroups;
   }

   public List<ResourcePoolRead> getResourcePools() {
      return _resourcePools;
   }

   public void setResourcePools(List<ResourcePoolRead> resourcePools) {
      this._resourcePools = resourcePools;
   }

   public String getVersion() {
      return _version;
   }

   public void setVersion(String version) {
      this._version = version;
   }

   public String getDeploymentType() {
      return _deploymentType;
   }

   public void setDeploymentType(String deploymentType) {
      this._deploymentType = deploymentType;
   }

   public String getEnableUpgrade() {
      return _enableUpgrade;
   }

   public void setEnableUpgrade(String enableUpgrade) {
      this._enableUpgrade = enableUpgrade;
   }

   public Map<String, String> getAttributes() {
      return _attributes;
   }

   public void setAttributes(Map<String, String> value) {
      _attributes = value;
   }

   public String getBuildNumber() {
      return buildNumber;
   }

   public void setBuildNumber(String buildNumber) {
      this.buildNumber = buildNumber;
   }
}
