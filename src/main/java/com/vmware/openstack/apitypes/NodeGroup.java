/*
 * Holds only the InstanceType enum, which NodeGroupCreate uses for its instanceType field.
 */
package com.vmware.openstack.apitypes;

/**
 * Node group definitions shared by the create and read types.
 */
public class NodeGroup {

   /**
    * The size class of the virtual machines of a node group; the UI sends the enum name.
    */
   public enum InstanceType {
      SMALL, MEDIUM, LARGE, EXTRA_LARGE
   }
}
