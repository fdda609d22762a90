/*
 * Carries a new CPU count and memory size for one node group of one cluster.
 */
package com.vmware.openstack.apitypes;

/**
 * New CPU count and memory for the nodes of one node group.
 */
public class ResourceScale {

   private String clusterName;
   private String nodeGroupName;
   private int cpuNumber;
   /**
    * This is a primitive long, so unset memory reads 0, and its unit is not stated here.
    */
   private long memory;

   /**
    * Declaring the four-argument constructor removes Java's implicit no-argument one. This
    * constructor keeps a way to build an empty instance and fill it through the setters, as bean
    * binding does.
    */
   public ResourceScale() {
   }

   public ResourceScale(String clusterName, String nodeGroupName, int cpuNumber, long memory) {
      this.clusterName = clusterName;
      this.nodeGroupName = nodeGroupName;
      this.cpuNumber = cpuNumber;
      this.memory = memory;
   }

   public String getClusterName() {
      return clusterName;
   }

   public void setClusterName(String clusterName) {
      this.clusterName = clusterName;
   }

   public String getNodeGroupName() {
      return nodeGroupName;
   }

   public void setNodeGroupName(String nodeGroupName) {
      this.nodeGroupName = nodeGroupName;
   }

   public int getCpuNumber() {
      return cpuNumber;
   }

   public void setCpuNumber(int cpuNumber) {
      this.cpuNumber = cpuNumber;
   }

   public long getMemory() {
      return memory;
   }

   public void setMemory(long memory) {
      this.memory = memory;
   }
}
