/*
 * Describes a node group to create or plan: its roles, node count, size class or explicit CPU and
 * memory, swap ratio, HA flag, resource pools, target clusters, storage and attributes. Fields are
 * stored and returned as given. The only logic, hasRole, checks the role list against an enum
 * constant's name.
 */
package com.vmware.openstack.apitypes;

import com.vmware.openstack.spectypes.VcCluster;

import java.util.List;
import java.util.Map;

/**
 * A node group of a cluster to create or plan.
 */
public class NodeGroupCreate {

   private String name;
   /**
    * Roles are kept as text, not as NodeGroupDeployment.NodeGroupRole values, so any string can be
    * stored and hasRole finds only exact name matches.
    */
   private List<String> roles;
   /**
    * This is an int, so an unset count reads 0, while the boxed fields below read null when unset.
    */
   private int instanceNum;
   private NodeGroup.InstanceType instanceType;
   /**
    * Because cpuNum and memCapacityMB are boxed, they are null when unset, which tells an omitted
    * value apart from 0.
    */
   private Integer cpuNum;
   private Integer memCapacityMB;
   private Float swapRatio;
   private String haFlag;
   private List<String> rpNames;
   private List<VcCluster> vcClusters;
   private StorageRead storage;
   private Map<String, String> attributes;
   /**
    * The per-node attribute maps sit apart from the group-wide attributes map, and nothing here
    * ties their count to instanceNum.
    */
   private List<Map<String, String>> nodeAttributes;

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public List<String> getRoles() {
      return roles;
   }

   public void setRoles(List<String> roles) {
      this.roles = roles;
   }

   public int getInstanceNum() {
      return instanceNum;
   }

   public void setInstanceNum(int instanceNum) {
      this.instanceNum = instanceNum;
   }

   public NodeGroup.InstanceType getInstanceType() {
      return instanceType;
   }

   public void setInstanceType(NodeGroup.InstanceType instanceType) {
      this.instanceType = instanceType;
   }

   public Integer getCpuNum() {
      return cpuNum;
   }

   public void setCpuNum(Integer cpuNum) {
      this.cpuNum = cpuNum;
   }

   public Integer getMemCapacityMB() {
      return memCapacityMB;
   }

   public void setMemCapacityMB(Integer memCapacityMB) {
      this.memCapacityMB = memCapacityMB;
   }

   public Float getSwapRatio() {
      return swapRatio;
   }

   public void setSwapRatio(Float swapRatio) {
      this.swapRatio = swapRatio;
   }

   public String getHaFlag() {
      return haFlag;
   }

   public void setHaFlag(String haFlag) {
      this.haFlag = haFlag;
   }

   public List<String> getRpNames() {
      return rpNames;
   }

   public void setRpNames(List<String> rpNames) {
      this.rpNames = rpNames;
   }

   public List<VcCluster> getVcClusters() {
      return vcClusters;
   }

   public void setVcClusters(List<VcCluster> vcClusters) {
      this.vcClusters = vcClusters;
   }

   public StorageRead getStorage() {
      return storage;
   }

   public void setStorage(StorageRead storage) {
      this.storage = storage;
   }

   public Map<String, String> getAttributes() {
      return attributes;
   }

   public void setAttributes(Map<String, String> attributes) {
      this.attributes = attributes;
   }

   public List<Map<String, String>> getNodeAttributes() {
      return nodeAttributes;
   }

   public void setNodeAttributes(List<Map<String, String>> nodeAttributes) {
      this.nodeAttributes = nodeAttributes;
   }

   /**
    * Roles are held by their enum names, so Compute matches "Compute" and not "compute".
    */
   public boolean hasRole(NodeGroupDeployment.NodeGroupRole role) {
      // A null role list answers false rather than throwing. A role whose name is Compute answers
      // true only if the list holds exactly Compute.
      return roles != null && roles.contains(role.name());
   }
}
