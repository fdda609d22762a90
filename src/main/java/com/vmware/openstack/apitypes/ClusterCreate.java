/*
 * Holds a cluster creation spec: node groups, vCenter clusters, a traffic-type-to-network mapping,
 * network definitions and cluster-wide attributes. It also answers queries over that spec. Most
 * lookups scan nodeGroups, stop at the first group holding a role, and read that group's attribute
 * map or its per-node attribute list by index, so the first matching group decides the answer. The
 * IP helpers turn a traffic type into a network name through networkConfig, then find that name in
 * a list the caller supplies. reserveIP and its wrappers consume addresses from the first IP block
 * of that list, so repeated calls hand out successive addresses.
 */
package com.vmware.openstack.apitypes;

import com.vmware.openstack.exception.ClusterConfigException;
import com.vmware.openstack.spectypes.VcCluster;
import com.vmware.openstack.utils.CommonUtil;
import com.vmware.openstack.utils.IpAddressUtil;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

public class ClusterCreate implements Serializable {

   private static final long serialVersionUID = -7460690272330642247L;

   private String name;

   private NodeGroupCreate[] nodeGroups;

   private List<VcCluster> vcClusters;

   /**
    * Maps each traffic type to a list of network names; getNetworkNameByTrafficType only ever uses
    * the first name in the list.
    */
   private Map<NetConfigInfo.NetTrafficType, List<String>> networkConfig;

   private List<NetworkAdd> networkings;

   /**
    * Boxed, so setSpecFile(null) makes isSpecFile return null rather than false.
    */
   private Boolean specFile = false;

   private Map<String, String> attributes; /* Cluster-wide configuration attributes */

   private String templateId;

   public ClusterCreate() {
   }

   /**
    * Shallow copy: the new object shares the same node group array, lists and maps as the source,
    * so a change made through either is seen by both. templateId and specFile are not copied, so
    * they keep their defaults of null and false.
    */
   public ClusterCreate(ClusterCreate cluster) {
      name = cluster.name;
      networkConfig = cluster.networkConfig;
      networkings = cluster.networkings;
      nodeGroups = cluster.nodeGroups;
      vcClusters = cluster.vcClusters;
      attributes = cluster.attributes;

   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getTemplateId() {
      return templateId;
   }

   public void setTemplateId(String templateId) {
      this.templateId = templateId;
   }

   public NodeGroupCreate[] getNodeGroups() {
      return nodeGroups;
   }

   public void setNodeGroups(NodeGroupCreate[] nodeGroups) {
      this.nodeGroups = nodeGroups;
   }

   public Map<NetConfigInfo.NetTrafficType, List<String>> getNetworkConfig() {
      return networkConfig;
   }

   public void setNetworkConfig(Map<NetConfigInfo.NetTrafficType, List<String>> networkConfig) {
      this.networkConfig = networkConfig;
   }

   public List<NetworkAdd> getNetworkings() {
      return networkings;
   }

   public void setNetworkings(List<NetworkAdd> networkings) {
      this.networkings = networkings;
   }

   public List<VcCluster> getVcClusters() {
      return vcClusters;
   }

   public void setVcClusters(List<VcCluster> vcClusters) {
      this.vcClusters = vcClusters;
   }

   public Boolean isSpecFile() {
      return this.specFile;
   }

   public void setSpecFile(Boolean specFile) {
      this.specFile = specFile;
   }


   /**
    * Sums instance counts over every node group; nodeGroups must be non-null. Example: groups of
    * 1, 3 and 2 instances give 6.
    */
   public int totalInstances() {
      int num = 0;
      for (int i = 0; i < nodeGroups.length; i++) {
         num += nodeGroups[i].getInstanceNum();
      }

      return num;
   }

   /**
    * Exact, case-sensitive name match that returns the first match or null; every group scanned
    * before the match must have a non-null name.
    */
   public NodeGroupCreate getNodeGroup(String name) {
      for (NodeGroupCreate nodeGroup : nodeGroups) {
         if (nodeGroup.getName().equals(name)) {
            return nodeGroup;
         }
      }
      return null;
   }

   /**
    * Compares roleName with the raw role strings, so callers pass the enum constant name such as
    * "Controller", not its lowercase ansible name.
    */
   public NodeGroupCreate getNodeGroupByRole(String roleName) {
      for (NodeGroupCreate nodeGroup : nodeGroups) {
         for (String ngr : nodeGroup.getRoles()) {
            if (roleName.equals(ngr)) {
               return nodeGroup;
            }
         }
      }
      return null;
   }

   /**
    * Throws when there are no node groups at all; otherwise it collects every blank or rejected
    * name and reports them together in one exception.
    */
   public void validateNodeGroupNames() {
      if (nodeGroups == null || nodeGroups.length <= 0) {
         throw ClusterConfigException.NODE_GROUP_NOT_EXISTING();
      } else {
         StringBuffer invalidNodeGroupNames = new StringBuffer();
         for (NodeGroupCreate nodeGroup : nodeGroups) {
            if (CommonUtil.isBlank(nodeGroup.getName())
                  || !CommonUtil.validateNodeGroupName(nodeGroup.getName())) {
               invalidNodeGroupNames.append("'").append(nodeGroup.getName()).append("'").append(",");
            }
         }
         if (invalidNodeGroupNames.length() > 0) {
            // Drops the trailing comma, so invalid names g1 and g2 are reported as 'g1','g2'.
            invalidNodeGroupNames.delete(invalidNodeGroupNames.length() - 1,
                  invalidNodeGroupNames.length());
            throw ClusterConfigException
                  .NODE_GROUP_NAME_IS_INVALID(invalidNodeGroupNames.toString());
         }
      }
   }

   public Map<String, String> getAttributes() {
      return attributes;
   }

   public void setAttributes(Map<String, String> attributes) {
      this.attributes = attributes;
   }

   /**
    * Reads only from the first group holding the role, whose attribute map must be non-null;
    * returns null if no group holds the role.
    */
   public String getGroupAttribute(NodeGroupDeployment.NodeGroupRole role, String key) {
      NodeGroupCreate[] nodeGroups = getNodeGroups();
      for (NodeGroupCreate group : nodeGroups) {
         if (group.hasRole(role)) {
            Map<String, String> attrs = group.getAttributes();
            return attrs.get(key);
         }
      }
      return null;
   }

   /**
    * Unlike the getter, writes the value into every group holding the role, directly into each
    * group's own attribute map.
    */
   public void setGroupAttribute(NodeGroupDeployment.NodeGroupRole role, String key, String value) {
      NodeGroupCreate[] nodeGroups = getNodeGroups();
      for (NodeGroupCreate group : nodeGroups) {
         if (group.hasRole(role)) {
            Map<String, String> attrs = group.getAttributes();
            attrs.put(key, value);
         }
      }
   }

   /**
    * Only the first controller group is examined, and all three DVS keys must be non-blank there.
    */
   public boolean checkDvsEnabled() {
      NodeGroupCreate[] nodeGroups = getNodeGroups();
      for (NodeGroupCreate group : nodeGroups) {
         if (group.hasRole(NodeGroupDeployment.NodeGroupRole.Controller)) {
            Map<String, String> attr = group.getAttributes();
            return !CommonUtil.isBlank(attr.get("dvs_default_name"))
                  && !CommonUtil.isBlank(attr.get("dvs_default_interface_name"))
                  && !CommonUtil.isBlank(attr.get("dvs_integration_bridge"));
         }
      }
      return false;
   }

   public boolean checkNSXVEnabled() {
      NodeGroupCreate[] nodeGroups = getNodeGroups();
      for (NodeGroupCreate group : nodeGroups) {
         if (group.hasRole(NodeGroupDeployment.NodeGroupRole.Controller)) {
            Map<String, String> attr = group.getAttributes();
            // Needs a non-blank neutron_backend that equals "nsxv" case-sensitively; the first
            // controller group decides.
            return !CommonUtil.isBlank(attr.get("neutron_backend")) && attr.get("neutron_backend").equals("nsxv");
         }
      }
      return false;
   }

   public boolean checkNSXTEnabled() {
      NodeGroupCreate[] nodeGroups = getNodeGroups();
      for (NodeGroupCreate group : nodeGroups) {
         if (group.hasRole(NodeGroupDeployment.NodeGroupRole.Controller)) {
            Map<String, String> attr = group.getAttributes();
            // Same test as checkNSXVEnabled but against "nsxv3", so a backend of "nsxv" makes this
            // false, and the reverse also holds.
            return !CommonUtil.isBlank(attr.get("neutron_backend")) && attr.get("neutron_backend").equals("nsxv3");
         }
      }
      return false;
   }

   public boolean checkCeilometerEnabled() {
      if (null != attributes) {
         if (attributes.containsKey("ceilometer_enabled")) {
            // parseBoolean returns true only for "true" in any case; any other value gives false.
            return Boolean.parseBoolean(attributes.get("ceilometer_enabled"));
         }
      }
      return false;
   }

   public Pair<String, String> fetchEdgeCluster() {
      // Assumes a group with role "Controller" exists and has attributes. The pair is (edge
      // cluster name, moref), and either part may be null.
      NodeGroupCreate controllerGroup = getNodeGroupByRole(NodeGroupDeployment.NodeGroupRole.Controller.name());
      return Pair.of(controllerGroup.getAttributes().get("nsxv_edge_cluster_name"), controllerGroup.getAttributes().get("nsxv_edge_cluster_moref"));
   }

   /**
    * Adds one (cluster_name, cluster_moid) pair for each compute node attribute map. The set drops
    * duplicate pairs, so two nodes on the same cluster give one entry.
    */
   public Set<Pair<String, String>> fetchNovaClusters() {
      Set<Pair<String, String>> novaClusters = new HashSet<>();
      NodeGroupCreate computeGroup = getNodeGroupByRole(NodeGroupDeployment.NodeGroupRole.Compute.name());
      for (Map<String, String> attrs: computeGroup.getNodeAttributes()) {
         novaClusters.add(Pair.of(attrs.get("cluster_name"), attrs.get("cluster_moid")));
      }
      return novaClusters;
   }

   public String getNovaCluster(int idx) {
      NodeGroupCreate[] nodeGroups = getNodeGroups();
      for (NodeGroupCreate group : nodeGroups) {
         for (String ngr : group.getRoles()) {
            // valueOf needs each role string to be an exact NodeGroupRole constant name and throws
            // otherwise. The idx-th node attributes of the first compute group are read.
            if (NodeGroupDeployment.NodeGroupRole.Compute == NodeGroupDeployment.NodeGroupRole.valueOf(ngr)) {
               Map<String, String> attrs = group.getNodeAttributes().get(idx);
               return attrs.get("cluster_moid");
            }
         }
      }
      return null;
   }

   /**
    * idx indexes the per-node attribute list of the first compute group and must be in range.
    */
   public String getNovaDatastoreRegex(int idx) {
      NodeGroupCreate[] nodeGroups = getNodeGroups();
      for (NodeGroupCreate group : nodeGroups) {
         if (group.hasRole(NodeGroupDeployment.NodeGroupRole.Compute)) {
            Map<String, String> attrs = group.getNodeAttributes().get(idx);
            return attrs.get("datastore_regex");
         }
      }
      return null;
   }

   public String getNovaVC(int idx) {
      NodeGroupCreate[] nodeGroups = getNodeGroups();
      for (NodeGroupCreate group : nodeGroups) {
         if (group.hasRole(NodeGroupDeployment.NodeGroupRole.Compute)) {
            List<Map<String, String>> nodeAttrs = group.getNodeAttributes();
            // A null or empty node attribute list, or a null entry at idx, leads to null instead
            // of a lookup.
            if (nodeAttrs != null && !nodeAttrs.isEmpty()) {
               Map<String, String> attrs = nodeAttrs.get(idx);
               if (null != attrs) {
                  return attrs.get("vcenter_ip");
               }
            }
         }
      }
      return null;
   }

   /**
    * Defaults to true: no compute group, no node attributes, or an entry with neither
    * is_management_vc nor vcenter_ip all count as the management VC. An explicit flag wins; a
    * vcenter_ip without the flag means a separate VC, so the result is false.
    */
   public boolean checkNovaIsManagementVC(int idx) {
      NodeGroupCreate[] nodeGroups = getNodeGroups();
      for (NodeGroupCreate group : nodeGroups) {
         if (group.hasRole(NodeGroupDeployment.NodeGroupRole.Compute)) {
            List<Map<String, String>> nodeAttrs = group.getNodeAttributes();
            if (nodeAttrs != null && !nodeAttrs.isEmpty()) {
               Map<String, String> attrs = nodeAttrs.get(idx);
               if (null != attrs) {
                  String isManagementVc = attrs.get("is_management_vc");
                  if (null != isManagementVc) {
                     return Boolean.parseBoolean(attrs.get("is_management_vc"));
                  } else if (null != attrs.get("vcenter_ip")) {
                     return false;
                  }
               }
            }
         }
      }
      return true;
   }

   /**
    * Returns the size of the node attribute list of the first compute group whose list is
    * non-empty, or 0 if there is none.
    */
   public int retrieveNoOfNovaClusters() {
      NodeGroupCreate[] nodeGroups = getNodeGroups();
      for (NodeGroupCreate group : nodeGroups) {
         if (group.hasRole(NodeGroupDeployment.NodeGroupRole.Compute)) {
            List<Map<String, String>> nodeAttrs = group.getNodeAttributes();
            if (nodeAttrs != null && !nodeAttrs.isEmpty()) {
               return nodeAttrs.size();
            }
         }
      }
      return 0;
   }

   /**
    * Returns the first network name mapped to the type. networkConfig must be non-null, and an
    * empty list for the type throws.
    */
   public String getNetworkNameByTrafficType(NetConfigInfo.NetTrafficType type) {
      if (null != getNetworkConfig().get(type)) {
         return getNetworkConfig().get(type).get(0);
      }
      return null;
   }

   public String reserveIP(List<NetworkAdd> providedNetworks, NetConfigInfo.NetTrafficType networkType) {
      if (providedNetworks != null) {
         String networkName = getNetworkNameByTrafficType(networkType);
         for (NetworkAdd network : providedNetworks) {
            if (network.getName().equals(networkName) && !network.getIsDhcp()
                  && !network.getIpBlocks().isEmpty()) {
               IpBlock ipBlock = network.getIpBlocks().get(0);
               String internalVIP = ipBlock.getBeginIp();
               if (internalVIP.equals(ipBlock.getEndIp())) {
                  network.getIpBlocks().remove(0);
               } else {
                  ipBlock.setBeginIp(
                        IpAddressUtil.getAddressFromLong(
                              IpAddressUtil.getAddressAsLong(internalVIP) + 1)
                              .getHostAddress());
               }
               return internalVIP;
            }
         }
      }
      return null;
   }

   /**
    * Same lookup as reserveIP but leaves the block unchanged, so it shows the address that
    * reserveIP would hand out next.
    */
   public String fetchFirstFreeIP(List<NetworkAdd> providedNetworks, NetConfigInfo.NetTrafficType networkType) {
      if (providedNetworks != null) {
         String networkName = getNetworkNameByTrafficType(networkType);
         for (NetworkAdd network : providedNetworks) {
            if (network.getName().equals(networkName) && !network.getIsDhcp()
                  && !network.getIpBlocks().isEmpty()) {
               IpBlock ipBlock = network.getIpBlocks().get(0);
               return ipBlock.getBeginIp();
            }
         }
      }
      return null;
   }

   public String reserveInternalVIP(List<NetworkAdd> providedNetworks) {
      return reserveIP(providedNetworks, NetConfigInfo.NetTrafficType.MGT_NETWORK);
   }

   public String reserveIPForMetaService(List<NetworkAdd> providedNetworks) {
      String ip1 = reserveIP(providedNetworks, NetConfigInfo.NetTrafficType.METADATA_NETWORK);
      String ip2 = reserveIP(providedNetworks, NetConfigInfo.NetTrafficType.METADATA_NETWORK);
      if (ip1 != null && ip2 != null) {
         String metadataNetworkName = getNetworkNameByTrafficType(NetConfigInfo.NetTrafficType.METADATA_NETWORK);
         String mgtNetworkName = getNetworkNameByTrafficType(NetConfigInfo.NetTrafficType.MGT_NETWORK);
         // When metadata traffic has its own network, its entries are removed from this spec's
         // networkings rather than from providedNetworks, and networkings must be non-null here.
         if (!metadataNetworkName.equals(mgtNetworkName)) {
            Iterator<NetworkAdd> iter = getNetworkings().iterator();
            while (iter.hasNext()) {
               NetworkAdd nw = iter.next();
               if (nw.getName().equals(metadataNetworkName)) {
                  iter.remove();
               }
            }
         }
         return ip1 + "," + ip2;
      }
      return null;
   }

   /**
    * Matches by name only, so, unlike reserveIP, DHCP networks count here; the first match wins.
    */
   private String findNetMaskByTrafficType(List<NetworkAdd> providedNetworks, NetConfigInfo.NetTrafficType networkType) {
      if (providedNetworks != null) {
         String networkName = getNetworkNameByTrafficType(networkType);
         for (NetworkAdd network : providedNetworks) {
            if (network.getName().equals(networkName)) {
               return network.getNetmask();
            }
         }
      }
      return null;
   }

   /**
    * Returns the gateway of the first provided network named for metadata traffic, or null.
    */
   public String findMetaDataNetDefaultGateway(List<NetworkAdd> providedNetworks) {
      if (providedNetworks != null) {
         String networkName = getNetworkNameByTrafficType(NetConfigInfo.NetTrafficType.METADATA_NETWORK);
         for (NetworkAdd network : providedNetworks) {
            if (network.getName().equals(networkName)) {
               return network.getGateway();
            }
         }
      }
      return null;
   }

   public String findMgmtNetDefaultGateway(List<NetworkAdd> providedNetworks) {
      if (providedNetworks != null) {
         String networkName = getNetworkNameByTrafficType(NetConfigInfo.NetTrafficType.MGT_NETWORK);
         for (NetworkAdd network : providedNetworks) {
            if (network.getName().equals(networkName)) {
               return network.getGateway();
            }
         }
      }
      return null;
   }

   public String findMgmtNetMask(List<NetworkAdd> providedNetworks) {
      return findNetMaskByTrafficType(providedNetworks, NetConfigInfo.NetTrafficType.MGT_NETWORK);
   }

   public String findMetaDataNetMask(List<NetworkAdd> providedNetworks) {
      return findNetMaskByTrafficType(providedNetworks, NetConfigInfo.NetTrafficType.METADATA_NETWORK);
   }

   public String findExternalNetMask(List<NetworkAdd> providedNetworks) {
      return findNetMaskByTrafficType(providedNetworks, NetConfigInfo.NetTrafficType.EXTERNAL_NETWORK);
   }

   /**
    * Returns the port group of the first provided network whose name matches the traffic type's
    * network, or null.
    */
   private String findNetworkPortGroupByTrafficType(List<NetworkAdd> providedNetworks, NetConfigInfo.NetTrafficType networkType) {
      if (providedNetworks != null) {
         String networkName = getNetworkNameByTrafficType(networkType);
         for (NetworkAdd network : providedNetworks) {
            if (network.getName().equals(networkName)) {
               return network.getPortGroup();
            }
         }
      }
      return null;
   }

   public String findMgmtNetworkPortGroup(List<NetworkAdd> providedNetworks) {
      return findNetworkPortGroupByTrafficType(providedNetworks, NetConfigInfo.NetTrafficType.MGT_NETWORK);
   }

   public String findMetaDataNetworkPortGroup(List<NetworkAdd> providedNetworks) {
      return findNetworkPortGroupByTrafficType(providedNetworks, NetConfigInfo.NetTrafficType.METADATA_NETWORK);
   }

   /**
    * Settings match only when both lists are non-null, have equal size and their first entries
    * share a name; later entries are never compared.
    */
   public boolean compareVcClustersSettings(ClusterCreate oldSpec) {
      List<VcCluster> oldVcClusters = oldSpec.getVcClusters();
      List<VcCluster> newVcClusters = this.getVcClusters();
      if (null != oldVcClusters && null != newVcClusters) {
         if (oldVcClusters.size() != newVcClusters.size()) {
            return false;
         }
         VcCluster oldVcCluster = oldVcClusters.get(0);
         VcCluster newVcCluster = newVcClusters.get(0);
         return newVcCluster.getName().equals(oldVcCluster.getName());
      }
      return false;
   }

   /**
    * Returns the largest per-group CPU count, or 0 with no groups. Example: 2, 8 and 4 give 8.
    */
   public int calcMaxCpuNum() {
      int maxCpuNum = 0;
      for (NodeGroupCreate ng : this.getNodeGroups()) {
         if (maxCpuNum < ng.getCpuNum()) {
            maxCpuNum = ng.getCpuNum();
         }
      }
      return maxCpuNum;
   }

   /**
    * Skips groups by name, not by role: a group named "compute" in any case is excluded, while a
    * compute-role group with another name is counted.
    */
   public int calcMaxNodeNumByGroupExceptCompute() {
      int maxNodeNum = 0;
      for (NodeGroupCreate ng : this.getNodeGroups()) {
         if (maxNodeNum < ng.getInstanceNum()
               && !ng.getName().equalsIgnoreCase(NodeGroupDeployment.NodeGroupRole.Compute.name())) {
            maxNodeNum = ng.getInstanceNum();
         }
      }
      return maxNodeNum;
   }

   public ClusterDeployment.DeploymentType fetchDeploymentType() {
      if(attributes != null && attributes.containsKey("deployment_type")) {
         // An unrecognised deployment_type gives null here, not the LARGE default.
         return ClusterDeployment.DeploymentType.fromAnsibleString(attributes.get("deployment_type"));
      }
      //if deployment type is not set by user, default value is Large
      return ClusterDeployment.DeploymentType.LARGE;
   }

   /**
    * True if any compute node has a vcenter_ip exactly equal to vcHostname; blank values never
    * match.
    */
   public boolean hasNovaClustersByVC(String vcHostname) {
      NodeGroupCreate group = getNodeGroupByRole(NodeGroupDeployment.NodeGroupRole.Compute.name());
      if (null != group) {
         List<Map<String, String>> nodeAttrs = group.getNodeAttributes();
         if (nodeAttrs != null && !nodeAttrs.isEmpty()) {
            for (Map<String, String> attrs : nodeAttrs) {
               String existVcHostname = attrs.get("vcenter_ip");
               if (!CommonUtil.isBlank(existVcHostname) && existVcHostname.equals(vcHostname)) {
                  return true;
               }
            }

         }
      }
      return false;
   }
}
