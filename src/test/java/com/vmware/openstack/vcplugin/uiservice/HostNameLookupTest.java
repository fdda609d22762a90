/*
 * Checks that the service's host-name lookup answers 200 with the addresses nslookup prints for a
 * name.
 */
package com.vmware.openstack.vcplugin.uiservice;

import static org.junit.Assert.assertEquals;

import com.vmware.openstack.vcplugin.uiservice.model.ConnectionResult;

import org.junit.Test;

/**
 * Host name lookup on the stand-in nslookup (stubs/nslookup), which answers from stubs/nslookup/example-hosts.
 * The pom's surefire execution "stand-in-nslookup" puts it first on PATH and runs this class only;
 * the default execution leaves it out.
 */
public class HostNameLookupTest extends JobTestSupport {

   @Test
   public void answersTheAddressesNslookupPrints() throws Exception {
      ConnectionResult found = service.lookupServerIpByHostname("vcenter-compute.example.com");
      assertEquals(200, found.getCode());
      assertEquals("10.0.0.6", found.getResult());
      // the DNS server's own Address line is not an answer; an IPv6 address is kept whole
      assertEquals("10.0.1.100,fd00::100", service.lookupServerIpByHostname("vio.example.com").getResult());
   }
}
