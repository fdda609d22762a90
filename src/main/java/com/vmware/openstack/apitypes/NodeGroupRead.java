/*
 * Reports one node group of a deployed cluster: its name, roles, node count and node list, each
 * stored as set.
 */
package com.vmware.openstack.apitypes;

import java.util.List;

/**
 * One node group of a deployed cluster, with its nodes.
 */
public class NodeGroupRead {

   private String name;
   private List<String> roles;
   /**
    * instanceNum and the size of instances are held separately, and nothing here keeps them equal.
    */
   private int instanceNum;
   private List<NodeRead> instances;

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

   public List<NodeRead> getInstances() {
      return instances;
   }

   public void setInstances(List<NodeRead> instances) {
      this.instances = instances;
   }
}
