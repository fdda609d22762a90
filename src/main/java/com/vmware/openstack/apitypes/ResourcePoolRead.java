/*
 * Names a resource pool and the vc cluster that holds it, as two text fields.
 */
package com.vmware.openstack.apitypes;

/**
 * A vCenter resource pool that a cluster uses.
 */
public class ResourcePoolRead {

   private String name;
   /**
    * Kept as a name only, with no link to any other object here.
    */
   private String vcClusterName;

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getVcClusterName() {
      return vcClusterName;
   }

   public void setVcClusterName(String vcClusterName) {
      this.vcClusterName = vcClusterName;
   }
}
