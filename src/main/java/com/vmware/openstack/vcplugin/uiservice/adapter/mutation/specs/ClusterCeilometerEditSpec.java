package com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs;

/**
 * Convert body to this bean
 */
public class ClusterCeilometerEditSpec {
   /**
    * The cluster is identified by name alone.
    */
   public String clusterName;
}
