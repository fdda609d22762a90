/*
 * Runs the cluster mutation path: JSON specs, built by spec() or written inline, go through
 * provide(), which wraps them in a ClusterAdditionSpec ParmSpec together with any reviewed nodes
 * and calls the service's clusterProvider. Review actions answer with planned NodeReadInfo lists.
 * Create, retry, extend and datastore actions send requests to server routes, which the tests read
 * back through routes() to see exactly what the plug-in sent. One test reaches the two private
 * specPlanClusterCreate methods by reflection to check how a spec becomes a ClusterCreate; every
 * other test calls connect() first.
 */
package com.vmware.openstack.vcplugin.uiservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vmware.openstack.apitypes.ClusterCreate;
import com.vmware.openstack.apitypes.NetConfigInfo.NetTrafficType;
import com.vmware.openstack.apitypes.NodeGroupCreate;
import com.vmware.openstack.apitypes.NodeRead;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.ClusterMutationProvider;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.ClusterAdditionSpec;
import com.vmware.openstack.vcplugin.uiservice.impl.OpenstackServiceImpl;
import com.vmware.openstack.vcplugin.uiservice.model.ClusterPlanNodes;
import com.vmware.openstack.vcplugin.uiservice.model.ConnectionResult;
import com.vmware.openstack.vcplugin.uiservice.model.LdapValidatorInfo;
import com.vmware.openstack.vcplugin.uiservice.model.NodeReadInfo;
import com.vmware.openstack.vcplugin.uiservice.model.ParmSpec;
import com.vmware.openstack.vcplugin.uiservice.util.OpenstackUtil;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.junit.Test;

/** Review a plan, deploy, retry, extend, read a profile and a template. */
@SuppressWarnings("unchecked")
public class DeploymentJobsTest extends JobTestSupport {

   /**
    * One mapper reads specs, plans, profiles and route bodies in every test.
    */
   private static final ObjectMapper MAPPER = new ObjectMapper();

   /** JSON written with single quotes. */
   static String q(String json) {
      // Every single quote becomes a double quote, so no value written this way can hold an
      // apostrophe.
      return json.replace('\'', '"');
   }

   /**
    * Parses into plain maps and lists, so a route body can be compared with expected JSON by
    * equals, whatever its key order.
    */
   private static Object json(String text) throws Exception {
      return MAPPER.readValue(q(text), Object.class);
   }

   /** The wizard's spec for an action; review actions are plans. */
   private static String spec(String action, String name, String backend, String type) {
      // "plan" is the boolean from action.startsWith("review"), spliced in unquoted. The
      // controller group holds the DHCP role and keystone_backend "sql", which one test swaps for
      // "ldap". Only the compute group sets cpuNum, and replicationNetworkName is empty.
      return q("{'name':'" + name + "','action':'" + action + "','plan':" + action.startsWith("review")
            + ",'neutron_backend':'" + backend + "','deployment_type':'" + type + "','networkName':'mgmt-net',"
            + "'dataNetworkName':'data-net','replicationNetworkName':'','nodeGroups':[{'name':'controller',"
            + "'roles':['Controller','DHCP'],'instanceNum':1,'instanceType':'HUGE','attributes':{'keystone_backend':'sql'}},"
            + "{'name':'compute','roles':['Compute'],'instanceNum':1,'cpuNum':2,'instanceType':'LARGE','attributes':{}}],"
            + "'networkings':[{'name':'mgmt-net','dhcp':false,'ipBlocks':[{'beginIp':'10.0.1.10','endIp':'10.0.1.50'}]}]}");
   }

   /** One reviewed node as the UI holds it, with a replication and a metadata address. */
   private static List<NodeReadInfo> nodes() throws Exception {
      // An anonymous TypeReference keeps the element type, so Jackson builds NodeReadInfo objects
      // rather than maps. The node carries MGT, REPL and METADATA entries, so the tests can see
      // which of them survive the trip to the server.
      return MAPPER.readValue(q("[{'name':'vio2-controller-0','roles':['Controller'],'memory':16384,'ipConfigs':{"
            + "'MGT_NETWORK':[{'ipAddress':'10.0.1.11','networkName':'mgmt-net','portGroupName':'VM Network'}],"
            + "'REPL_NETWORK':[{'ipAddress':'10.0.4.11','networkName':'repl-net','portGroupName':'Repl'}],"
            + "'METADATA_NETWORK':[{'ipAddress':'10.0.5.11'}]},'mgtIp':'10.0.1.11'}]"),
            new TypeReference<List<NodeReadInfo>>() { });
   }

   /**
    * The ParmSpec type is left null; the "action" inside the JSON selects the operation, and nodes
    * is attached as the reviewed node list, which may be null.
    */
   static ConnectionResult provide(String jsonstr, List<NodeReadInfo> nodes) {
      ParmSpec parm = parm("ClusterAdditionSpec", null, jsonstr);
      parm.nodeReadList = nodes;
      return service.clusterProvider(parm);
   }

   @Test
   public void reviewsAPlanAndTheNewNodesOfANodeGroup() throws Exception {
      connect();
      ConnectionResult review = provide(spec("review", "vio2", "dvs", "LARGE"), null);
      List<NodeReadInfo> nodes = (List<NodeReadInfo>) review.getResultObj();
      assertEquals("vio2-controller-0", nodes.get(0).name);
      assertEquals("10.0.3.11", nodes.get(0).externalIp);
      assertEquals("10.0.2.12", nodes.get(1).dataIp);
      // A node with no external address reports "N/A" instead of null.
      assertEquals("N/A", nodes.get(1).externalIp);
      assertEquals("DATA_NETWORK", nodes.get(1).ipConfigs.get("DATA_NETWORK").get(0).trafficType);
      // a controller group on LDAP whose identity sources the server cannot give
      assertRefused(provide(spec("review", "vio2", "dvs", "LARGE").replace("\"sql\"", "\"ldap\""), null),
            "route.not.found", "clusters/vio2/keystonedomains");
      // The prefix stops after planClusterName, so the cluster name and the closing brace are
      // appended per call.
      String nova = "{'plan':true,'action':'reviewNovaVM','novaInstanceNum':1,'planGroupName':'compute','planClusterName':";
      List<NodeReadInfo> novaNodes = (List<NodeReadInfo>) provide(q(nova + "'vio'}"), null).getResultObj();
      assertEquals("10.0.1.13", novaNodes.get(0).mgtIp);
      // Reviewing nodes for a cluster the server does not have is refused with cluster.not.found,
      // naming the cluster.
      assertRefused(provide(q(nova + "'nope'}"), null), "cluster.not.found", "nope");

      ClusterPlanNodes plan = MAPPER.readValue(q("{'name':'vio3','networkName':'mgmt-net','nodeGroups':"
            + "[{'name':'compute','roles':['Compute'],'instanceNum':1}]}"), ClusterPlanNodes.class);
      ConnectionResult planned = service.doNodeReadsList(plan);
      assertEquals("true", planned.getResult());
      // The new compute node comes second in the returned list.
      assertEquals("vio3-compute-0", ((List<NodeReadInfo>) planned.getResultObj()).get(1).name);
   }

   @Test
   public void deploysRetriesAndKeepsTheReviewedNodes() throws Exception {
      connect();
      // An empty validator entry is queued before the create; the check after the create shows
      // that a successful create empties the queue.
      OpenstackUtil.addTempLdapInfo(new LdapValidatorInfo());
      assertEquals(true, provide(spec("create", "vio2", "dvs", "LARGE"), nodes()).getResultObj());
      assertEquals(0, OpenstackUtil.getTempLdapInfo().length);
      assertTrue(host.run(Arrays.asList("query", "vmware_openstack:Cluster", "name")).contains("openstack:vio2"));

      // the reviewed nodes travel as NodeRead JSON in "plan" and come back as NodeReadInfo
      Map<String, Object> created = (Map<String, Object>) ((List<Object>) routes().get("clusters")).get(1);
      String sent = ((Map<String, String>) created.get("attributes")).get("plan");
      NodeRead[] read = MAPPER.readValue(sent, NodeRead[].class);
      // The REPL entry is sent together with its traffic type, but the METADATA entry is not sent
      // at all.
      assertEquals(NetTrafficType.REPL_NETWORK, read[0].getIpConfigs().get(NetTrafficType.REPL_NETWORK).get(0).getTrafficType());
      assertFalse(read[0].getIpConfigs().containsKey(NetTrafficType.METADATA_NETWORK));
      // Converting back fills replicationIp from the REPL entry, gives "N/A" for dataIp when there
      // is no data entry, and keeps memory as a Long.
      NodeReadInfo back = ClusterMutationProvider.transforNodeReadToNodeReadInfo(read).get(0);
      assertEquals("10.0.4.11", back.replicationIp);
      assertEquals("repl-net", back.ipConfigs.get("REPL_NETWORK").get(0).networkName);
      assertEquals("N/A", back.dataIp);
      assertEquals(Long.valueOf(16384), back.memory);

      assertEquals(200, provide(spec("retry", "vio", "dvs", "LARGE"), nodes()).getCode());
      // A retry sends a deployment validation request and an edit of the named cluster.
      assertEquals("deployment", ((Map<String, Object>) routes().get("validators/deployment")).get("type"));
      assertEquals("vio", ((Map<String, Object>) routes().get("clusters/vio/edit")).get("name"));
      assertRefused(provide(spec("retry", "nope", "dvs", "LARGE"), nodes()), "cluster.not.found", "nope");
   }

   @Test
   public void extendsADeploymentWithNodesAndDatastores() throws Exception {
      connect();
      // Two node attribute entries but only one reviewed node, so only the first scale-out entry
      // can receive a plan.
      String add = "{'planClusterName':'vio','nodeAttributes':[{'cluster_moid':'domain-c9'},{'cluster_moid':'domain-c10'}],";
      assertEquals(true, provide(q(add + "'action':'addNovaCluster','planGroupName':'compute'}"), nodes()).getResultObj());
      List<Map<String, String>> sent = (List<Map<String, String>>) routes().get("clusters/vio/nodegroup/compute/scaleout");
      assertEquals("domain-c9", sent.get(0).get("cluster_moid"));
      assertEquals("10.0.4.11", MAPPER.readValue(sent.get(0).get("plan"), NodeRead.class)
            .getIpConfigs().get(NetTrafficType.REPL_NETWORK).get(0).getIpAddress());
      // The second entry has no matching reviewed node, so it gets no "plan" key.
      assertFalse(sent.get(1).containsKey("plan"));
      // With no reviewed nodes at all, the key is still sent, but its value is null.
      provide(q(add + "'action':'addController','planGroupName':'controller'}"), null);
      sent = (List<Map<String, String>>) routes().get("clusters/vio/nodegroup/controller/scaleout");
      assertTrue(sent.get(0).containsKey("plan"));
      assertNull(sent.get(0).get("plan"));

      // compute datastores win over image datastores; an NSX-T image vCenter gets the replication key
      String ds = "{'action':'addDataStoreForNovaGlance','novaDatastoreNames':'ds-a','novaHostName':'compute-0',"
            + "'glanceDatastoreNames':'ds-g','glance_vcenter_ip':'10.0.0.6','planClusterName':'vio'";
      provide(q(ds + ",'nova':true,'glance':true}"), null);
      assertEquals(json("{'roles':[{'role_names':['Compute'],'nodes':[{'attributes':{'datastore_regex':'ds-a',"
            + "'hostname':'compute-0'}}]}]}"), routes().get("clusters/vio/config"));
      // With nsxv3 as the backend, the image datastores go out under the replication key together
      // with the image vCenter address.
      provide(q(ds + ",'glance':true,'neutron_backend':'nsxv3'}"), null);
      assertEquals(json("{'roles':[{'role_names':['Controller'],'attributes':{'vcenter_glance_ip':'10.0.0.6',"
            + "'glance_replication_datastores':'ds-g'}}]}"), routes().get("clusters/vio/config"));
      // With nsxv, the image datastores go out under glance_datastores, and no vCenter address is
      // sent.
      provide(q(ds + ",'glance':true,'neutron_backend':'nsxv'}"), null);
      assertEquals(json("{'roles':[{'role_names':['Controller'],'attributes':{'glance_datastores':'ds-g'}}]}"),
            routes().get("clusters/vio/config"));
      // With neither flag set, the config sent carries an empty roles list.
      provide(q(ds + "}"), null);
      assertEquals(json("{'roles':[]}"), routes().get("clusters/vio/config"));
      assertRefused(provide(q(ds.replace("'vio'", "'nope'") + ",'nova':true}"), null), "cluster.not.found", "nope");
   }

   @Test
   public void readsAProfileAndATemplateAndAnswersOtherSpecs() throws Exception {
      connect();
      ConnectionResult profile = service.fetchClusterCreateProfile("vio");
      assertEquals(200, profile.getCode());
      Map<String, Map<String, String>> read = MAPPER.readValue(profile.getResult(), Map.class);
      List<Map<String, Object>> plan = MAPPER.readValue(read.get("attributes").get("plan"), List.class);
      assertEquals("10.0.3.11", plan.get(0).get("externalIp"));
      assertEquals("N/A", plan.get(1).get("externalIp"));
      ConnectionResult unknown = service.fetchClusterCreateProfile("nope");
      // An unknown cluster answers code -10, with the error key in the result field rather than in
      // the error key.
      assertEquals(-10, unknown.getCode());
      assertEquals("cluster.not.found", unknown.getResult());

      // The template is read by deployment type and compared as parsed JSON.
      ConnectionResult template = service.getDeploymentTemplate("TINY");
      assertEquals(json("{'deployment_type':'TINY','roles':[{'role_names':['Controller','Compute'],'attributes':{}}]}"),
            MAPPER.readValue(template.getResult(), Object.class));
      // A type with no template reports route.not.found through getErrorKey.
      assertEquals("route.not.found", service.getDeploymentTemplate("HUGE").getErrorKey());

      // An action the provider does not handle answers 200 with no result object.
      ConnectionResult other = provide(q("{'action':'inspect'}"), null);
      assertEquals(200, other.getCode());
      assertNull(other.getResultObj());
      // Text that is not JSON answers -10 and carries Jackson's parse message.
      ConnectionResult unreadable = provide("{not json", null);
      assertEquals(-10, unreadable.getCode());
      assertTrue(unreadable.getErrorMessage().startsWith("Unexpected character"));
   }

   @Test
   public void turnsAReviewSpecIntoThePlanRequest() throws Exception {
      Method plan = ClusterMutationProvider.class.getDeclaredMethod("specPlanClusterCreate", ClusterAdditionSpec.class);
      plan.setAccessible(true);
      ClusterMutationProvider provider = host.context().getBean(ClusterMutationProvider.class);
      // a single VM off the dvs backend drops the DHCP role and keeps the group
      ClusterCreate single = (ClusterCreate) plan.invoke(provider,
            MAPPER.readValue(spec("review", "vio2", "nsxv", "SINGLEVM"), ClusterAdditionSpec.class));
      // SINGLEVM is the only attribute the plan keeps.
      assertEquals(Collections.singletonMap("deployment_type", "SINGLEVM"), single.getAttributes());
      // Only the management and data networks named in spec() appear as keys; the empty
      // replication name adds none.
      assertEquals(EnumSet.of(NetTrafficType.MGT_NETWORK, NetTrafficType.DATA_NETWORK), single.getNetworkConfig().keySet());
      assertEquals("10.0.1.10", single.getNetworkings().get(0).getIpBlocks().get(0).getBeginIp());
      NodeGroupCreate controller = single.getNodeGroups()[0];
      assertEquals(Arrays.asList("Controller"), controller.getRoles());
      // The controller's HUGE instance type is not carried over, and its unset cpuNum stays null,
      // while the compute group keeps cpuNum 2.
      assertNull(controller.getInstanceType());
      assertNull(controller.getCpuNum());
      assertEquals(Integer.valueOf(2), single.getNodeGroups()[1].getCpuNum());
      // any other deployment off the dvs backend leaves out a group that holds DHCP
      ClusterCreate large = (ClusterCreate) plan.invoke(provider,
            MAPPER.readValue(spec("review", "vio2", "nsxv", "LARGE"), ClusterAdditionSpec.class));
      assertEquals(1, large.getNodeGroups().length);
      assertEquals("compute", large.getNodeGroups()[0].getName());
      // doNodeReadsList's plan carries the networks too
      Method nodes = OpenstackServiceImpl.class.getDeclaredMethod("specPlanClusterCreate", ClusterPlanNodes.class);
      nodes.setAccessible(true);
      // The plan has no node groups at all, yet its networks and their blocks still reach the
      // ClusterCreate.
      ClusterCreate planned = (ClusterCreate) nodes.invoke(service, MAPPER.readValue(q("{'nodeGroups':[],"
            + "'networkings':[{'name':'mgmt-net','ipBlocks':[{'beginIp':'10.0.1.10'}]}]}"), ClusterPlanNodes.class));
      assertEquals("10.0.1.10", planned.getNetworkings().get(0).getIpBlocks().get(0).getBeginIp());
   }
}
