/*
 * Holds a node group from the deployment wizard in a bean filled through setters. Its storage
 * field uses this package's StorageRead, which converStorageRead turns into the server-side type.
 * Lists and maps are stored as given, not copied, and nothing here checks the name against
 * CommonUtil.validateNodeGroupName or any count against another.
 */
package com.vmware.openstack.vcplugin.uiservice.model;

import com.vmware.openstack.spectypes.VcCluster;

import java.util.List;
import java.util.Map;

/**
 * A node group as the deployment wizard sends it.
 */
public class NodeGroupCreate {

   private String name;
   private List<String> roles;
   /**
    * The counts and sizes are primitives, so an unset value reads 0.
    */
   private int instanceNum;
   private String instanceType;
   private int cpuNum;
   private int memCapacityMB;
   /**
    * Boxed, so an unset ratio stays null instead of 0.0.
    */
   private Float swapRatio;
   /**
    * Text; nothing here limits its values.
    */
   private String haFlag;
   private List<String> rpNames;
   private List<VcCluster> vcClusters;
   /**
    * The model-package StorageRead, in the same package and not the imported server-side class.
    */
   private StorageRead storage;
   /**
    * Group-wide attributes are in one map; nodeAttributes holds one map per node.
    */
   private Map<String, String> attributes;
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

   public String getInstanceType() {
      return instanceType;
   }

   public void setInstanceType(String instanceType) {
      this.instanceType = instanceType;
   }

   public int getCpuNum() {
      return cpuNum;
   }

   public void setCpuNum(int cpuNum) {
      this.cpuNum = cpuNum;
   }

   public int getMemCapacityMB() {
      return memCapacityMB;
   }

   public void setMemCapacityMB(int memCapacityMB) {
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
}
