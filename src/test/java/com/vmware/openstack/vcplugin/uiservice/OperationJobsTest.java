/*
 * Tests the service's maintenance calls against the OMS server: syslog server changes and their
 * task, the log bundle link, patch upload and apply or revert, CEIP and server settings, and
 * licence status. Calls that start a server task save it in a file the plug-in keeps, read through
 * FileDbUtils. Later fetches then report the task until it ends and the file is cleared.
 * withTaskSteps swaps the server's scripted task answers for one call and puts them back
 * afterwards.
 */
package com.vmware.openstack.vcplugin.uiservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vmware.openstack.vcplugin.uiservice.model.ConnectionResult;
import com.vmware.openstack.vcplugin.uiservice.model.LicenseStatusRead;
import com.vmware.openstack.vcplugin.uiservice.model.PatchData;
import com.vmware.openstack.vcplugin.uiservice.model.SysLogServer;
import com.vmware.openstack.vcplugin.uiservice.util.FileDbUtils;
import com.vmware.openstack.vcplugin.uiservice.util.UIMessageUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

/** Syslog server, log bundle, patches, CEIP, server settings and licence. */
public class OperationJobsTest extends JobTestSupport {

   private static final ObjectMapper MAPPER = new ObjectMapper();
   /**
    * Names of the plug-in's task files for the syslog and patch tasks.
    */
   private static final String SYSLOG_TASK = "openstack_syslog_db_file.tmp";
   private static final String PATCH_TASK = "ui_openstack_db_file.dbs";

   private static SysLogServer syslogServer() throws Exception {
      ConnectionResult info = service.doLogInsightServerInfo();
      // Every read also checks that the server reports its version alongside the settings.
      assertEquals("6.0.0", info.getServerVersion());
      return MAPPER.readValue(info.getResult(), SysLogServer.class);
   }

   private static PatchData[] patches() throws Exception {
      return MAPPER.readValue(service.fetchPatchList().getResult(), PatchData[].class);
   }

   private interface Call {
      void run() throws Exception;
   }

   /** Runs the call while the server's tasks go through the given steps. */
   private static void withTaskSteps(List<Map<String, Object>> steps, Call call) throws Exception {
      // Map.put returns the previous steps, which are restored in finally even if that value was
      // null.
      Object kept = oms.state().put("taskSteps", steps);
      try {
         call.run();
      } finally {
         oms.state().put("taskSteps", kept);
      }
   }

   @Test
   public void changesTheSyslogServerAndFollowsItsTask() throws Exception {
      connect();
      assertEquals("10.0.0.20", syslogServer().syslog_server);
      // A reachable address and port answer the text "true".
      assertEquals("true", service.validatingSyslogServerAddressAndPort("10.0.0.20", "514").getResult());
      ConnectionResult unreachable = service.validatingSyslogServerAddressAndPort("10.0.0.99", "514");
      assertEquals(-10, unreachable.getCode());
      // The error key carries the message text from UIMessageUtil, and its one argument joins
      // address and port as "address:port".
      assertEquals(UIMessageUtil.getKeyValue("syslog.server.address.validate.error"), unreachable.getErrorKey());
      assertArrayEquals(new String[] { "10.0.0.99:514" }, unreachable.getErrorParams());

      // With no saved task, the fetch answers "noTask".
      assertEquals("noTask", service.fetchChangeLogInsightServerInfoTask().getResult());
      assertEquals(200, service.modifyLogInsightServerInfo("10.0.0.21", "1514", "tcp", "vio2", "").getCode());
      SysLogServer changed = syslogServer();
      assertEquals("10.0.0.21:1514 tcp vio2", changed.syslog_server + ":" + changed.syslog_server_port + " "
            + changed.syslog_server_protocol + " " + changed.syslog_server_tag);
      // A change without a cluster name saves the task to SYSLOG_TASK.
      assertFalse(FileDbUtils.readDbFileContent(SYSLOG_TASK).isEmpty());
      // Successive fetches see the task STARTED and then COMPLETED. After the COMPLETED answer the
      // saved task is dropped, so the next fetch gives noTask.
      assertTrue(service.fetchChangeLogInsightServerInfoTask().getResult().contains("\"status\":\"STARTED\""));
      assertTrue(service.fetchChangeLogInsightServerInfoTask().getResult().contains("\"status\":\"COMPLETED\""));
      assertEquals("noTask", service.fetchChangeLogInsightServerInfoTask().getResult());
      // with a cluster name the task is not kept
      assertEquals(200, service.modifyLogInsightServerInfo("10.0.0.20", "514", "udp", "vio", "vio").getCode());
      assertEquals("noTask", service.fetchChangeLogInsightServerInfoTask().getResult());
   }

   @Test
   public void keepsASyslogTaskUntilItFails() throws Exception {
      connect();
      // running keeps a task alive; failed ends it by status, and failedNodes ends it by naming a
      // failed node although the status is still STARTED.
      Map<String, Object> running = Map.of("status", "STARTED", "progress", 0.5, "failNodes", List.of());
      Map<String, Object> failed = Map.of("status", "FAILED", "progress", 0.5, "errorMessage", "unreachable");
      Map<String, Object> failedNodes = Map.of("status", "STARTED", "progress", 0.5, "failNodes", List.of("vio-controller-0"));
      withTaskSteps(List.of(running), () -> {
         service.modifyLogInsightServerInfo("10.0.0.20", "514", "udp", "vio", null);
         assertTrue(service.fetchChangeLogInsightServerInfoTask().getResult().contains("STARTED"));
         // A STARTED task with no failed nodes is still reported on the second fetch.
         assertTrue(service.fetchChangeLogInsightServerInfoTask().getResult().contains("STARTED"));
      });
      for (Map<String, Object> ending : List.of(failed, failedNodes)) {
         withTaskSteps(List.of(ending), () -> {
            service.modifyLogInsightServerInfo("10.0.0.20", "514", "udp", "vio", null);
            assertTrue(service.fetchChangeLogInsightServerInfoTask().getResult().contains("\"progress\":0.5"));
            // Either ending is shown once with its progress, then forgotten.
            assertEquals("noTask", service.fetchChangeLogInsightServerInfoTask().getResult());
         });
      }
   }

   @Test
   public void linksTheFirstDeploymentsLogBundle() throws Exception {
      // Before connecting there is no server to ask, so the call answers -10.
      assertEquals(-10, service.fetchServerLogFileLink("vio").getCode());
      connect();
      // The link is that of the first deployment on the server, whatever cluster name is passed.
      assertEquals("https://oms.example.com/bundles/vio-support.tgz", service.fetchServerLogFileLink("other").getResult());
   }

   @Test
   public void uploadsOnlyWellNamedPatchFilesAndRemovesThem() throws Exception {
      connect();
      // The folder is relative to the working directory and is deleted afterwards only if this
      // test created it.
      File folder = new File("OpenstackPatchFileTemp");
      boolean made = folder.mkdir();
      File patch = new File(folder, "vio-patch_6.0.2.deb");
      try {
         Files.write(patch.toPath(), new byte[] { 1 });
         ConnectionResult uploaded = service.uploadPatchFile(patch.getName());
         assertEquals(200, uploaded.getCode());
         assertEquals("vio-patch_6.0.2.deb", uploaded.getResult());
         // A successful upload removes the local file and answers with its name.
         assertFalse(patch.exists());
         String invalid = UIMessageUtil.getKeyValue("get.patch.file.invliad.format.error");
         Files.write(new File(folder, "vio-patch.tar").toPath(), new byte[] { 1 });
         // a well-named file that is not there, names the rule refuses, and a file that is no .deb
         for (String name : new String[] { "vio-patch_6.0.2.deb", "vio patch.deb", "../vio-patch.deb", "vio-patch.tar" }) {
            ConnectionResult refused = service.uploadPatchFile(name);
            assertEquals(name, -10, refused.getCode());
            assertEquals(name, invalid, refused.getErrorKey());
         }
      } finally {
         new File(folder, "vio-patch.tar").delete();
         patch.delete();
         if (made) {
            folder.delete();
         }
      }
   }

   @Test
   public void followsAnAppliedOrRevertedPatchUntilItsTaskEnds() throws Exception {
      // Before connecting, the list call fails with the patch-list error text as its key.
      assertEquals(UIMessageUtil.getKeyValue("get.patch.list.error"), service.fetchPatchList().getErrorKey());
      connect();
      assertEquals(200, service.patchApply("vio-patch-601", "6.0.1", "vio-patch-601.deb").getCode());
      // The saved task line ends with "#name#version" of the applied patch.
      assertTrue(FileDbUtils.readDbFileContent(PATCH_TASK).endsWith("#vio-patch-601#6.0.1"));
      PatchData[] listed = patches();
      // Only the patch being applied carries task JSON in this listing.
      assertTrue(listed[0].getTaskJson().contains("\"status\":\"STARTED\""));
      assertNull(listed[1].getTaskJson());
      // With the default steps the task has ended by the next listing, and the task file is
      // emptied.
      assertNull(patches()[0].getTaskJson());
      assertEquals("", FileDbUtils.readDbFileContent(PATCH_TASK));
      // a failed revert is dropped at once, a failed apply stays shown
      Map<String, Object> failed = Map.of("status", "FAILED", "progress", 0.5, "errorMessage", "dpkg failed");
      withTaskSteps(List.of(failed), () -> {
         assertEquals(200, service.patchRevert("vio-patch-600", "6.0.0", "vio-patch-600.deb").getCode());
         // A failed revert is cleared at the first listing after it.
         assertNull(patches()[1].getTaskJson());
         assertEquals("", FileDbUtils.readDbFileContent(PATCH_TASK));
         service.patchApply("vio-patch-601", "6.0.1", "vio-patch-601.deb");
         assertTrue(patches()[0].getTaskJson().contains("dpkg failed"));
         // A failed apply keeps its error on every listing, not just the first.
         assertTrue(patches()[0].getTaskJson().contains("dpkg failed"));
      });
   }

   @Test
   public void savesAndReadsTheCeipSetting() throws Exception {
      // Reading the CEIP setting before connecting answers -10.
      assertEquals(-10, service.queryCEIPConfig(false).getCode());
      connect();
      assertEquals("{\"status\":\"true\"}", service.queryCEIPConfig(false).getResult());
      assertEquals(200, service.saveCEIPConfig(false).getCode());
      // Saving false writes the text "false" to the server's datacollector route.
      assertEquals("false", routes().get("datacollector"));
      // Passing true adds the audit log's address to the answer.
      Map<?, ?> read = MAPPER.readValue(service.queryCEIPConfig(true).getResult(), Map.class);
      assertEquals(Map.of("status", "false", "address", "/var/log/oms/ph-audit.log"), read);
   }

   @Test
   public void readsServerSettingsAndTheUnlicensedStatus() throws Exception {
      assertEquals(-10, service.fetchVIOLicense().getCode());
      connect();
      assertEquals(Map.of("allowSharedEdgeClusterWithNova", false, "allowMultiVc", true),
            service.fetchOMSConfiguration().getResultObj());
      // Taking the time before and after the call brackets the nowTime the service stamps on the
      // result.
      long before = System.currentTimeMillis();
      LicenseStatusRead licence = (LicenseStatusRead) service.fetchVIOLicense().getResultObj();
      assertFalse(licence.isLicensed());
      // An unlicensed server reads as both not licensed and expired.
      assertTrue(licence.isExpired());
      assertTrue(licence.getNowTime() >= before && licence.getNowTime() <= System.currentTimeMillis());
   }
}
