/*
 * Tests the service's vCenter calls against the OMS server's routes: inventory (datacenters,
 * networks, switches, datastores) for one vCenter or several separated by semicolons, compute
 * vCenter servers and their checks, availability zones grouped by vCenter, and a host name lookup.
 * Results arrive as JSON text; list parses them and by indexes the items by a key so the
 * assertions do not depend on order. Route edits made here change the shared server state for
 * later tests in the class.
 */
package com.vmware.openstack.vcplugin.uiservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vmware.openstack.vcplugin.uiservice.model.CertificateInfo;
import com.vmware.openstack.vcplugin.uiservice.model.ComputeVcenterServer;
import com.vmware.openstack.vcplugin.uiservice.model.ConnectionResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

/** vCenter inventory, compute vCenter servers, availability zones, host names. */
@SuppressWarnings("unchecked")
public class VcenterJobsTest extends JobTestSupport {

   private static final String USER = "administrator@vsphere.local";
   private static final String PASSWORD = "Secret!23";

   /**
    * Fails the test unless the call answered 200, then reads the result text as a JSON list.
    */
   private static List<Map<String, Object>> list(ConnectionResult result) throws Exception {
      assertEquals(200, result.getCode());
      return new ObjectMapper().readValue(result.getResult(), List.class);
   }

   /**
    * A later item with the same key replaces an earlier one, and items without the key are stored
    * under null.
    */
   private static Map<String, Map<String, Object>> by(String key, List<?> items) {
      Map<String, Map<String, Object>> map = new HashMap<String, Map<String, Object>>();
      for (Object item : items) {
         map.put((String) ((Map<String, Object>) item).get(key), (Map<String, Object>) item);
      }
      return map;
   }

   @Test
   public void readsTheInventoryOfAVcenter() throws Exception {
      connect();
      // Each cluster in the datacenter list also carries its datacenter's moref and name.
      List<?> clusters = (List<?>) list(service.queryDataCenters("10.0.0.5")).get(0).get("clusters");
      Map<String, Object> edge = by("name", clusters).get("edge-cluster");
      assertEquals("datacenter-2", edge.get("dataCenterMoref"));
      assertEquals("dc-mgmt", edge.get("dataCenterName"));
      List<Map<String, Object>> perHost = list(service.queryDataCentersByVcenterHosts("10.0.0.5;10.0.0.6"));
      assertEquals("10.0.0.6", perHost.get(1).get("host"));
      assertEquals(new ArrayList<Object>(), perHost.get(1).get("data"));
      assertEquals(2, list(service.queryNetworksByVcenter("10.0.0.5")).size());
      assertEquals("network-5", list(service.queryNetworksByVcenterAndCluster("10.0.0.5", "domain-c7")).get(0).get("moref"));
      assertEquals("dvs-20", list(service.querySwitchesByVcenterAndCluster("10.0.0.5", "domain-c7")).get(0).get("moref"));
      // Replacing the route with an empty list makes the plug-in answer "[]" for that vCenter.
      routes().put("vc/10.0.0.6/networks", new ArrayList<Object>());
      assertEquals("[]", service.queryNetworksByVcenter("10.0.0.6").getResult());
      ConnectionResult unknown = service.queryDataCenters("10.0.0.9");
      assertEquals(-10, unknown.getCode());
      // An address the server has no route for is refused with the server's route.not.found key.
      assertEquals("route.not.found", unknown.getErrorKey());
   }

   @Test
   public void mergesEachDatastoreAcrossTheClustersThatSeeIt() throws Exception {
      connect();
      Map<String, Map<String, Object>> all = by("name", list(service.queryDatastoresByVcenter("10.0.0.5")));
      assertEquals(2, all.size());
      // A datastore seen by two clusters appears once, with their morefs joined by commas. Its
      // clusterName is that of the first cluster, domain-c7.
      assertEquals("domain-c7,domain-c10", all.get("ds-shared").get("allClusterMorefs"));
      assertEquals("mgmt-cluster", all.get("ds-shared").get("clusterName"));
      assertEquals("domain-c7", all.get("ds-local-7").get("allClusterMorefs"));
      List<Map<String, Object>> edge = list(service.queryDatastoresByVcenterAndCluster("10.0.0.5", "domain-c10"));
      assertEquals(1, edge.size());
      // Asking for one cluster lists only that cluster's moref and name, even for a datastore
      // other clusters see.
      assertEquals("domain-c10", edge.get(0).get("allClusterMorefs"));
      assertEquals("edge-cluster", edge.get(0).get("clusterName"));
      // a vCenter with no datacenter: its vCenter-wide list
      assertEquals("ds-compute", list(service.queryDatastoresByVcenter("10.0.0.6")).get(0).get("name"));
      List<Map<String, Object>> perHost = list(service.queryDatastoresByVcenterAddresses("10.0.0.5;10.0.0.6"));
      assertEquals("domain-c7,domain-c10",
            by("name", (List<?>) perHost.get(0).get("data")).get("ds-shared").get("allClusterMorefs"));
      assertEquals("10.0.0.6", perHost.get(1).get("host"));
   }

   private static String computeVcenterView() throws Exception {
      // Asks the host for every ComputeVcenterServer object with hostname and username, and
      // returns the answer as text.
      return host.run(Arrays.asList("query", "vmware_openstack:ComputeVcenterServer", "hostname,username"));
   }

   @Test
   public void configuresAndChecksComputeVcenterServers() throws Exception {
      connect();
      ComputeVcenterServer vc = new ComputeVcenterServer();
      vc.setAction("add");
      vc.setHostname("10.0.0.7");
      vc.setUsername(USER);
      vc.setPassword(PASSWORD);
      vc.setPort("443");
      assertEquals(200, service.configureComputeVcenterServer(vc).getCode());
      assertTrue(computeVcenterView().contains("10.0.0.7"));
      vc.setAction("edit");
      vc.setUsername("ops@vsphere.local");
      assertEquals(200, service.configureComputeVcenterServer(vc).getCode());
      assertTrue(computeVcenterView().contains("ops@vsphere.local"));
      vc.setAction("remove");
      assertEquals(200, service.configureComputeVcenterServer(vc).getCode());
      assertFalse(computeVcenterView().contains("10.0.0.7"));
      // Removing a server that is already gone is refused.
      assertEquals(-10, service.configureComputeVcenterServer(vc).getCode());

      assertEquals(200, service.validateComputeVcenterServerIp("10.0.0.6", USER, PASSWORD, "443").getCode());
      ConnectionResult refused = service.validateComputeVcenterServerIp("10.0.0.6", USER, "wrong", "443");
      assertEquals(-10, refused.getCode());
      assertEquals("vc.login.failed", refused.getErrorKey());
      // A rejected login is refused with the vCenter address as the only argument.
      assertArrayEquals(new String[] { "10.0.0.6" }, refused.getErrorParams());
      // the stand-in answers TLS at port 443 of its own address
      ConnectionResult cert = service.checkComputeVcenterServerSSLCertificate(ADDRESS);
      assertEquals(200, cert.getCode());
      assertEquals("CN=oms-standin", ((CertificateInfo) cert.getResultObj()).getSubject());

      ComputeVcenterServer about = new ComputeVcenterServer();
      about.setHostname("10.0.0.6");
      about.setUsername(USER);
      about.setPassword(PASSWORD);
      // A valid login returns the vCenter's about data as JSON text.
      assertTrue(service.fetchVcServerInfo(about).getResult().contains("\"build\":\"22385739\""));
      about.setPassword("wrong");
      assertEquals(-10, service.fetchVcServerInfo(about).getCode());
   }

   @Test
   public void readsAndChecksTheManagementVcenter() throws Exception {
      connect();
      // The management vCenter's address comes from the server's example state.
      assertEquals("10.0.0.5", service.fetchVcServerIp().getResult());
      assertEquals(200, service.validateVcIP("10.0.0.5", USER, PASSWORD).getCode());
      assertEquals(-10, service.validateVcIP("10.0.0.5", USER, "wrong").getCode());
   }

   @Test
   public void groupsAvailabilityZonesByVcenter() throws Exception {
      connect();
      // a second cluster in zone nova; the state also holds an entry that is not JSON
      ((Map<String, Object>) routes().get("clusters/vio/availabilityzones")).put(
            "{\"vcenter_ip\": \"10.0.0.6\", \"cluster_name\": \"compute-cluster-3\", \"cluster_moid\": \"domain-c11\"}",
            "nova");
      // Zones are grouped by vCenter address, and unreadable keys are skipped.
      Map<String, Map<String, Object>> zones = by("host", list(service.queryVCAvailabilityZoneList("vio")));
      assertEquals(2, zones.size());
      // Zone names of one vCenter are listed once each, in this order.
      assertEquals(Arrays.asList("nova", "az-2"), zones.get("10.0.0.6").get("availabilityZones"));
      Map<String, Map<String, Object>> reads = by("cluster_moid",
            (List<?>) zones.get("10.0.0.6").get("availabilityZoneReads"));
      assertEquals(3, reads.size());
      assertEquals("az-2", reads.get("domain-c9").get("zoneName"));
      assertEquals(Arrays.asList("nova"), zones.get("10.0.0.5").get("availabilityZones"));
      ConnectionResult unknown = service.queryVCAvailabilityZoneList("nosuch");
      assertEquals(-10, unknown.getCode());
      assertEquals("cluster.not.found", unknown.getErrorKey());
      assertArrayEquals(new String[] { "nosuch" }, unknown.getErrorParams());
   }

   /** The real nslookup (dnsutils) asking this machine's DNS server; HostNameLookupTest has the rest. */
   @Test
   public void tellsAHostNameNoDnsKnows() throws Exception {
      // The reserved .invalid domain never resolves, so this expects the not-found message from a
      // real lookup.
      ConnectionResult unknown = service.lookupServerIpByHostname("no-such-host.vio-standin.invalid");
      assertEquals(-10, unknown.getCode());
      assertEquals("The specified public hostname doesn't exist.", unknown.getErrorMessage());
   }
}
