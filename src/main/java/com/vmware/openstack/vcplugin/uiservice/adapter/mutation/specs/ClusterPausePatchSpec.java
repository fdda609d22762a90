package com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs;

/**
 * JSON Patch document
 */
public class ClusterPausePatchSpec {
   //pause attr
   public Boolean pause;
   //cluster name
   public String name;
}
