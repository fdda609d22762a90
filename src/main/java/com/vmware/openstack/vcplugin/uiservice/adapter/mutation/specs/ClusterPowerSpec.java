/*
 * Fields naming a cluster and the action to apply to it.
 */
package com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs;

public class ClusterPowerSpec {
   public String name;
   public String action;
}
