/*
 * Fields naming a cluster, a host and an action to apply.
 */
package com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs;

public class ClusterNodePowerSpec {
	public String clusterName;
	public String hostname;
	public String action;
}
