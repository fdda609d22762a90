/*
 * Drives the five data-provider adapters through getData with hand-built QuerySpecs and checks the
 * properties they return, then changes datastores and networks through the service's providers and
 * reads each change back through the same adapters. all, byName and spec build the specs, query
 * sends them to the adapter bean named in the host's context, and items flattens each result set
 * into one property map per item. Every test calls connect() first. Several tests write to the
 * server state shared through status() and collection(); the build number is put back in a finally
 * block, and the paging test trims off the networks it added.
 */
package com.vmware.openstack.vcplugin.uiservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.vmware.openstack.apitypes.Datastore.DatastoreType;
import com.vmware.openstack.apitypes.IpBlock;
import com.vmware.openstack.vcplugin.uiservice.adapter.ModelObjectUriResolver;
import com.vmware.openstack.vcplugin.uiservice.model.ConnectionResult;
import com.vmware.openstack.vcplugin.uiservice.model.NodeReadInfo;
import com.vmware.vise.data.Constraint;
import com.vmware.vise.data.PropertySpec;
import com.vmware.vise.data.ResourceSpec;
import com.vmware.vise.data.query.CompositeConstraint;
import com.vmware.vise.data.query.DataProviderAdapter;
import com.vmware.vise.data.query.ObjectIdentityConstraint;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.QuerySpec;
import com.vmware.vise.data.query.RelationalConstraint;
import com.vmware.vise.data.query.RequestSpec;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;
import com.vmware.vise.data.query.ResultSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

/** The five data views, and the datastore and network changes they show. */
public class DataViewJobsTest extends JobTestSupport {

   /**
    * Target types the adapters answer; spec() also copies the type into the query name.
    */
   private static final String CLUSTER = "vmware_openstack:Cluster";
   private static final String UPGRADE = "vmware_openstack:ClusterUpgrade";
   private static final String VC = "vmware_openstack:ComputeVcenterServer";
   private static final String DATASTORE = "vmware_openstack:DataStore";
   private static final String NETWORK = "vmware_openstack:Network";
   /**
    * One shared resolver, so every identity constraint builds its URI the same way.
    */
   private static final ModelObjectUriResolver URIS = new ModelObjectUriResolver();

   /**
    * A constraint carrying only a target type, which the tests use to ask for every object of that
    * type.
    */
   private static Constraint all(String type) {
      Constraint all = new Constraint();
      all.targetType = type;
      return all;
   }

   /** One object by its URI, or several in a composite constraint. */
   private static Constraint byName(String type, String... names) {
      List<Constraint> nested = new ArrayList<Constraint>();
      for (String name : names) {
         ObjectIdentityConstraint oic = new ObjectIdentityConstraint();
         // Each URI is built from an id in the "openstack" namespace; the host's query output
         // shows such ids as openstack:vio2.
         oic.target = URIS.createUri(type, URIS.createId("openstack", name));
         oic.targetType = type;
         nested.add(oic);
      }
      // A single name gives the bare identity constraint instead of a one-element composite.
      // Repeated names are kept, so five copies of "vio" match five times in the paging test.
      if (nested.size() == 1) {
         return nested.get(0);
      }
      CompositeConstraint cc = new CompositeConstraint();
      cc.targetType = type;
      cc.nestedConstraints = nested.toArray(new Constraint[0]);
      return cc;
   }

   /**
    * All requested properties go into one PropertySpec. max and offset pass straight into the
    * ResultSpec, and null leaves that side of the window open.
    */
   private static QuerySpec spec(Constraint constraint, Integer max, Integer offset, String... properties) {
      QuerySpec qs = new QuerySpec();
      qs.name = constraint.targetType;
      qs.resourceSpec = new ResourceSpec();
      qs.resourceSpec.constraint = constraint;
      qs.resourceSpec.propertySpecs = new PropertySpec[] { new PropertySpec() };
      qs.resourceSpec.propertySpecs[0].propertyNames = properties;
      qs.resultSpec = new ResultSpec();
      qs.resultSpec.maxResultCount = max;
      qs.resultSpec.offset = offset;
      return qs;
   }

   /**
    * All specs travel in one RequestSpec, and the array holds one ResultSet per spec in the same
    * order, which is why the tests index results by position.
    */
   private static ResultSet[] query(String adapter, QuerySpec... specs) throws Exception {
      RequestSpec request = new RequestSpec();
      request.querySpec = specs;
      return host.context().getBean(adapter, DataProviderAdapter.class).getData(request).resultSet;
   }

   /** The properties of each item, in order. */
   private static List<Map<String, Object>> items(ResultSet rs) {
      List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
      for (ResultItem item : rs.items) {
         // One HashMap per item: a property the adapter leaves out reads back as null, and
         // containsKey tells an absent property from one present with a null value.
         Map<String, Object> properties = new HashMap<String, Object>();
         for (PropertyValue pv : item.properties) {
            properties.put(pv.propertyName, pv.value);
         }
         items.add(properties);
      }
      return items;
   }

   /**
    * No paging window; null means the adapter matched nothing, so callers can assertNull on
    * unknown names.
    */
   private static Map<String, Object> one(String adapter, String type, String name, String... properties)
         throws Exception {
      List<Map<String, Object>> items = items(query(adapter, spec(byName(type, name), null, null, properties))[0]);
      return items.isEmpty() ? null : items.get(0);
   }

   /**
    * Reads "name" from each item, so the spec must have asked for that property, or the list holds
    * nulls.
    */
   private static List<Object> names(ResultSet rs) {
      List<Object> names = new ArrayList<Object>();
      for (Map<String, Object> item : items(rs)) {
         names.add(item.get("name"));
      }
      return names;
   }

   /**
    * Unchecked cast of the "status" entry of the server state; the tests put values into the map
    * it returns.
    */
   @SuppressWarnings("unchecked")
   private static Map<String, Object> status() {
      return (Map<String, Object>) oms.state().get("status");
   }

   /**
    * The list that routes() holds for the route; tests add to it or trim it to change what the
    * adapters list.
    */
   @SuppressWarnings("unchecked")
   private static List<Object> collection(String route) {
      return (List<Object>) routes().get(route);
   }

   /**
    * Sends the JSON as a DatastoreSpec of the given type, such as "add" or "remove", through the
    * service's datastore provider.
    */
   private static ConnectionResult datastores(String type, String json) {
      return service.datastoreProvider(parm("DatastoreSpec", type, json));
   }

   /**
    * Same as datastores, but as a NetworkSpec through the network provider; its types are "add",
    * "apply" and "remove".
    */
   private static ConnectionResult networks(String type, String json) {
      return service.networkProvider(parm("NetworkSpec", type, json));
   }

   @SuppressWarnings("unchecked")
   private static List<String> begins(Map<String, Object> network, String blocks) {
      List<String> begins = new ArrayList<String>();
      for (IpBlock block : (List<IpBlock>) network.get(blocks)) {
         begins.add(block.getBeginIp());
      }
      return begins;
   }

   @Test
   @SuppressWarnings("unchecked")
   public void clustersShowTheirPlanAndWhetherTheServerOffersAnUpgrade() throws Exception {
      connect();
      String[][] views = { { "clusterDataAdapter", CLUSTER }, { "clusterUpgradeDataAdapter", UPGRADE } };
      for (String[] view : views) {
         // "bogus" is requested on purpose; the check after it shows that an unknown property name
         // is left out of the item rather than set to null.
         ResultSet all = query(view[0], spec(all(view[1]), null, null, "name", "status", "enableUpgrade",
               "deploymentType", "attributes", "primaryIconId", "bogus"))[0];
         Map<String, Object> vio = items(all).get(0);
         assertEquals("vio", vio.get("name"));
         assertEquals("RUNNING", vio.get("status"));
         assertEquals("LARGE", vio.get("deploymentType"));
         assertEquals("com_acme_openstackui:clustersicon", vio.get("primaryIconId"));
         assertFalse(vio.containsKey("bogus"));
         // the server (6.0.0, build 1234567) is newer than the cluster (5.1.0, build 1000000)
         assertEquals("yes", vio.get("enableUpgrade"));
         String plan = ((Map<String, String>) vio.get("attributes")).get("plan");
         // The "plan" attribute is JSON text for an array of nodes, read back into NodeReadInfo to
         // check the addresses of single nodes.
         NodeReadInfo[] nodes = new ObjectMapper().readValue(plan, NodeReadInfo[].class);
         assertEquals("10.0.1.11", nodes[0].mgtIp);
         assertEquals("10.0.2.12", nodes[1].dataIp);
         // the server's build as the plug-in learns it with each call
         status().put("buildNumber", "999999");
         // The finally block puts the build back, so the next view and later tests see 1234567
         // even when the assertion fails.
         try {
            assertEquals("no", one(view[0], view[1], "vio", "enableUpgrade").get("enableUpgrade"));
         } finally {
            status().put("buildNumber", "1234567");
         }
         // An unknown name matches nothing, so one() returns null instead of an empty map.
         assertNull(one(view[0], view[1], "no-such-cluster", "name"));
      }
      // a cluster the server gained since: no attributes means a LARGE deployment
      Map<String, Object> added = new HashMap<String, Object>();
      added.put("name", "vio-2");
      added.put("status", "STOPPED");
      added.put("version", "6.0.0");
      added.put("buildNumber", "1234567");
      // Appended straight to the server's cluster list; there are no attributes, so the deployment
      // type must come from the default.
      collection("clusters").add(added);
      Map<String, Object> vio2 = one("clusterDataAdapter", CLUSTER, "vio-2", "status", "deploymentType",
            "enableUpgrade");
      assertEquals("STOPPED", vio2.get("status"));
      assertEquals("LARGE", vio2.get("deploymentType"));
      // Version and build equal the server's (6.0.0, 1234567), so no upgrade is offered.
      assertEquals("no", vio2.get("enableUpgrade"));
   }

   @Test
   public void showsComputeVcenterServersDatastoresAndNetworks() throws Exception {
      connect();
      Map<String, Object> vc = items(query("computeVcenterServerDataAdapter",
            spec(all(VC), null, null, "name", "port", "management", "uuid"))[0]).get(0);
      assertEquals("10.0.0.6", vc.get("name"));
      assertEquals("443", vc.get("port"));
      // management comes back as a Boolean, not as a string.
      assertEquals(false, vc.get("management"));
      // Looking the server up by its name through an identity constraint reaches the same object
      // that the unconstrained query listed.
      assertEquals("6f1c8a52-3d4e-4c11-9a0b-2e7d5c8f9a10", one("computeVcenterServerDataAdapter", VC,
            "10.0.0.6", "uuid").get("uuid"));

      assertEquals(Arrays.asList("ds-shared"), names(query("dataStoreDataAdapter",
            spec(all(DATASTORE), null, null, "name"))[0]));
      Map<String, Object> ds = one("dataStoreDataAdapter", DATASTORE, "ds-shared", "type", "totalSpaceGB",
            "freeSpaceGB", "datastoreReadDetails");
      // type comes back as the DatastoreType constant, not as its name.
      assertEquals(DatastoreType.SHARED, ds.get("type"));
      // Space values come back as Doubles, so the expected values are written 4096.0 and 2048.0;
      // an int literal would box to Integer and fail assertEquals.
      assertEquals(4096.0, ds.get("totalSpaceGB"));
      assertEquals(2048.0, ds.get("freeSpaceGB"));
      assertEquals(1, ((List<?>) ds.get("datastoreReadDetails")).size());

      Map<String, Object> net = one("networkDataAdapter", NETWORK, "mgmt-net", "isDhcp", "gateway", "netmask",
            "dns1", "allIpBlocks", "freeIpBlocks", "assignedIpBlocks", "ipAllocEntries");
      assertEquals(false, net.get("isDhcp"));
      assertEquals("10.0.1.1", net.get("gateway"));
      assertEquals("255.255.255.0", net.get("netmask"));
      assertEquals("10.0.0.2", net.get("dns1"));
      assertEquals(Arrays.asList("10.0.1.10"), begins(net, "allIpBlocks"));
      assertEquals(Arrays.asList("10.0.1.14"), begins(net, "freeIpBlocks"));
      assertEquals(Arrays.asList("10.0.1.10"), begins(net, "assignedIpBlocks"));
      assertEquals(2, ((List<?>) net.get("ipAllocEntries")).size());
   }

   @Test
   public void everyViewAnswersAnInvalidSpecInItsOwnResultSetAndPages() throws Exception {
      connect();
      String[][] views = { { "clusterDataAdapter", CLUSTER, "vio" }, { "clusterUpgradeDataAdapter", UPGRADE, "vio" },
            { "computeVcenterServerDataAdapter", VC, "10.0.0.6" }, { "dataStoreDataAdapter", DATASTORE, "ds-shared" },
            { "networkDataAdapter", NETWORK, "mgmt-net" } };
      for (String[] view : views) {
         Constraint relational = new RelationalConstraint();
         relational.targetType = view[1];
         CompositeConstraint mixed = new CompositeConstraint();
         mixed.nestedConstraints = new Constraint[] { all(view[1]), relational };
         // Five copies of one name, so each view has five matches without adding objects.
         Constraint five = byName(view[1], view[2], view[2], view[2], view[2], view[2]);
         // The wrong type is NETWORK for the cluster view and CLUSTER for every other view, so it
         // never matches the view's own type.
         ResultSet[] sets = query(view[0], spec(relational, null, null), spec(five, 2, 4, "name"),
               spec(all(view[1].equals(CLUSTER) ? NETWORK : CLUSTER), null, null), spec(mixed, null, null),
               spec(five, 3, 4, "name"));
         assertNotNull(view[1], sets[0].error);
         assertNotNull(view[1], sets[2].error);
         assertNotNull(view[1], sets[3].error);
         assertNull(sets[1].error);
         // totalMatchedObjectCount counts every match, not just the window: 5 here, against 2
         // items returned.
         assertEquals(view[1], 5, sets[1].totalMatchedObjectCount.intValue());
         assertEquals(view[1], 2, sets[1].items.length);
         // a window past the end is cut there
         assertEquals(view[1], 2, sets[4].items.length);
      }
   }

   @Test
   public void pagingCountsTheOffsetFromOne() throws Exception {
      connect();
      for (String name : new String[] { "n2", "n3", "n4", "n5" }) {
         Map<String, Object> network = new HashMap<String, Object>();
         network.put("name", name);
         collection("networks").add(network);
      }
      Constraint five = byName(NETWORK, "mgmt-net", "n2", "n3", "n4", "n5");
      // Traced windows: (max 2, offset 3) gives n3, n4; offsets 0 and 1 both give the first two;
      // (max 1, offset 5) gives n5; no max from offset 2 gives n2 to n5.
      ResultSet[] sets = query("networkDataAdapter", spec(five, 2, 3, "name"), spec(five, 2, 0, "name"),
            spec(five, 2, 1, "name"), spec(five, 1, 5, "name"), spec(five, null, 2, "name"));
      assertEquals(Arrays.asList("n3", "n4"), names(sets[0]));
      assertEquals(Arrays.asList("mgmt-net", "n2"), names(sets[1]));
      assertEquals(Arrays.asList("mgmt-net", "n2"), names(sets[2]));
      assertEquals(Arrays.asList("n5"), names(sets[3]));
      // without a maximum the window runs to the end
      assertEquals(Arrays.asList("n2", "n3", "n4", "n5"), names(sets[4]));
      // Drops the four appended networks, at indexes 1 to 4, so mgmt-net stands alone again for
      // the other tests.
      collection("networks").subList(1, 5).clear();
   }

   @Test
   public void addsAndRemovesDatastores() throws Exception {
      connect();
      // The JSON uses single quotes, and the request still answers 200.
      assertEquals(200, datastores("add", "{'name': 'ds-local', 'type': 'LOCAL', 'spec': ['ds-local-*']}").getCode());
      // the type must be a constant's exact name; another is left out and the datastore still added
      assertEquals(200, datastores("add", "{'name': 'ds-odd', 'type': 'local', 'spec': ['ds-odd']}").getCode());
      assertEquals(DatastoreType.LOCAL, one("dataStoreDataAdapter", DATASTORE, "ds-local", "type").get("type"));
      assertNull(one("dataStoreDataAdapter", DATASTORE, "ds-odd", "type").get("type"));

      assertEquals(200, datastores("remove", "{'name': 'ds-local'}").getCode());
      assertEquals(200, datastores("remove", "{'name': 'ds-odd'}").getCode());
      // After both removals, only the fixture's ds-shared is left.
      assertEquals(Arrays.asList("ds-shared"), names(query("dataStoreDataAdapter",
            spec(all(DATASTORE), null, null, "name"))[0]));
      // A name that was already removed is refused with entry.not.found, and the refusal names it.
      assertRefused(datastores("remove", "{'name': 'ds-local'}"), "entry.not.found", "ds-local");
   }

   @Test
   public void addsExtendsShrinksAndRemovesNetworks() throws Exception {
      connect();
      assertEquals(200, networks("add", "{'name': 'net-2', 'portGroup': 'PG2', 'dhcp': false, 'gateway': '10.0.5.1',"
            + " 'netmask': '255.255.255.0', 'ipBlocks': [{'beginIp': '10.0.5.10', 'endIp': '10.0.5.20'}]}").getCode());
      Map<String, Object> added = one("networkDataAdapter", NETWORK, "net-2", "portGroup", "freeIpBlocks");
      assertEquals("PG2", added.get("portGroup"));
      assertEquals(Arrays.asList("10.0.5.10"), begins(added, "freeIpBlocks"));

      // "apply" adds or removes the range that NetworkSpec.type names; another type changes nothing
      String range = "{'name': '%s', 'type': '%s', 'ipBlocks': [{'beginIp': '10.0.5.%s', 'endIp': '10.0.5.%s'}]}";
      // Traced from blocks [10-20]: addIPRange adds [30-40], removeIPRange drops [10-20], and
      // "add" is ignored, so one block begins at .30.
      assertEquals(200, networks("apply", String.format(range, "net-2", "addIPRange", "30", "40")).getCode());
      assertEquals(200, networks("apply", String.format(range, "net-2", "removeIPRange", "10", "20")).getCode());
      assertEquals(200, networks("apply", String.format(range, "net-2", "add", "50", "60")).getCode());
      Map<String, Object> changed = one("networkDataAdapter", NETWORK, "net-2", "allIpBlocks", "freeIpBlocks");
      assertEquals(Arrays.asList("10.0.5.30"), begins(changed, "allIpBlocks"));
      // The block added by apply is also wholly free.
      assertEquals(Arrays.asList("10.0.5.30"), begins(changed, "freeIpBlocks"));

      // An unknown network is refused even for a range change, and the refusal names the network.
      assertRefused(networks("apply", String.format(range, "no-net", "addIPRange", "1", "2")),
            "entry.not.found", "no-net");
      assertEquals(200, networks("remove", "{'name': 'net-2'}").getCode());
      // After removal, a lookup by name finds nothing, so one() returns null.
      assertNull(one("networkDataAdapter", NETWORK, "net-2", "name"));
   }
}
