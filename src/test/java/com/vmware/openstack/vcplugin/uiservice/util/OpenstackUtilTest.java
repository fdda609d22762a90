/*
 * Tests two OpenstackUtil helpers: compareVersionAndBulid, which answers 1 when an upgrade is
 * offered, -1 when none is and -2 for a missing build, and getOpenstackServiceException, which
 * gets an error key and arguments from an exception or from its cause.
 */
package com.vmware.openstack.vcplugin.uiservice.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.vmware.openstack.vcplugin.uiservice.exception.OpenstackServiceException;
import com.vmware.openstack.vcplugin.uiservice.rest.RestException;

import org.junit.Test;

public class OpenstackUtilTest {

   @Test
   public void compareVersionAndBuildDecidesWhetherAnUpgradeIsOffered() {
      // from 3.x on, the build numbers decide
      assertEquals(1, OpenstackUtil.compareVersionAndBulid("200", "100", "4.1.0", "3.1.0", "LARGE"));
      // Equal or lower new builds on 3.x or later give -1. For example, builds 100 against 200
      // with versions 4.1.0 and 3.1.0 answer -1.
      assertEquals(-1, OpenstackUtil.compareVersionAndBulid("100", "200", "4.1.0", "3.1.0", "LARGE"));
      assertEquals(-1, OpenstackUtil.compareVersionAndBulid("200", "200", "4.1.0", "4.1.0", "LARGE"));
      // a newer build of the same version, or of a minor release, is no upgrade
      assertEquals(-1, OpenstackUtil.compareVersionAndBulid("200", "100", "4.1.0", "4.1.0", "LARGE"));
      // A higher build within the same major version (4.1.0 against 4.0.0) still gives -1.
      assertEquals(-1, OpenstackUtil.compareVersionAndBulid("200", "100", "4.1.0", "4.0.0", "LARGE"));
      // a lower build number of the next major release still is
      assertEquals(1, OpenstackUtil.compareVersionAndBulid("100", "200", "5.0.0", "4.1.0", "LARGE"));
      // before 3.x the versions decide
      assertEquals(1, OpenstackUtil.compareVersionAndBulid("1", "2", "2.5.0", "2.0.0", "LARGE"));
      // The same 2.0.0 to 3.0.0 step that a LARGE deployment would check by version gives -1 for
      // SINGLEVM.
      assertEquals(-1, OpenstackUtil.compareVersionAndBulid("1", "2", "3.0.0", "2.0.0", "SINGLEVM"));
      // A null first build answers -2 before any version is compared.
      assertEquals(-2, OpenstackUtil.compareVersionAndBulid(null, "2", "3.0.0", "2.0.0", "LARGE"));
   }

   @Test
   public void readsTheServersErrorKeyAndArgumentsAlsoFromAWrappedCause() {
      RestException refused = new RestException("cluster.not.found", new String[] { "nosuch" });
      OpenstackServiceException failed = new OpenstackServiceException("task.failed", new String[] { "a", "b" });
      // Each exception is passed both as itself and wrapped as a cause, so the helper must look
      // one level down.
      for (Exception e : new Exception[] { refused, new Exception(refused), failed, new Exception(failed) }) {
         OpenstackServiceException read = OpenstackUtil.getOpenstackServiceException(e);
         boolean rest = e == refused || e.getCause() == refused;
         assertEquals(rest ? "cluster.not.found" : "task.failed", read.getKey());
         assertArrayEquals(rest ? new String[] { "nosuch" } : new String[] { "a", "b" }, read.getParams());
      }
   }
}
