/*
 * Translates UI mutation specs into calls on the cluster REST client and wraps each outcome in an
 * OperationResult. The add entry point branches on the spec's plan flag and action string. Plan
 * reviews build a ClusterCreate through specPlanClusterCreate and turn the returned NodeRead
 * arrays into NodeReadInfo for the UI. Create and retry build one through spec2ClusterCreate,
 * which also stores the reviewed plan as JSON in the cluster attributes. Node data goes both ways:
 * out as NodeReadInfo with IP configs keyed by traffic-type name, and back as NodeRead with those
 * keys restored to NetTrafficType. The only state kept between calls is the injected REST client
 * and the static logger.
 */
package com.vmware.openstack.vcplugin.uiservice.adapter.mutation;

import com.vmware.openstack.apitypes.ClusterCreate;
import com.vmware.openstack.apitypes.IpConfigInfo;
import com.vmware.openstack.apitypes.NetConfigInfo.NetTrafficType;
import com.vmware.openstack.apitypes.NetworkAdd;
import com.vmware.openstack.apitypes.NodeGroup;
import com.vmware.openstack.apitypes.NodeRead;
import com.vmware.openstack.apitypes.ResourceScale;
import com.vmware.openstack.apitypes.VcInfo;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.ClusterAdditionSpec;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.ClusterCeilometerEditSpec;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.ClusterNodePowerSpec;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.ClusterPausePatchSpec;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.ClusterPowerSpec;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.ClusterRemoveGlanceDatastoreSpec;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.ClusterRemoveNovaDatastoreSpec;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.ClusterRemoveNovaNodeSpec;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.ClusterScaleSpec;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.PasswordSpec;
import com.vmware.openstack.vcplugin.uiservice.exception.OpenstackServiceException;
import com.vmware.openstack.vcplugin.uiservice.model.IpConfigInfoData;
import com.vmware.openstack.vcplugin.uiservice.model.LdapValidatorInfo;
import com.vmware.openstack.vcplugin.uiservice.model.NodeGroupCreate;
import com.vmware.openstack.vcplugin.uiservice.model.NodeReadInfo;
import com.vmware.openstack.vcplugin.uiservice.model.OperationResult;
import com.vmware.openstack.vcplugin.uiservice.rest.ClusterRestClient;
import com.vmware.openstack.vcplugin.uiservice.rest.Constants;
import com.vmware.openstack.vcplugin.uiservice.rest.RestException;
import com.vmware.openstack.vcplugin.uiservice.util.LdapMultiDomainStoreUtil;
import com.vmware.openstack.vcplugin.uiservice.util.OpenstackUtil;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class ClusterMutationProvider {
   /**
    * Set once by the constructor; every REST operation in this class goes through it, so instances
    * keep no other per-call state.
    */
   private final ClusterRestClient _restClient;

   private static final Log _logger = LogFactory
         .getLog(ClusterMutationProvider.class);

   public ClusterMutationProvider(ClusterRestClient restClient) {
      _restClient = restClient;
   }

   /**
    * Dispatches on spec.plan and then spec.action. Review actions put a List<NodeReadInfo> into
    * result.result, and the other known actions put true there once their REST calls return. An
    * unrecognised action makes no REST call and leaves result.result unassigned. Exceptions from
    * the client or the spec builders reach the caller unchanged.
    */
   public OperationResult add(ClusterAdditionSpec spec) throws Exception {
      OperationResult result = new OperationResult();
      if (spec.plan) {
         if (spec.action.equals("review")) {
            //review
            ClusterCreate cluster = specPlanClusterCreate(spec);
            // The review cluster carries only deployment_type in its attributes, with no plan,
            // because this call is what produces the proposed node layout.
            NodeRead[] list = _restClient.getAllPlanProposedConfiguration(cluster,false);
            result.result = transforNodeReadToNodeReadInfo(list);
         } else if (spec.action.equals("reviewNovaVM")) {
            //reviewNovaVM
            NodeRead[] list = _restClient.getAllPlanProposedNovaClusterVmConfiguration(spec.novaInstanceNum, spec.planClusterName, spec.planGroupName,false);
            result.result = transforNodeReadToNodeReadInfo(list);
         }
      } else {
         if (spec.action.equals("create")) {
	         //create
	         ClusterCreate cluster = spec2ClusterCreate(spec);
	         _restClient.create(cluster);
	         // Runs only after create returns without throwing; it writes empty content to the
	         // multi_ldap_domains store.
	         LdapMultiDomainStoreUtil.saveContentToStore("multi_ldap_domains", "", false);
	         result.result = true;
	      } else if (spec.action.equals("addNovaCluster")) {
	    	//addNovaCluster
	     		_restClient.addNovaClusters(fetchAddNovaClusterList(spec),
	     				spec.planClusterName, spec.planGroupName,false);
	     		
	         	// Reached only if addNovaClusters returns normally. The node-attribute list passed
	         	// to it has had the reviewed plan added to its first map by
	         	// fetchAddNovaClusterList.
	         	result.result = true;
	      } else if (spec.action.equals("addController")) {
	         //addController
	         _restClient.addController(fetchAddNovaClusterList(spec), spec.planClusterName, spec.planGroupName,false);
	         // addController uses the same list builder, so its first node-attribute map also
	         // carries a "plan" entry.
	         result.result = true;
	      } else if (spec.action.equals("addDataStoreForNovaGlance")) {
	    	 //addDataStoreForNovaGlance
	    	  _restClient.addDatastoresForNovaGlance(getDatastoresForNovaGlanceMap(spec), spec.planClusterName, false);
	    	  // getDatastoresForNovaGlanceMap wraps either a Compute or a Controller role,
	    	  // depending on the spec flags, in a single "roles" payload.
	    	  result.result = true;
	      } else if (spec.action.equals("retry")) {
	  		 //retry: validate the deployment spec, then redeploy
	  		 ClusterCreate cluster = spec2ClusterCreate(spec);
	  		 // The deployment spec is checked first and the edit call follows it. If
	  		 // validateDeploymentSpec throws, editClusterDeploymentProcess is never reached.
	  		 Map map = new HashMap();
	 		 map.put("type", "deployment");
			 map.put("deployment_spec", cluster);
			 _restClient.validateDeploymentSpec(map);
	  		 _restClient.editClusterDeploymentProcess(cluster);
	  		 result.result = true;
	      }
     }
      return result;
   }

   /**
    * Returns spec.nodeAttributes itself and changes its first map in place, so the caller sees the
    * added "plan" key. It returns null for any other action or when nodeAttributes is null. Only
    * the first map gets a plan. For example, two attribute maps and three reviewed nodes give map
    * 0 a plan holding the JSON of node 0, and map 1 is left untouched.
    */
   private List<Map<String, String>> fetchAddNovaClusterList(ClusterAdditionSpec spec) {
	   List<Map<String, String>> list = null;
	   if (spec.action.equals("addNovaCluster")|| spec.action.equals("addController")) {
		   list = spec.nodeAttributes;
		   if (list != null && list.size() > 0) {
			   Map<String,String> map = list.get(0);
			   if (map != null && spec.nodeReadList != null) {
				   ObjectMapper objectMapper = new ObjectMapper();
				   NodeRead[] nodelist = transforNodeReadInfoToNodeRead(spec.nodeReadList);				   
				   try {
					   // An empty nodeReadList converts to a zero-length array, so plan is set to
					   // null instead of indexing element 0.
					   if (nodelist.length > 0) {
						   map.put("plan", objectMapper.writeValueAsString(nodelist[0]));
					   } else {
						   map.put("plan", null);
					   }
				   } catch (JsonGenerationException e) {
					   e.printStackTrace();
					   map.put("plan", null);
				   } catch (JsonMappingException e) {
					   e.printStackTrace();
					   map.put("plan", null);
				   } catch (IOException e) {
					   e.printStackTrace();
					   map.put("plan", null);
				   }
			   } else {
				   map.put("plan", null);
			   }
		   } 
	   }
	   return list;
   }
   
   /**
    * Builds {"roles":[role]}. With nova set, the role is Compute with one node whose attributes
    * hold datastore_regex and hostname. Otherwise, with glance set, the role is Controller with
    * the attributes placed directly on it. nova wins if both flags are true, and if neither is
    * true "roles" is an empty list.
    */
   private Map<String,List<Map<String,Object>>> getDatastoresForNovaGlanceMap(ClusterAdditionSpec spec) {
	   Map<String, List<Map<String, Object>>> map = new HashMap<String, List<Map<String, Object>>>();
	   List<Map<String, Object>> rolelist = new ArrayList<Map<String, Object>>();
		
	   if (spec.nova) {
		   Map<String, String> attributesMap = new HashMap<String, String>();
		   attributesMap.put("datastore_regex", spec.novaDatastoreNames);
		   attributesMap.put("hostname", spec.novaHostName);		   
		   Map<String, Map<String, String>> nodeMap = new HashMap<String, Map<String, String>>();
		   nodeMap.put("attributes", attributesMap);

		   List<Map<String, Map<String, String>>> list = new ArrayList<Map<String, Map<String, String>>>();
		   list.add(nodeMap);		

		   Map<String, Object> rolemap = new HashMap<String, Object>();		
		   rolemap.put("role_names", new String[] { "Compute" });
		   rolemap.put("nodes", list);
		   rolelist.add(rolemap);
	   } else if (spec.glance) {
		   Map<String, String> attributesMap = new HashMap<String, String>();
		   
			// The string comparisons are null-safe. Only an nsxv3 backend that has a glance
			// vCenter IP sends the datastores as replication datastores bound to that vCenter;
			// every other case uses plain glance_datastores.
			if (spec.neutron_backend != null && spec.neutron_backend.equals("nsxv3")
					&& spec.glance_vcenter_ip != null) {
				attributesMap.put("vcenter_glance_ip", spec.glance_vcenter_ip);
				attributesMap.put("glance_replication_datastores", spec.glanceDatastoreNames);
			} else {
				attributesMap.put("glance_datastores", spec.glanceDatastoreNames);
			}
			
		   Map<String, Object> rolemap = new HashMap<String, Object>();		
		   rolemap.put("role_names", new String[] { "Controller" });
		   rolemap.put("attributes", attributesMap);
		   rolelist.add(rolemap);
		   
	   }
	   map.put("roles", rolelist);   
	   return map;
   }
   
   /**
    * Copies each NodeRead field by field into a new NodeReadInfo; a null array gives an empty
    * list. Each flat IP field comes from getIpValueByType, so a traffic type with no entries shows
    * Constants.DEFAULT_NULL_IP instead of null.
    */
   public static List<NodeReadInfo> transforNodeReadToNodeReadInfo(NodeRead[] list) {
	   List<NodeReadInfo> li = new ArrayList<NodeReadInfo>();
		if (list != null) {
			for (int i =0;i<list.length;i++) {
				NodeReadInfo nri = new NodeReadInfo();
				nri.action= list[i].getAction();
				nri.actionFailed = list[i].isActionFailed();
				nri.attributes=list[i].getAttributes();
				nri.cpuNumber = list[i].getCpuNumber();
				nri.errMessage = list[i].getErrMessage();
				nri.hostName = list[i].getHostName();
				nri.memory = list[i].getMemory();
				nri.moId = list[i].getMoId();
				nri.name = list[i].getName();
				nri.rack=list[i].getRack();
				nri.roles=list[i].getRoles();
				nri.status=list[i].getStatus();
				nri.targetSystemDs = list[i].getTargetSystemDs();
				nri.version = list[i].getVersion();
				nri.volumes = list[i].getVolumes();
				// IP configs are regrouped under the enum constant names as strings, which is the
				// key form that resetIpconfig expects on the way back.
				nri.ipConfigs = fatchIpConfigInfoDataMap(list[i].getIpConfigs());
				nri.externalIp =getIpValueByType(NetTrafficType.EXTERNAL_NETWORK, list[i]);
				nri.replicationIp= getIpValueByType(NetTrafficType.REPL_NETWORK, list[i]);
				nri.mgtIp=getIpValueByType(NetTrafficType.MGT_NETWORK, list[i]);
				nri.dataIp= getIpValueByType(NetTrafficType.DATA_NETWORK, list[i]);
				li.add(nri);
			}
		}
		return li;
   }
   
   /**
    * Copies only the first IpConfigInfo stored under type. The traffic type string is taken from
    * the caller's value argument, not from the enum, so the two must be passed consistently.
    */
   public static IpConfigInfoData getNewIpConfigInfoData( Map<NetTrafficType, List<IpConfigInfo>> map,   NetTrafficType type, String value)
   {
	   IpConfigInfoData data = new IpConfigInfoData();
	   data.ipAddress = map.get(type).get(0).getIpAddress();
	   data.networkName = map.get(type).get(0).getNetworkName();
	   data.portGroupName = map.get(type).get(0).getPortGroupName();
	   data.trafficType = value;
	   return data;
   }
   /**
    * Handles four traffic types, each present one becoming a one-element list under its name; any
    * other key in the map, such as METADATA_NETWORK, is dropped. For example, {MGT_NETWORK: [a,
    * b]} becomes {"MGT_NETWORK": [data for a]}.
    */
   public static Map<String, List<IpConfigInfoData>> fatchIpConfigInfoDataMap( Map<NetTrafficType, List<IpConfigInfo>> map) {
	   Map<String, List<IpConfigInfoData>> nmap = new HashMap<String, List<IpConfigInfoData>>();
	   if (map.containsKey(NetTrafficType.DATA_NETWORK)) {
		   List<IpConfigInfoData> list = new ArrayList<IpConfigInfoData>();
		   list.add(getNewIpConfigInfoData(map,NetTrafficType.DATA_NETWORK,"DATA_NETWORK"));
		   nmap.put("DATA_NETWORK", list);
	   }
	   
	   if (map.containsKey(NetTrafficType.EXTERNAL_NETWORK)) {
		   List<IpConfigInfoData> list = new ArrayList<IpConfigInfoData>();
		   list.add(getNewIpConfigInfoData(map,NetTrafficType.EXTERNAL_NETWORK,"EXTERNAL_NETWORK"));
		   nmap.put("EXTERNAL_NETWORK", list);
	   }
	   
	   if (map.containsKey(NetTrafficType.REPL_NETWORK)) {
		   List<IpConfigInfoData> list = new ArrayList<IpConfigInfoData>();
		   list.add(getNewIpConfigInfoData(map,NetTrafficType.REPL_NETWORK,"REPL_NETWORK"));
		   nmap.put("REPL_NETWORK", list);
	   }
	   
	   if (map.containsKey(NetTrafficType.MGT_NETWORK)) {
		   List<IpConfigInfoData> list = new ArrayList<IpConfigInfoData>();
		   list.add(getNewIpConfigInfoData(map,NetTrafficType.MGT_NETWORK,"MGT_NETWORK"));
		   nmap.put("MGT_NETWORK", list);
	   }
	   return nmap;
   }
   
   
   /**
    * Reverses transforNodeReadToNodeReadInfo. A null list gives an empty array, and otherwise the
    * array is sized to the list so every index is filled. IP configs make a JSON round trip: the
    * string-keyed map is written out, then read back as an untyped Map whose list elements Jackson
    * produces as LinkedHashMaps, and resetIpconfig rebuilds typed IpConfigInfo from them. If that
    * round trip fails, the stack trace is printed, the node gets no setIpConfigs call, and the
    * remaining fields are still copied.
    */
   private NodeRead[] transforNodeReadInfoToNodeRead(List<NodeReadInfo> list) {
	   NodeRead[] li = new NodeRead[0];
		if (list != null) {
			li = new NodeRead[list.size()];
			for (int i =0;i<list.size();i++) {
				NodeRead node = new NodeRead();
				node.setAction(list.get(i).action);
				node.setActionFailed(list.get(i).actionFailed);
				node.setAttributes(list.get(i).attributes);
				node.setCpuNumber(list.get(i).cpuNumber);
				node.setErrMessage(list.get(i).errMessage);
				node.setHostName(list.get(i).hostName);
				ObjectMapper objectMapper = new ObjectMapper();
		        String ipConfigsJson = "";
		        try {
		        	ipConfigsJson = objectMapper.writeValueAsString(list.get(i).ipConfigs);
		        	objectMapper = new ObjectMapper();
		        	// Reading into Map.class gives JSON objects as LinkedHashMap, which matches
		        	// the Map<String, List<LinkedHashMap>> parameter of resetIpconfig through an
		        	// unchecked conversion.
		        	Map map = objectMapper.readValue(ipConfigsJson, Map.class);
		        	node.setIpConfigs(resetIpconfig(map));
		        } catch (JsonGenerationException e) {
		        	e.printStackTrace();
		        } catch (JsonMappingException e) {
		        	e.printStackTrace();
		        } catch (IOException e) {
		        	e.printStackTrace();
		        }				
				
				node.setMemory(list.get(i).memory);
				node.setMoId(list.get(i).moId);
				node.setName(list.get(i).name);				
				node.setRack(list.get(i).rack);
				node.setRoles(list.get(i).roles);
				node.setStatus(list.get(i).status);
				node.setTargetSystemDs(list.get(i).targetSystemDs);
				node.setVersion(list.get(i).version);
				node.setVolumes(list.get(i).volumes);
				li[i] = node;
			}
		}
		
		return li;
	   
   }
   
   
   /**
    * The keys ipAddress, networkName and portGroupName are the field names of IpConfigInfoData as
    * Jackson wrote them. Only the first entry is used, and the traffic type is set from the enum
    * argument rather than from the trafficType string stored in the map.
    */
   private IpConfigInfo getNewIpConfigInfo( Map<String, List<LinkedHashMap>> map,  NetTrafficType type,String value)
   {
	   IpConfigInfo data = new IpConfigInfo();
	   data.setIpAddress((String)map.get(value).get(0).get("ipAddress"));
	   data.setNetworkName((String)map.get(value).get(0).get("networkName"));
	   data.setPortGroupName((String)map.get(value).get(0).get("portGroupName"));
	   data.setTrafficType(type);
	   return data;
   }
   
   /**
    * The inverse of fatchIpConfigInfoDataMap. Each of the four names with a non-null value becomes
    * one typed entry, and any other key is ignored.
    */
   private  Map<NetTrafficType, List<IpConfigInfo>> resetIpconfig(Map<String,List<LinkedHashMap>> map) {
	   Map<NetTrafficType, List<IpConfigInfo>> nmap = new HashMap<NetTrafficType, List<IpConfigInfo>>();
	   if (map.get("DATA_NETWORK")!=null) {
		   List<IpConfigInfo> list = new ArrayList<IpConfigInfo>();
		   list.add(getNewIpConfigInfo(map,NetTrafficType.DATA_NETWORK,"DATA_NETWORK"));
		   nmap.put(NetTrafficType.DATA_NETWORK, list);
	   }
	   
	   if (map.get("EXTERNAL_NETWORK")!=null) {
		   List<IpConfigInfo> list = new ArrayList<IpConfigInfo>();
		   list.add(getNewIpConfigInfo(map,NetTrafficType.EXTERNAL_NETWORK,"EXTERNAL_NETWORK"));
		   nmap.put(NetTrafficType.EXTERNAL_NETWORK, list);
	   }
	   
	   if (map.get("REPL_NETWORK")!=null) {
		   List<IpConfigInfo> list = new ArrayList<IpConfigInfo>();
		   list.add(getNewIpConfigInfo(map,NetTrafficType.REPL_NETWORK,"REPL_NETWORK"));
		   nmap.put(NetTrafficType.REPL_NETWORK, list);
	   }
	   
	   if (map.get("MGT_NETWORK")!=null) {
		   List<IpConfigInfo> list = new ArrayList<IpConfigInfo>();
		   list.add(getNewIpConfigInfo(map,NetTrafficType.MGT_NETWORK,"MGT_NETWORK"));
		   nmap.put(NetTrafficType.MGT_NETWORK, list);
	   }
	   return nmap;
   }
   
   /**
    * Returns the first address of the requested traffic type. Constants.DEFAULT_NULL_IP is
    * returned when the node has no IP config map, lacks the type, or has an empty list for it. For
    * example, EXTERNAL_NETWORK holding [x, y] yields x's address.
    */
   public static String getIpValueByType(NetTrafficType type, NodeRead node) {
	   String ip = Constants.DEFAULT_NULL_IP;
	   Map<NetTrafficType, List<IpConfigInfo>> map = node.getIpConfigs();
	   if (map != null && map.containsKey(type))
	   {
		   List<IpConfigInfo> list = map.get(type);
		   if (list != null && list.size() > 0)
			   ip = list.get(0).getIpAddress();
	   }
	   return ip;
   }

   /**
    * Only start, stop and retry add an "action" entry; any other action string sends an empty map
    * to actionOps. The spec is echoed back as the result.
    */
   public OperationResult apply(URI uri, ClusterPowerSpec spec)
         throws Exception {
      OperationResult result = new OperationResult();
      Map<String, String> map = new HashMap<String, String>();
      if (spec.action.equals("start")) {
         map.put("action", "start");
      } else if (spec.action.equals("stop")) {
         map.put("action", "stop");
      } else if (spec.action.equals("retry")) {
         map.put("action", "retry");
      }
      _restClient.actionOps(spec.name, map);
      result.result = spec;
      return result;
   }
   
   /**
    * Triggers the ceilometer configuration for the named cluster; result.result is left
    * unassigned.
    */
   public OperationResult apply(URI uri, ClusterCeilometerEditSpec spec)
	         throws Exception {
	      OperationResult result = new OperationResult();
	      
	      _restClient.configCeilometer(spec.clusterName);
	      return result;
	   }
   
   /**
    * spec.action is forwarded as is, and spec.hostname goes under the "hostnames" key as a single
    * string.
    */
   public OperationResult apply(URI uri, ClusterNodePowerSpec spec) throws Exception{
	   OperationResult result = new OperationResult();
	   Map<String, String> hostNamesMap = new HashMap<String, String>();
	   hostNamesMap.put("hostnames",  spec.hostname);
	   _restClient.nodeActionServicesOps(spec.clusterName, spec.action, hostNamesMap);
	   
	   result.result = spec;
	   return result;
   }
   

   
   /**
    * true maps to "pause" and false to "patch". spec.pause must be non-null, because booleanValue
    * is called on it.
    */
   public OperationResult apply(URI uri, ClusterPausePatchSpec spec)
         throws Exception {
      OperationResult result = new OperationResult();
      Map<String, String> map = new HashMap<String, String>();
      map.put("action", spec.pause.booleanValue() ? "pause" : "patch");
      
      _restClient.actionOps(spec.name, map);
      result.result = spec;
      return result;
   }

   /**
    * "scaleOut" makes no REST call at all. "resize" changes the instance count of a node group.
    * Any other action builds a ResourceScale that changes CPU and memory. result.result is never
    * assigned here.
    */
   public OperationResult apply(URI uri, ClusterScaleSpec spec)
         throws Exception {
      OperationResult result = new OperationResult();
      if (spec.action.equals("scaleOut")) {
      	 // scaleOut is not handled here
      } else {
      	if (spec.action.equals("resize")) {
      		_restClient.resize(spec.name, spec.nodeGroup, spec.instanceNum);
      	} else {
		      ResourceScale scale = new ResourceScale(spec.name, spec.nodeGroup,
		            spec.cpuNumber, spec.memory);
		      _restClient.scale(scale);
      	}
      }
      
      return result;
   }
   
   /**
    * Sends the VM and datastore names under vmName and datastoreName for the cluster named in the
    * spec.
    */
   public OperationResult apply(URI uri, ClusterRemoveNovaDatastoreSpec spec)
		   throws Exception {
	   OperationResult result = new OperationResult();
	   Map<String, String> map = new HashMap<String, String>();
	   map.put("vmName", spec.getVmName());
	   map.put("datastoreName", spec.getDatastoreName());
	   _restClient.deleteDatastoresForNova(map, spec.getClusterName());
	   return result;
   }

   /**
    * Mirrors the glance branch of getDatastoresForNovaGlanceMap. The first glance vCenter, or any
    * backend other than nsxv3, removes plain glance_datastores; otherwise replication datastores
    * tied to the vCenter IP are removed. Because of short-circuiting, neutron_backend is
    * dereferenced only when isFirstGlanceVc is false.
    */
   public OperationResult apply(URI uri, ClusterRemoveGlanceDatastoreSpec spec)
		   throws Exception {
	   OperationResult result = new OperationResult();
	   Map<String, String> map = new HashMap<String, String>();
	   String neutron_backend = spec.getNeutron_backend();
	   if (spec.isFirstGlanceVc() || ! neutron_backend.equals("nsxv3")) {
		   map.put("glance_datastores", spec.getDatastoreRegex());
	   } else {
			map.put("vcenter_glance_ip", spec.getVcenter_ip());
			map.put("glance_replication_datastores", spec.getDatastoreRegex());
	   }
	   _restClient.deleteDatastoresForGlance(map, spec.getClusterName());
	   return result;
   }

   /**
    * A vc_hostname attribute switches to a vCenter credential update with one VcInfo built from
    * the vc_* attributes. Without it, the whole attribute map is sent as Controller role
    * attributes through getPasswordMap.
    */
   public OperationResult apply(URI uri, PasswordSpec spec) throws Exception {
	      OperationResult result = new OperationResult();
	      if (spec.attributes.containsKey("vc_hostname")) {
	    		List<VcInfo> list = new ArrayList<VcInfo>();
	    		VcInfo vc = new VcInfo();
	    		vc.setHostname(spec.attributes.get("vc_hostname"));
	    		vc.setUsername(spec.attributes.get("vc_username"));
	    		vc.setPassword(spec.attributes.get("vc_password"));
	    		list.add(vc);
	    		
	    		_restClient.modifyVCAttr(list, spec.planClusterName);
	    	 } else {
		      _restClient.modifyPasswords(getPasswordMap(spec), spec.planClusterName);
	    	 }
	      return result;
	   }
   
   /**
    * Produces the same envelope used for datastores:
    * {"roles":[{"role_names":["Controller"],"attributes":spec.attributes}]}.
    */
   private Map getPasswordMap(PasswordSpec spec) {
	   Map map = new HashMap();
	   List rolelist = new ArrayList();
	   Map rolemap = new HashMap();
	   rolemap.put("role_names", new String[]{"Controller"});
	   rolemap.put("attributes", spec.attributes);
	   rolelist.add(rolemap);
	   map.put("roles", rolelist);
	   return map;
   }
   
   public OperationResult remove(URI uri, ClusterRemoveNovaNodeSpec spec) throws Exception {
	   OperationResult result = new OperationResult();
	   
	   _restClient.deleteNovaNode(spec.getClusterName(), spec.getNodeGroupName(), spec.getNodeVMName());
	   return result;
   }

   /**
    * Builds the ClusterCreate for create and retry. The network config always maps MGT_NETWORK to
    * spec.networkName, and the replication, data, external and metadata networks are added only
    * when their names are non-empty. Unlike the review builder, the attributes also carry the
    * serialized plan.
    */
   private ClusterCreate spec2ClusterCreate(ClusterAdditionSpec spec)
         throws RestException, OpenstackServiceException {
      ClusterCreate cluster = new ClusterCreate();
      cluster.setName(spec.name);

      Map<NetTrafficType, List<String>> networkConfig = new HashMap<NetTrafficType, List<String>>();
      ArrayList<String> networkNames = new ArrayList<String>();
      networkNames.add(spec.networkName);
      networkConfig.put(NetTrafficType.MGT_NETWORK, networkNames);
      
      if (spec.replicationNetworkName != null && spec.replicationNetworkName.length() > 0) {
    	  ArrayList<String> replicationNetworkNames = new ArrayList<String>();
    	  replicationNetworkNames.add(spec.replicationNetworkName);
    	  networkConfig.put(NetTrafficType.REPL_NETWORK, replicationNetworkNames);
      }
      
      if (spec.dataNetworkName != null && spec.dataNetworkName.length() > 0) {
    	  ArrayList<String> dataNetworkNames = new ArrayList<String>();
    	  dataNetworkNames.add(spec.dataNetworkName);
    	  networkConfig.put(NetTrafficType.DATA_NETWORK, dataNetworkNames);
      }
      
      if (spec.externalNetworkName != null && spec.externalNetworkName.length() > 0) {
    	  ArrayList<String> externalNetworkNames = new ArrayList<String>();
    	  externalNetworkNames.add(spec.externalNetworkName);
    	  networkConfig.put(NetTrafficType.EXTERNAL_NETWORK, externalNetworkNames);
      }
      
      if (spec.metadataNetworkName != null && spec.metadataNetworkName.length() > 0) {
    	  ArrayList<String> metadataNetworkNames = new ArrayList<String>();
    	  metadataNetworkNames.add(spec.metadataNetworkName);
    	  networkConfig.put(NetTrafficType.METADATA_NETWORK, metadataNetworkNames);
      }
      
      cluster.setNetworkConfig(networkConfig);
      cluster.setNetworkings(getServerNetworkaddList(spec));    
      cluster.setSpecFile(spec.specFile);
      
      
      ObjectMapper objectMapper = new ObjectMapper();
      NodeRead[] list = transforNodeReadInfoToNodeRead(spec.nodeReadList);
      Map<String,String> map = new HashMap();
      try {
    	  // The whole reviewed node array is serialized here, whereas fetchAddNovaClusterList
    	  // serializes only the first node.
    	  map.put("plan", objectMapper.writeValueAsString(list));
    	  map.put("deployment_type", spec.deployment_type);
    	  cluster.setAttributes(map);
      } catch (JsonGenerationException e) {
    	  // If serialization throws, deployment_type is never put either, because it follows the
    	  // plan put; the cluster then gets an empty attribute map.
    	  _logger.debug("", e);
      } catch (JsonMappingException e) {
    	  _logger.debug("", e);
      } catch (IOException e) {
    	  _logger.debug("", e);
      }
      // Attaches the map even when an exception skipped the setAttributes call inside the try
      // block.
      cluster.setAttributes(map);
      
      List<NodeGroupCreate> nodeGroups = new ArrayList<NodeGroupCreate>();
      // filterRoleForSingleVm edits the spec's own NodeGroupCreate role lists before they are
      // copied.
      for (int i = 0; i < spec.nodeGroups.size(); i++) {
         NodeGroupCreate nodeGroupCreate = spec.nodeGroups
               .get(i);
         filterRoleForSingleVm(spec.neutron_backend,nodeGroupCreate,spec.deployment_type);
      	 // A group that still has DHCP is kept only for the dvs backend. For example, SINGLEVM
      	 // with nsxv3 and roles [Controller, DHCP] loses DHCP and is kept; a non-SINGLEVM nsxv3
      	 // group with DHCP is dropped entirely; dvs keeps every group unchanged. neutron_backend
      	 // must be non-null whenever a group still holds DHCP here.
      	 if (nodeGroupCreate.getRoles().indexOf("DHCP")<0 || spec.neutron_backend.equals("dvs")) {
      		nodeGroups.add(nodeGroupCreate);
      	 }
      }
      
      cluster.setNodeGroups(fillSpecNodeGroupCreateList(nodeGroups,spec.plan,spec.name));
      cluster.setVcClusters(spec.vcClusters);
      
      return cluster;
   }
   
   /**
    * Same network, networking and node-group handling as spec2ClusterCreate, but the attributes
    * carry only deployment_type, since the plan is what the review call returns.
    */
   private ClusterCreate specPlanClusterCreate(ClusterAdditionSpec spec)
         throws RestException, OpenstackServiceException {
	      ClusterCreate cluster = new ClusterCreate();
	      cluster.setName(spec.name);

	      Map<NetTrafficType, List<String>> networkConfig = new HashMap<NetTrafficType, List<String>>();
	      ArrayList<String> networkNames = new ArrayList<String>();
	      networkNames.add(spec.networkName);
	      networkConfig.put(NetTrafficType.MGT_NETWORK, networkNames);
	      
	      if (spec.replicationNetworkName != null && spec.replicationNetworkName.length() > 0) {
	    	  ArrayList<String> replicationNetworkNames = new ArrayList<String>();
	    	  replicationNetworkNames.add(spec.replicationNetworkName);
	    	  networkConfig.put(NetTrafficType.REPL_NETWORK, replicationNetworkNames);
	      }
	      
	      if (spec.dataNetworkName != null && spec.dataNetworkName.length() > 0) {
	    	  ArrayList<String> dataNetworkNames = new ArrayList<String>();
	    	  dataNetworkNames.add(spec.dataNetworkName);
	    	  networkConfig.put(NetTrafficType.DATA_NETWORK, dataNetworkNames);
	      }
	      
	      if (spec.externalNetworkName != null && spec.externalNetworkName.length() > 0) {
	    	  ArrayList<String> externalNetworkNames = new ArrayList<String>();
	    	  externalNetworkNames.add(spec.externalNetworkName);
	    	  networkConfig.put(NetTrafficType.EXTERNAL_NETWORK, externalNetworkNames);
	      }
	      
	      if (spec.metadataNetworkName != null && spec.metadataNetworkName.length() > 0) {
	    	  ArrayList<String> metadataNetworkNames = new ArrayList<String>();
	    	  metadataNetworkNames.add(spec.metadataNetworkName);
	    	  networkConfig.put(NetTrafficType.METADATA_NETWORK, metadataNetworkNames);
	      }
	      
	      cluster.setNetworkConfig(networkConfig);
	      cluster.setSpecFile(spec.specFile);
	      cluster.setNetworkings(getServerNetworkaddList(spec));
	      
	      List<NodeGroupCreate> nodeGroups = new ArrayList<NodeGroupCreate>();
	      for (int i = 0; i < spec.nodeGroups.size(); i++) {
	         NodeGroupCreate nodeGroupCreate = spec.nodeGroups
	               .get(i);
	         filterRoleForSingleVm(spec.neutron_backend, nodeGroupCreate, spec.deployment_type);
	         if (nodeGroupCreate.getRoles().indexOf("DHCP")<0 || spec.neutron_backend.equals("dvs")) {
	      		nodeGroups.add(nodeGroupCreate);
	         }
	      }
	      
	      cluster.setNodeGroups(fillSpecNodeGroupCreateList(nodeGroups,spec.plan,spec.name));
	      cluster.setVcClusters(spec.vcClusters);
	      Map<String,String> map = new HashMap();
	      map.put("deployment_type", spec.deployment_type);
	      cluster.setAttributes(map);
	      return cluster;
	   }

   /**
    * Converts UI node groups into API node groups in the same order. An instance type name that is
    * not an InstanceType constant is logged and left unset. CPU and memory are set only when
    * positive, so zero leaves the API value unset. Storage is converted only when present.
    */
   private com.vmware.openstack.apitypes.NodeGroupCreate[] fillSpecNodeGroupCreateList(
         List<NodeGroupCreate> resources, boolean plan, String clusterName)
         throws RestException, OpenstackServiceException {
      com.vmware.openstack.apitypes.NodeGroupCreate[] nodegroups = new com.vmware.openstack.apitypes.NodeGroupCreate[resources
            .size()];
      for (int i = 0; i < resources.size(); i++) {
         NodeGroupCreate item = resources.get(i);
         com.vmware.openstack.apitypes.NodeGroupCreate nodegroup = new com.vmware.openstack.apitypes.NodeGroupCreate();
         if (item.getInstanceType() != null && item.getInstanceType().length() > 0) {
        	 try {
        		 nodegroup.setInstanceType(NodeGroup.InstanceType.valueOf(item.getInstanceType()));
        	 } catch (Exception e) {
        		 _logger.error("Invalid instance type:" + item.getInstanceType() + e.getMessage());
        	 }
         }
         nodegroup.setAttributes(item.getAttributes());
         // Controller groups must have a keystone_backend attribute, because equals is called on
         // it. For LDAP, fillMultiLdapInfo adds keys to the map returned by
         // nodegroup.getAttributes(), so setAttributes has to run first.
         if (item.getRoles().indexOf("Controller")>=0 && item.getAttributes().get("keystone_backend").equals("ldap")) {
        	 fillMultiLdapInfo(nodegroup,clusterName);
         } 		
         
         nodegroup.setNodeAttributes(item.getNodeAttributes());
         nodegroup.setHaFlag(item.getHaFlag());
         nodegroup.setInstanceNum(item.getInstanceNum());
         if (item.getCpuNum() > 0) {
        	 nodegroup.setCpuNum(new Integer(item.getCpuNum()));
         }
         if (item.getMemCapacityMB() > 0) {
        	 nodegroup.setMemCapacityMB(new Integer(item.getMemCapacityMB()));
         }
         nodegroup.setName(item.getName());
         nodegroup.setRoles(item.getRoles());
         nodegroup.setRpNames(item.getRpNames());
         nodegroup.setSwapRatio(item.getSwapRatio());
         nodegroup.setVcClusters(item.getVcClusters());
         if (item.getStorage() != null) {
        	 nodegroup.setStorage(item.getStorage().converStorageRead());
         }
         nodegroups[i] = nodegroup;
      }
      return nodegroups;
   }
   
   /**
    * Returns the index of the first entry whose domain name equals "Default" ignoring case, or -1
    * when none does; an empty array gives -1.
    */
   private int getDefaultIndexIfExisted(LdapValidatorInfo[] list) {
	   for (int i =0;i<list.length;i++) {
		   if (list[i].ldap_keystone_domain_name.equalsIgnoreCase("Default")) {
			   return i;
		   }
	   }
	   return -1;
   }
   /**
    * Writes one set of LDAP and AD keys per domain into the group attributes, separated by a
    * suffix. A non-empty getAll(false) result means edit mode, which uses the cluster's stored
    * LDAP info; otherwise the temporary info from OpenstackUtil is used. In edit mode entry 0 is
    * skipped, entry 1 is skipped when its backend is sql and otherwise gets no suffix, and entry i
    * > 1 gets "_i". In create mode without Default, entries 0, 1, 2 get "", "_2", "_3". With
    * Default at index 1 of 3, they get "_2", "", "_4".
    */
   private void fillMultiLdapInfo(com.vmware.openstack.apitypes.NodeGroupCreate nodegroup, String clusterName)
         throws RestException, OpenstackServiceException {
	   if (nodegroup == null) return;
	   try {
	       Map<String, String> map = nodegroup.getAttributes();
	       LdapValidatorInfo[] list = OpenstackUtil.getTempLdapInfo();
	       boolean edit = false;
	       
		   if (_restClient.getAll(false).length>0) {
			   list = _restClient.getLDAPInfo(clusterName);
			   edit = true;
		   } else {
			   list = OpenstackUtil.getTempLdapInfo();
			   edit = false;
		   }
	       
		   //-1 if not exist default
		   int defaultIndex = getDefaultIndexIfExisted(list);
	       for (int i =0;i<list.length;i++) {
	    	   String suffix = "";	    	   
	    	   if (edit) {
	    		   if (i == 0 || (i == 1 && list[i].keystone_backend.equals("sql"))) {
	    			   continue;
	    		   } else {
	    			   if (i > 1) {
	    				   suffix = "_" + i;
	    			   }
	    		   }
	    		   
	    	   } else {
	    		   if (defaultIndex == -1) {
		    		   if (i > 0) { 
		    			   suffix = "_" + (i + 1);
		    		   }
	    		   } else {
	    			   suffix = "_" + (i + 2);
	    			   if (defaultIndex == i) {
	    				   suffix = "";
	    			   }
	    		   }
	    	   }
	    	   		    	   
		       
		       map.put("ldap_url" + suffix, list[i].ldap_url);
		       map.put("ldap_user" + suffix, list[i].ldap_user);
		       map.put("ldap_admin_user" + suffix, list[i].ldap_admin_user);
		       map.put("ldap_password" + suffix, list[i].ldap_password);
		       // ldap_use_tls must be non-null; it is stored as the string "true" or "false".
		       map.put("ldap_use_tls" + suffix, Boolean.toString(list[i].ldap_use_tls.booleanValue()));
		       map.put("ldap_user_filter" + suffix, list[i].ldap_user_filter);
		       map.put("ldap_user_id_attribute" + suffix, list[i].ldap_user_id_attribute);
		       map.put("ldap_user_mail_attribute" + suffix, list[i].ldap_user_mail_attribute);
		       map.put("ldap_user_name_attribute" + suffix, list[i].ldap_user_name_attribute);
		       map.put("ldap_user_objectclass" + suffix, list[i].ldap_user_objectclass);
		       map.put("ldap_user_enabled_attribute" + suffix, list[i].ldap_user_enabled_attribute);
		       map.put("ldap_user_pass_attribute" + suffix, list[i].ldap_user_pass_attribute);
		       map.put("ldap_query_scope" + suffix, list[i].ldap_query_scope);
		       map.put("ldap_user_tree_dn" + suffix, list[i].ldap_user_tree_dn);     
		                 
		       
		       map.put("ldap_group_desc_attribute" + suffix, list[i].ldap_group_desc_attribute);
		       map.put("ldap_group_filter" + suffix, list[i].ldap_group_filter);
		       map.put("ldap_group_id_attribute" + suffix, list[i].ldap_group_id_attribute);
		       map.put("ldap_group_member_attribute" + suffix, list[i].ldap_group_member_attribute);
		       map.put("ldap_group_name_attribute" + suffix, list[i].ldap_group_name_attribute);		   
		       map.put("ldap_group_objectclass" + suffix, list[i].ldap_group_objectclass);
		       map.put("ldap_group_tree_dn" + suffix, list[i].ldap_group_tree_dn);	       
		       map.put("ldap_keystone_domain_name" + suffix, list[i].ldap_keystone_domain_name);	       

		       map.put("ad_domain_names" + suffix, list[i].ad_domain_names);
		       map.put("ad_domain_controllers" + suffix, list[i].ad_domain_controllers);
		       map.put("ad_site" + suffix, list[i].ad_site);	       
	       }	       
	       	   } catch (RestException e) {
		   throw e;
	   } catch (OpenstackServiceException e) {
		   throw e;
	   } 	   
	       

   }
   
   /**
    * Copies each UI network definition field by field into the API NetworkAdd. A null or empty
    * list gives an empty list, never null.
    */
   private List<NetworkAdd> getServerNetworkaddList(ClusterAdditionSpec spec) {
       List<NetworkAdd> list = new ArrayList<NetworkAdd>();
       if (spec.networkings != null && spec.networkings.size() > 0) {
       	for (int i = 0;i<spec.networkings.size();i++) {
       		NetworkAdd network = new NetworkAdd();
       		com.vmware.openstack.vcplugin.uiservice.model.NetworkAdd networking = spec.networkings.get(i);
       		network.setName(networking.name);
   			network.setDhcp(networking.dhcp);
   			network.setIpBlocks(networking.ipBlocks);
   			network.setNetmask(networking.netmask);
   			network.setGateway(networking.gateway);
   			network.setPortGroup(networking.portGroup);
   			network.setDns1(networking.dns1);
   			network.setDns2(networking.dns2);
   			list.add(network);
   		}
       }
       return list;
   }
   
   /**
    * Only a SINGLEVM deployment whose backend is not "dvs" (a null backend included) changes
    * anything. It then removes the first DHCP entry from the group's role list in place and leaves
    * a null role list untouched. For example, [DHCP, Controller, DHCP] becomes [Controller, DHCP].
    */
   private void filterRoleForSingleVm(String neutron_backend, NodeGroupCreate nodeGroupCreate,	String deploymentType) {
		if ("SINGLEVM".equals(deploymentType) && !"dvs".equals(neutron_backend)) {
			List<String> roles = nodeGroupCreate.getRoles();
			if (roles != null) {
				int i = roles.indexOf("DHCP");
				if (i >= 0) {
					nodeGroupCreate.getRoles().remove(i);
				}
			}
		}
	}
   
   
   
}
