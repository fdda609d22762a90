/*
 * Public-field holder for a cluster plan: name, type, several network names, password, attributes,
 * node groups, VcCluster entries, datastore names and patterns, networking specs, resource pool
 * names and a template id.
 */
package com.vmware.openstack.vcplugin.uiservice.model;

import com.vmware.openstack.spectypes.VcCluster;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.NetworkSpec;

import java.util.List;
import java.util.Map;

public class ClusterPlanNodes {

   public String name;

   public String type;

   public String networkName;
   public String replicationNetworkName;
   public String dataNetworkName;
   public String externalNetworkName;
   public String password;
   public Map<String, String> attributes;

   public List<NodeGroupCreate> nodeGroups;
   public List<VcCluster> vcClusters;
   public List<String> dsNames;
   public String localDatastorePattern;
   public List<NetworkSpec> networkings;
   public String rpNames;
   public String sharedDatastorePattern;
   /**
    * specFile and plan are primitives, so they are false unless they are set.
    */
   public boolean specFile;
   public boolean plan;
   public String templateId;
}
