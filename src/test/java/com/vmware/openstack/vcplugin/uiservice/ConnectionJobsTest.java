/*
 * Walks the connection life cycle of the service: trusting the management server's certificate,
 * saving the vCenter session and build number, and the codes testConnection answers for each
 * refusal. It then covers the saved settings, request pass-through and the stored-thumbprint trust
 * check. oms.state() holds the server's live status, which tests change to steer later answers.
 * withSettings runs a call under replaced saved settings.
 */
package com.vmware.openstack.vcplugin.uiservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.vmware.openstack.vcplugin.uiservice.certificate.OmsSSLTrustedManager;
import com.vmware.openstack.vcplugin.uiservice.model.CertificateInfo;
import com.vmware.openstack.vcplugin.uiservice.model.ConnectionResult;
import com.vmware.openstack.vcplugin.uiservice.model.ServiceRequest;
import com.vmware.openstack.vcplugin.uiservice.model.ServiceResponse;
import com.vmware.openstack.vcplugin.uiservice.model.UserData;
import com.vmware.openstack.vcplugin.uiservice.model.ValidationResult;
import com.vmware.openstack.vcplugin.uiservice.persistence.PersistenceServiceUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.junit.Test;

/** Connection and settings. */
public class ConnectionJobsTest extends JobTestSupport {

   /**
    * The live status map; changes made through it stay until they are put back, as the first test
    * does at its end.
    */
   @SuppressWarnings("unchecked")
   private static Map<String, Object> status() {
      return (Map<String, Object>) oms.state().get("status");
   }

   @Test
   public void connectsOnlyOnceTheCertificateIsTrustedAndTellsEachRefusal() throws Exception {
      // untrusted, then trusted and saved
      assertEquals(-5, service.testConnection(ADDRESS, GUID, false).getCode());
      ConnectionResult untrusted = service.checkSSLCertificate(ADDRESS);
      // Before trusting, testConnection gave -5. An untrusted certificate is answered with -10 and
      // its details as the result object.
      assertEquals(-10, untrusted.getCode());
      assertEquals("CN=oms-standin", ((CertificateInfo) untrusted.getResultObj()).getSubject());
      // After saving, the same check answers 200 with the address as its text result.
      assertEquals(200, service.saveSSLCertificate(false).getCode());
      ConnectionResult trusted = service.checkSSLCertificate(ADDRESS);
      assertEquals(200, trusted.getCode());
      assertEquals(ADDRESS, trusted.getResult());
      // a vCenter session the server does not accept
      assertEquals(-8, service.testConnection(ADDRESS, "no-such-vcenter", false).getCode());
      // the saved session and build number
      assertEquals(200, service.userDataSave(ADDRESS, GUID + ":VirtualMachine:vm-42", "vio-oms").getCode());
      assertEquals(200, service.saveMismatchBuildNumber("42").getCode());
      ConnectionResult connected = service.testConnection(ADDRESS, GUID, false);
      // The code for a good connection is 1, not 200.
      assertEquals(1, connected.getCode());
      assertEquals("6.0.0", connected.getResult());
      // The build number joins the server's build and the saved one with '#': "1234567" and "42"
      // give "1234567#42". fetchPatchVersion answers the server's build alone.
      assertEquals("1234567#42", connected.getServerBuildNumber());
      ConnectionResult version = service.fetchPatchVersion();
      assertEquals("6.0.0", version.getServerVersion());
      assertEquals("1234567", version.getServerBuildNumber());
      // a server that serves another UI version, or that has no vCenter
      status().put("uiVersion", "5.1.0.99");
      ConnectionResult mismatch = service.testConnection(ADDRESS, GUID, false);
      // A UI version other than the one built from the server version and build, "6.0.0.1234567",
      // is answered with -2.
      assertEquals(-2, mismatch.getCode());
      status().put("uiVersion", "6.0.0.1234567");
      status().put("connectToVc", false);
      // -7 when the server reports no vCenter connection; the flag is then put back.
      assertEquals(-7, service.testConnection(ADDRESS, GUID, false).getCode());
      status().put("connectToVc", true);
   }

   @Test
   public void remembersTheServer() throws Exception {
      assertEquals(200, service.userDataSave(ADDRESS, GUID + ":VirtualMachine:vm-42", "vio-oms").getCode());
      // An empty key answers every saved setting; a named key answers a map holding just that one.
      Map<?, ?> all = (Map<?, ?>) service.userDataGet("").getResultObj();
      assertEquals(ADDRESS, all.get("openstack_vm_ip"));
      assertEquals("vio-oms", all.get("openstack_vmname"));
      Map<?, ?> one = (Map<?, ?>) service.userDataGet("openstack_serverObjectRef").getResultObj();
      assertEquals(GUID + ":VirtualMachine:vm-42", one.get("openstack_serverObjectRef"));

      ConnectionResult auto = service.doAutoConnectionOmsServer();
      // 30 with the saved object reference as text; with only the address saved, the answer is
      // -30.
      assertEquals(30, auto.getCode());
      assertEquals(GUID + ":VirtualMachine:vm-42", auto.getResult());
      assertEquals(-30, withSettings("openstack_vm_ip=" + ADDRESS, service::doAutoConnectionOmsServer).getCode());
   }

   @Test
   public void passesUiRequestsThrough() throws Exception {
      connect();
      // Responses carry the status as text and the headers as "Name:value" text.
      ServiceResponse list = service.serviceCall(new ServiceRequest("GET", "./api/networks", null, null));
      assertEquals("200", list.status);
      assertTrue(list.body.contains("mgmt-net"));
      assertTrue(list.headers.contains("Content-Type:application/json"));
      String net = "{\"name\":\"ui-net\",\"portGroup\":\"PG\",\"dhcp\":true}";
      assertEquals("200", service.serviceCall(new ServiceRequest("POST", "./api/networks", net, null)).status);
      assertEquals("200", service.serviceCall(new ServiceRequest("PUT", "./api/network/ui-net",
            "{\"dns1\":\"10.0.0.9\"}", null)).status);
      assertTrue(service.serviceCall(new ServiceRequest("GET", "./api/network/ui-net", null, null)).body
            .contains("10.0.0.9"));
      assertEquals("200", service.serviceCall(new ServiceRequest("DELETE", "./api/network/ui-net", null, null)).status);
      // After the DELETE, reading the network answers 404 with the error key in the body.
      ServiceResponse gone = service.serviceCall(new ServiceRequest("GET", "./api/network/ui-net", null, null));
      assertEquals("404", gone.status);
      assertTrue(gone.body.contains("entry.not.found"));
      // an absolute address with no port goes to the server too
      ServiceResponse absolute = service.serviceCall(new ServiceRequest("GET", "https://example.invalid/oms/api/networks",
            null, null));
      assertEquals("200", absolute.status);
      assertTrue(absolute.body.contains("mgmt-net"));
   }

   @Test
   public void trustsTheStoredServerCertificateWhateverIssuersFollowIt() throws Exception {
      // The thumbprint saved below is the SHA-1 fingerprint asserted for this same certificate in
      // CertificateJobsTest.
      String pem = (String) routes().get("vc-certificate?host=10.0.0.6&port=443");
      X509Certificate server = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
            new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
      TrustManagerFactory jdk = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      jdk.init((KeyStore) null);
      // Any issuer the JDK default trust store accepts; appending it must not change the outcome.
      X509Certificate issuer = ((X509TrustManager) jdk.getTrustManagers()[0]).getAcceptedIssuers()[0];
      UserData userData = new UserData();
      userData.setOms_thumbprint("E9:4E:57:38:16:B6:0E:FC:73:7F:83:16:B1:7B:05:DB:26:EC:CD:15");
      PersistenceServiceUtil.saveOrUpdateUserData(userData);
      // Passes when no exception is thrown. The check must hold for a chain whose first
      // certificate matches the stored thumbprint, whatever follows it.
      new OmsSSLTrustedManager().checkServerTrusted(new X509Certificate[] { server, issuer }, "RSA");
   }

   @Test
   public void passingThroughWithoutAServerAddressRefusesAllButReads() throws Exception {
      // With no saved server address a POST answers 500 with the noExtensionsServer message id in
      // the headers, while the GET below is still served.
      ServiceResponse post = withSettings("", () -> service.serviceCall(
            new ServiceRequest("POST", "./api/networks", "{}", null)));
      assertEquals("500", post.status);
      assertTrue(post.headers.startsWith("localMessageId:OpenstackApp|general.error.noExtensionsServer"));
      assertEquals("200", withSettings("", () -> service.serviceCall(
            new ServiceRequest("GET", "./api/networks", null, null))).status);
   }

   @Test
   public void checksUserNameAndPassword() throws Exception {
      connect();
      assertEquals(200, service.validateVcUserAndPassword("administrator@vsphere.local", "Secret!23").getCode());
      // A wrong password gives -10 rather than a refusal.
      assertEquals(-10, service.validateVcUserAndPassword("administrator@vsphere.local", "wrong").getCode());
   }

   @Test
   public void checksJsonDocuments() throws Exception {
      // Comments are accepted and the result is the compact form with code 0; broken JSON gives -1
      // with a message.
      ValidationResult good = service.validateJSONStr("{\"a\": 1 /* one */}");
      assertEquals(0, good.getCode());
      assertEquals("{\"a\":1}", good.getResult());
      ValidationResult broken = service.validateJSONStr("{\"a\": }");
      assertEquals(-1, broken.getCode());
      assertNotNull(broken.getResult());
   }
}
