/*
 * Base class for the job tests. Each test class starts one OMS server from
 * stubs/oms-server/example-state.json, and each test gets a freshly wired ExampleHost whose
 * context supplies the OpenstackService under test. Tests change the server's answers through
 * routes(), which returns the map held in the server's state, so edits show in later answers and
 * last for the rest of the class unless put back. connect() must run before calls that need a
 * connected server; tests that check the refusal given before connecting call the service first.
 */
package com.vmware.openstack.vcplugin.uiservice;

import static org.junit.Assert.assertEquals;

import com.vmware.openstack.vcplugin.uiservice.model.ConnectionResult;
import com.vmware.openstack.vcplugin.uiservice.model.ParmSpec;
import com.vmware.openstack.vcplugin.uiservice.util.LdapMultiDomainStoreUtil;
import com.vmware.openstack.vcplugin.uiservice.util.OmsServerUtil;
import com.vmware.openstack.vcplugin.uiservice.util.OpenstackUtil;

import host.ExampleHost;
import oms.OmsServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Each test class gets the management server stand-in started with the example state; each test
 * gets the plug-in wired by the example host and a folder of its own as java.io.tmpdir. connect()
 * connects the plug-in as a user would. The stand-in's address comes from -Doms.address.
 */
public abstract class JobTestSupport {

   /**
    * The server binds to this address; it defaults to the loopback address when -Doms.address is
    * not set.
    */
   protected static final String ADDRESS = System.getProperty("oms.address", "127.0.0.1");
   /**
    * Used both as the host's id and inside the VM reference passed to userDataSave.
    */
   protected static final String GUID = "11111111-2222-3333-4444-555555555555";
   protected static final String SESSION = "vc-session-example";

   protected static OmsServer oms;
   protected static ExampleHost host;
   protected static OpenstackService service;

   @BeforeClass
   public static void startStandIn() throws Exception {
      // Clears the plug-in's static store and server guid so nothing from an earlier class carries
      // over.
      LdapMultiDomainStoreUtil.saveContentToStore("multi_ldap_domains", "", false);
      OpenstackUtil.setServGuid("");
      oms = new OmsServer(new File("stubs/oms-server/example-state.json"), ADDRESS);
      oms.start();
   }

   /**
    * Each test starts with a newly wired plug-in and no files of its own: no saved server, no
    * trusted certificate.
    */
   @Before
   public void startHost() throws Exception {
      // A new temporary folder per test keeps files saved by one test away from the next.
      System.setProperty("java.io.tmpdir", Files.createTempDirectory("vio-test").toString());
      host = new ExampleHost(GUID, SESSION);
      service = host.context().getBean(OpenstackService.class);
   }

   @After
   public void stopHost() {
      host.close();
   }

   @AfterClass
   public static void stopStandIn() throws Exception {
      oms.stop();
   }

   /** Trusts the stand-in's certificate, saves its address and connects, as the UI does. */
   protected static void connect() throws Exception {
      // Checking the certificate first must answer -10; saving it afterwards must succeed.
      assertEquals(-10, service.checkSSLCertificate(ADDRESS).getCode());
      assertEquals(200, service.saveSSLCertificate(false).getCode());
      // The VM reference has the form GUID:VirtualMachine:moref.
      assertEquals(200, service.userDataSave(ADDRESS, GUID + ":VirtualMachine:vm-42", "vio-oms").getCode());
      ConnectionResult connected = service.testConnection(ADDRESS, GUID, false);
      // A successful connection reports code 1, not 200.
      assertEquals(1, connected.getCode());
   }

   /** A provider request: the spec's class name, the action type and the spec, ' for ". */
   protected static ParmSpec parm(String name, String type, String json) {
      ParmSpec parm = new ParmSpec();
      parm.name = name;
      parm.type = type;
      // Lets tests write JSON inline with single quotes; any ' inside a value also becomes ".
      parm.jsonstr = json.replace('\'', '"');
      return parm;
   }

   /** A refusal as the service reports it: -10 with the server's error code and arguments. */
   protected static void assertRefused(ConnectionResult result, String key, String... params) {
      assertEquals(-10, result.getCode());
      assertEquals(key, result.getErrorKey());
      // Compares the error arguments as lists, so both order and count must match.
      assertEquals(Arrays.asList(params), Arrays.asList(result.getErrorParams()));
   }

   @SuppressWarnings("unchecked")
   protected static Map<String, Object> routes() {
      return (Map<String, Object>) oms.state().get("routes");
   }

   /** Runs the call with service-config.properties replaced by the given text. */
   protected static <T> T withSettings(String settings, Callable<T> call) throws Exception {
      // The file goes to the root of the test classpath, where OmsServerUtil reloads it from.
      File file = new File(new File(JobTestSupport.class.getResource("/").toURI()), "service-config.properties");
      // ISO-8859-1 is the byte encoding java.util.Properties expects for properties files.
      Files.write(file.toPath(), settings.getBytes(StandardCharsets.ISO_8859_1));
      OmsServerUtil.reloadPropertiesFile();
      try {
         return call.call();
      } finally {
         // Deleting the file and reloading in finally restores the default settings even if the
         // call throws.
         file.delete();
         OmsServerUtil.reloadPropertiesFile();
      }
   }
}
