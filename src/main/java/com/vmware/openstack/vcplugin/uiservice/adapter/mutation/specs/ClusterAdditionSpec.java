/*
 * Plain holder of public fields for a cluster add request: node groups, datastore names, networks,
 * VcCluster entries, plan data and deployment options. It has no logic of its own.
 */
package com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs;

import com.vmware.openstack.spectypes.VcCluster;
import com.vmware.openstack.vcplugin.uiservice.model.NetworkAdd;
import com.vmware.openstack.vcplugin.uiservice.model.NodeGroupCreate;
import com.vmware.openstack.vcplugin.uiservice.model.NodeReadInfo;

import java.util.List;
import java.util.Map;

public class ClusterAdditionSpec {	
	public String name;
	public List<NodeGroupCreate> nodeGroups;
	public List<String> dsNames;
	public List<NetworkAdd> networkings;
	public List<NodeReadInfo> nodeReadList;
	public List<VcCluster> vcClusters;
	public String rpNames;
	public String sharedDatastorePattern;
	public String localDatastorePattern;
	public String password;
	public String planClusterName;
	public String planGroupName;
	/**
	 * A primitive int, so a missing value reads as 0 rather than null.
	 */
	public int novaInstanceNum;

	/**
	 * Primitive booleans here and below default to false when not set.
	 */
	public boolean specFile;
	public boolean plan;
	public String templateId;
	public String action;
	/**
	 * attributes and nodeAttributes are free-form string maps; the second holds one map per entry.
	 */
	public Map<String,String> attributes;
	public List<Map<String,String>> nodeAttributes;

	public String neutron_backend;
	public String deployment_type;
	public String glance_vcenter_ip;

	public String networkName;
	public String replicationNetworkName;
	public String dataNetworkName;
	public String externalNetworkName;
	public String metadataNetworkName;
	public boolean nova;
	public boolean glance;
	public String novaDatastoreNames;
	public String glanceDatastoreNames;
	public String novaHostName;
}
