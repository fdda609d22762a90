/*
 * Names one vCenter cluster; NodeGroupCreate keeps a list of these.
 */
package com.vmware.openstack.spectypes;

/**
 * A vCenter cluster that a deployment uses.
 */
public class VcCluster {

   private String name;

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }
}
