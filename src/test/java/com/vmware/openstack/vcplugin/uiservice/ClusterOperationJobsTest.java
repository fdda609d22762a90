/*
 * Drives each cluster operation of the service and checks what reached the management server.
 * routes() maps a route to the body the server recorded for it, or to a fixed answer a test puts
 * there before the call. assertRefused checks the error key and first parameter of a refusal.
 * Every test starts with connect(). A recorded body is overwritten by the next call to the same
 * route, so each check must follow its own call. Unknown clusters are mostly refused with
 * cluster.not.found, but whole-cluster power and entry removals use entry.not.found.
 */
package com.vmware.openstack.vcplugin.uiservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vmware.openstack.vcplugin.uiservice.model.ConnectionResult;
import com.vmware.openstack.vcplugin.uiservice.model.Designate;
import com.vmware.openstack.vcplugin.uiservice.model.ParmSpec;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

/** Cluster operations and upgrade. */
public class ClusterOperationJobsTest extends JobTestSupport {

   /**
    * Single quotes become double quotes so the JSON can be written inline; this also rewrites any
    * apostrophe inside a value. Only ClusterUpgradeSpec goes to the upgrade provider; every other
    * spec name goes to clusterProvider.
    */
   private static ConnectionResult provider(String spec, String json) {
      ParmSpec data = new ParmSpec();
      data.name = spec;
      data.jsonstr = json.replace('\'', '"');
      return spec.equals("ClusterUpgradeSpec") ? service.clusterUpgradeProvider(data) : service.clusterProvider(data);
   }

   /**
    * Casts the recorded body to a map; a route holding a list or a number must be read through
    * routes() directly.
    */
   private static Map<?, ?> recorded(String route) {
      return (Map<?, ?>) routes().get(route);
   }

   @Test
   public void powersTheClusterAndItsNodesAndPausesPatching() throws Exception {
      connect();
      // Steps run in order, and each status check reads the cluster just after its step: stop
      // leaves STOPPED, retry leaves PROVISIONING and start leaves RUNNING.
      for (String[] step : new String[][] { { "stop", "STOPPED" }, { "retry", "PROVISIONING" }, { "start", "RUNNING" } }) {
         assertEquals(200, provider("ClusterPowerSpec", "{'name':'vio','action':'" + step[0] + "'}").getCode());
         // The query answer is pretty-printed JSON text, hence the spaces around the colon.
         assertTrue(host.run(Arrays.asList("query", "vmware_openstack:Cluster", "status"))
               .contains("\"status\" : \"" + step[1] + "\""));
      }
      assertRefused(provider("ClusterPowerSpec", "{'name':'nosuch','action':'stop'}"), "entry.not.found", "nosuch");
      assertEquals(200, provider("ClusterNodePowerSpec",
            "{'clusterName':'vio','hostname':'controller-0','action':'stop'}").getCode());
      // Node power records the node's hostname under the cluster's services route.
      assertEquals("controller-0", recorded("clusters/vio/services").get("hostnames"));
      assertRefused(provider("ClusterNodePowerSpec",
            "{'clusterName':'nosuch','hostname':'controller-0','action':'start'}"), "cluster.not.found", "nosuch");
      // pause sends action=pause, resume action=patch
      routes().put("PUT clusters/vio?action=pause", Map.of("$status", 409, "code", "paused", "args", List.of("${action}")));
      // The fixed 409 answer's "${action}" is filled from the request, so a refusal whose
      // parameter is "pause" proves the pause request carried action=pause. Resume uses another
      // route, misses the fixed answer and gets 200.
      assertRefused(provider("ClusterPausePatchSpec", "{'name':'vio','pause':true}"), "paused", "pause");
      assertEquals(200, provider("ClusterPausePatchSpec", "{'name':'vio','pause':false}").getCode());
   }

   @Test
   public void scalesANodeGroupAndRemovesAComputeNode() throws Exception {
      connect();
      assertEquals(200, provider("ClusterScaleSpec",
            "{'name':'vio','nodeGroup':'compute','action':'resize','instanceNum':3}").getCode());
      // The instance number is recorded as the integer 3, not as text.
      assertEquals(3, routes().get("clusters/vio/nodegroup/compute/instancenum"));
      assertEquals(200, provider("ClusterScaleSpec",
            "{'name':'vio','nodeGroup':'compute','action':'scaleUp','cpuNumber':8,'memory':32768}").getCode());
      // Scale-up sends the CPU count and memory together with the cluster and node-group names.
      assertEquals(Map.of("clusterName", "vio", "nodeGroupName", "compute", "cpuNumber", 8, "memory", 32768),
            recorded("clusters/vio/nodegroup/compute/scale"));
      assertEquals(200, provider("ClusterScaleSpec", "{'name':'vio','nodeGroup':'controller','action':'scaleOut'}").getCode());
      // Scale-out of the controller group answers 200, while no request is recorded for any
      // controller node-group route.
      assertFalse(routes().keySet().stream().anyMatch(route -> route.contains("nodegroup/controller")));
      assertRefused(provider("ClusterScaleSpec",
            "{'name':'nosuch','nodeGroup':'compute','action':'resize','instanceNum':3}"), "cluster.not.found", "nosuch");

      String node = "{'clusterName':'vio','nodeGroupName':'compute','nodeVMName':'vio-compute-0'}";
      assertEquals(200, provider("ClusterRemoveNovaNodeSpec", node).getCode());
      // Removing the only compute node leaves that node list empty, so removing it again is
      // refused with the VM name as the parameter.
      assertTrue(((List<?>) routes().get("clusters/vio/nodegroup/compute/node")).isEmpty());
      assertRefused(provider("ClusterRemoveNovaNodeSpec", node), "entry.not.found", "vio-compute-0");
   }

   @Test
   public void removesComputeAndImageDatastores() throws Exception {
      connect();
      assertEquals(200, provider("ClusterRemoveNovaDatastoreSpec",
            "{'clusterName':'vio','vmName':'vio-compute-0','datastoreName':'ds-shared'}").getCode());
      // The compute datastore removal sends only the VM and datastore names.
      assertEquals(Map.of("vmName", "vio-compute-0", "datastoreName", "ds-shared"), recorded("clusters/vio/novadatastore"));
      // the first image vCenter, then a replication vCenter of NSX-T
      assertEquals(200, provider("ClusterRemoveGlanceDatastoreSpec",
            "{'clusterName':'vio','datastoreRegex':'ds-.*','firstGlanceVc':true}").getCode());
      // For the first image vCenter the regex goes as glance_datastores, and nothing else is sent.
      assertEquals(Map.of("glance_datastores", "ds-.*"), recorded("clusters/vio/glancedatastore"));
      assertEquals(200, provider("ClusterRemoveGlanceDatastoreSpec", "{'clusterName':'vio','vcenter_ip':'10.0.0.6',"
            + "'neutron_backend':'nsxv3','datastoreRegex':'ds-c.*','firstGlanceVc':false}").getCode());
      // Otherwise the vCenter address is sent, and the regex goes as
      // glance_replication_datastores; this body replaces the one checked above.
      assertEquals("10.0.0.6", recorded("clusters/vio/glancedatastore").get("vcenter_glance_ip"));
      assertEquals("ds-c.*", recorded("clusters/vio/glancedatastore").get("glance_replication_datastores"));
      assertRefused(provider("ClusterRemoveNovaDatastoreSpec",
            "{'clusterName':'nosuch','vmName':'vio-compute-0','datastoreName':'ds-shared'}"), "cluster.not.found", "nosuch");
   }

   @Test
   public void changesPasswordsAndTelemetry() throws Exception {
      connect();
      assertEquals(200, provider("PasswordSpec", "{'planClusterName':'vio','attributes':{'admin_password':'New!23'}}").getCode());
      // New passwords are sent as a config change with one role entry for the Controller role,
      // whose attributes are the spec's attributes unchanged.
      Map<?, ?> role = (Map<?, ?>) ((List<?>) recorded("clusters/vio/config").get("roles")).get(0);
      assertEquals(List.of("Controller"), role.get("role_names"));
      assertEquals(Map.of("admin_password", "New!23"), role.get("attributes"));
      assertEquals(200, provider("PasswordSpec", "{'planClusterName':'vio','attributes':"
            + "{'vc_hostname':'10.0.0.5','vc_username':'administrator@vsphere.local','vc_password':'New!23'}}").getCode());
      // vCenter credentials go to a separate route instead, as a one-entry list with the vc_
      // prefix dropped from each key.
      assertEquals(List.of(Map.of("hostname", "10.0.0.5", "username", "administrator@vsphere.local", "password", "New!23")),
            routes().get("clusters/vio/vcconf"));
      assertRefused(provider("PasswordSpec", "{'planClusterName':'nosuch','attributes':{}}"), "cluster.not.found", "nosuch");

      assertEquals(200, provider("ClusterCeilometerEditSpec", "{'clusterName':'vio'}").getCode());
      // Only the presence of the route is checked, which shows the request reached the server.
      assertTrue(routes().containsKey("clusters/vio/ceilometer"));
      assertEquals(200, service.removeCeilometer("vio").getCode());
      assertTrue(routes().containsKey("clusters/vio/unconfigceilometer"));
      assertRefused(provider("ClusterCeilometerEditSpec", "{'clusterName':'nosuch'}"), "cluster.not.found", "nosuch");
      assertRefused(service.removeCeilometer("nosuch"), "cluster.not.found", "nosuch");
   }

   @Test
   public void changesDnsServersAndSumsUpAddressesInUse() throws Exception {
      connect();
      // The two DNS servers are sent as dns1 and dns2 on the cluster's async network route.
      assertEquals(200, service.changeDNS("10.0.0.2", "10.0.0.4", "vio").getCode());
      assertEquals("10.0.0.2", recorded("networks/vio/async").get("dns1"));
      assertEquals("10.0.0.4", recorded("networks/vio/async").get("dns2"));
      assertRefused(service.changeDNS("10.0.0.2", "10.0.0.4", "nosuch"), "cluster.not.found", "nosuch");

      // Ranges are split on ';', and each range's start and end on ','. The result text is "1"
      // when any address is in use. The result object maps obj1, obj2 and so on, in range order,
      // to the in-use addresses joined by ", ". Here the first range holds two such addresses and
      // the second none, so obj2 is empty.
      ConnectionResult inUse = service.checkipstatus("10.0.3.20,10.0.3.30;10.0.3.40,10.0.3.50");
      assertEquals("1", inUse.getResult());
      Map<?, ?> perRange = (Map<?, ?>) inUse.getResultObj();
      // Compared as sets because the order of the joined addresses is not fixed.
      assertEquals(new HashSet<>(List.of("10.0.3.21", "10.0.3.22")),
            new HashSet<>(Arrays.asList(((String) perRange.get("obj1")).split(", "))));
      assertEquals("", perRange.get("obj2"));
      assertEquals("0", service.checkipstatus("10.0.3.40,10.0.3.50").getResult());
      // a range without its end address is not asked about
      ConnectionResult noEnd = service.checkipstatus("10.0.3.20");
      assertEquals("0", noEnd.getResult());
      assertEquals(Map.of("obj1", ""), noEnd.getResultObj());
   }

   @Test
   public void listsAddsAndDeletesHorizonDeployments() throws Exception {
      connect();
      assertEquals(200, service.addHorizonDeployment("vio", "Tenant", "https://10.0.3.10/tenant").getCode());
      String listed = service.listHorizonDeployment("vio").getResult();
      // The list holds the added deployment and a Horizon entry in no fixed order, so each is
      // checked with contains.
      assertTrue(listed.contains("{\"title\":\"Tenant\",\"endpoint\":\"https://10.0.3.10/tenant\"}"));
      assertTrue(listed.contains("{\"title\":\"Horizon\",\"endpoint\":\"https://10.0.3.10/dashboard\"}"));
      assertEquals(200, service.delHorizonDeployment("vio", "Tenant").getCode());
      assertFalse(service.listHorizonDeployment("vio").getResult().contains("Tenant"));
      // A second delete of the same title is refused with the title as the parameter.
      assertRefused(service.delHorizonDeployment("vio", "Tenant"), "entry.not.found", "Tenant");
      assertRefused(service.listHorizonDeployment("nosuch"), "cluster.not.found", "nosuch");
      assertRefused(service.addHorizonDeployment("nosuch", "T", "https://x"), "cluster.not.found", "nosuch");
   }

   @Test
   public void configuresTheDnsServiceWithEachTypesSettings() throws Exception {
      connect();
      // The common settings carry every type's keys. Each run must send exactly the four shared
      // keys plus its own type's keys, so the keys of other types are dropped.
      String common = "'clusterName':'vio','designate_enabled':true,'designate_dns_server':'10.0.0.40',"
            + "'designate_dns_port':'53','designate_rndc_host':'10.0.0.40','designate_rndc_port':'953',"
            + "'designate_rndc_key':'key {\\nsecret\\n}','designate_pdns_api_endpoint':'http://10.0.0.41:8081',"
            + "'designate_pdns_api_key':'k','designate_infoblox_wapi_url':'https://10.0.0.42/wapi',"
            + "'designate_infoblox_username':'admin','designate_infoblox_password':'p','designate_ns_group':'g'";
      Map<String, List<String>> keys = Map.of(
            "bind9", List.of("designate_rndc_host", "designate_rndc_port", "designate_rndc_key"),
            "powerdns", List.of("designate_pdns_api_endpoint", "designate_pdns_api_key"),
            "infoblox", List.of("designate_infoblox_wapi_url", "designate_infoblox_password",
                  "designate_infoblox_username", "designate_ns_group"));
      for (Map.Entry<String, List<String>> type : keys.entrySet()) {
         // Cleared before each call so the check reads this call's body. Map.of iteration order is
         // not fixed, and this keeps the runs independent of it.
         routes().remove("clusters/vio/config_tasks/enable_designate");
         assertEquals(200, service.designateConfigure(designate("{" + common + ",'designate_type':'" + type.getKey() + "'}"))
               .getCode());
         Map<?, ?> sent = recorded("clusters/vio/config_tasks/enable_designate");
         HashSet<Object> expected = new HashSet<Object>(type.getValue());
         expected.addAll(List.of("designate_enabled", "designate_type", "designate_dns_server", "designate_dns_port"));
         assertEquals(expected, sent.keySet());
         // The enabled flag is sent as the text "true", not as a boolean.
         assertEquals("true", sent.get("designate_enabled"));
      }
      routes().remove("clusters/vio/config_tasks/enable_designate");
      service.designateConfigure(designate("{" + common + ",'designate_type':'bind9'}"));
      // The rndc key's line breaks become spaces. The JSON escape \n turns the key into three
      // lines, which arrive as "key { secret }".
      assertEquals("key { secret }", recorded("clusters/vio/config_tasks/enable_designate").get("designate_rndc_key"));

      assertEquals(200, service.designateConfigure(designate("{'clusterName':'vio','designate_enabled':false}")).getCode());
      // Disabling goes to the unconfigure route with only the flag, again as text.
      assertEquals(Map.of("designate_enabled", "false"), recorded("clusters/vio/config_tasks/unconfig_designate"));
      assertRefused(service.designateConfigure(designate("{'clusterName':'nosuch','designate_enabled':false}")),
            "cluster.not.found", "nosuch");
   }

   private static Designate designate(String json) throws Exception {
      return new ObjectMapper().readValue(json.replace('\'', '"'), Designate.class);
   }

   @Test
   public void upgradesThroughEachActionsRouteAndVerb() throws Exception {
      connect();
      // without a fixed answer the server starts a task and answers its address
      ConnectionResult task = provider("ClusterUpgradeSpec", "{'clusterName':'vio','action':'configure','data':{'a':1}}");
      assertEquals(200, task.getCode());
      // The task address is built from the server address, port 8443 and the task API path.
      assertTrue(((String) task.getResultObj()).startsWith("https://" + ADDRESS + ":8443/oms/api/task/"));
      // The spec's data object is forwarded as the request body.
      assertEquals(Map.of("a", 1), recorded("clusters/vio/upgrade/configure"));
      // Each action with its expected verb and route. provisionRetry maps to the retry route, and
      // reclaim and restore use routes outside the upgrade path.
      String[][] actions = { { "provision", "POST clusters/vio/upgrade/provision" },
            { "provisionRetry", "PUT clusters/vio/upgrade/retry" }, { "configure", "PUT clusters/vio/upgrade/configure" },
            { "switch", "PUT clusters/vio/upgrade/switch" }, { "reclaim", "POST clusters/vio/reclaim" },
            { "restore", "POST clusters/vio/restore" } };
      for (String[] action : actions) {
         // Fixed answers are keyed by verb and route, so a call only gets its own answer back if
         // it used both.
         routes().put(action[1], "answer to " + action[1]);
      }
      for (String[] action : actions) {
         ConnectionResult answered = provider("ClusterUpgradeSpec", "{'clusterName':'vio','action':'" + action[0] + "'}");
         assertEquals(200, answered.getCode());
         assertEquals("answer to " + action[1], answered.getResultObj());
      }
      assertRefused(provider("ClusterUpgradeSpec", "{'clusterName':'nosuch','action':'reclaim'}"), "cluster.not.found", "nosuch");
      // An empty spec is answered with -10 rather than a refusal.
      assertEquals(-10, provider("ClusterUpgradeSpec", "").getCode());
   }
}
