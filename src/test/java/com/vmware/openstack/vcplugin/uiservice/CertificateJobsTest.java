/*
 * Exercises the service's certificate operations end to end against the routes map: signing and
 * uploading the cluster certificate, reading other servers' certificates through the management
 * server, and the per-type validators. Each test calls connect() first. Helpers turn a spec into a
 * call and pull one field out of the ConnectionResult, whose result object is a map on success and
 * an Exception for some refusals.
 */
package com.vmware.openstack.vcplugin.uiservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vmware.openstack.apitypes.CertificateRead;
import com.vmware.openstack.vcplugin.uiservice.exception.OpenstackServiceException;
import com.vmware.openstack.vcplugin.uiservice.model.CertSpec;
import com.vmware.openstack.vcplugin.uiservice.model.ConnectionResult;
import com.vmware.openstack.vcplugin.uiservice.util.OpenstackUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

/** Certificates of the cluster and of other servers, validators. */
public class CertificateJobsTest extends JobTestSupport {

   private static final String ADMIN = "administrator@vsphere.local";

   /**
    * The PEM text held under the vCenter certificate route; it serves as a well-formed certificate
    * to upload and to validate.
    */
   private static String vcPem() {
      return (String) routes().get("vc-certificate?host=10.0.0.6&port=443");
   }

   /**
    * Only the answer code is returned: 200 for a parsable certificate and -10 otherwise, as the
    * last checks of the first test show.
    */
   private static int certValidation(String data) {
      CertSpec spec = new CertSpec();
      spec.data = data;
      return service.certValidation(spec).getCode();
   }

   private static ConnectionResult validator(String json) {
      return service.validatorProvider(parm("ValidatorSpec", null, json));
   }

   /**
    * A validator that succeeds answers a map whose "valid" entry holds the outcome.
    */
   private static Object valid(ConnectionResult result) {
      return ((Map<?, ?>) result.getResultObj()).get("valid");
   }

   /** The message of the error the provider answers as its result. */
   private static String message(ConnectionResult result) {
      return ((Exception) result.getResultObj()).getMessage();
   }

   @Test
   public void signsAndUploadsTheClusterCertificate() throws Exception {
      connect();
      ConnectionResult csr = service.certificateProvider(parm("SSLCertCreateSpec", null, "{'clusterName': 'vio',"
            + " 'countryName': 'US', 'stateName': 'CA', 'localityName': 'Palo Alto', 'organizationName': 'Example',"
            + " 'organizationUnitName': 'IT'}"));
      assertEquals(200, csr.getCode());
      String request = (String) csr.getResultObj();
      // The request text names the subject fields in the order country, state, locality,
      // organization, unit.
      assertTrue(request, request.contains("C=US, ST=CA, L=Palo Alto, O=Example, OU=IT"));
      assertRefused(service.certificateProvider(parm("SSLCertCreateSpec", null, "{'clusterName': 'nope'}")),
            "cluster.not.found", "nope");

      Map<String, String> update = new HashMap<String, String>();
      update.put("clusterName", "vio");
      update.put("name", "vio-cert");
      update.put("data", vcPem());
      // Written by ObjectMapper so the PEM line breaks are escaped inside the JSON string.
      ConnectionResult uploaded = service.certificateProvider(parm("SSLCertUpdateSpec", null,
            new ObjectMapper().writeValueAsString(update)));
      assertEquals(200, uploaded.getCode());
      assertEquals("1", uploaded.getResultObj());
      // The certificate file name the server recorded starts with the given name and ends in .crt.
      // The part between is not fixed, so only the ends are checked.
      String sent = (String) ((Map<?, ?>) routes().get("clusters/vio/cert")).get("certificatefile");
      assertTrue(sent, sent.startsWith("vio-cert") && sent.endsWith(".crt"));

      assertEquals(200, certValidation(vcPem()));
      // A PEM frame around text that is not a certificate and empty text are both refused with the
      // same -10.
      assertEquals(-10, certValidation("-----BEGIN CERTIFICATE-----\nnot one\n-----END CERTIFICATE-----"));
      assertEquals(-10, certValidation(""));
   }

   @Test
   public void readsOtherServersCertificatesThroughTheServer() throws Exception {
      connect();
      assertEquals("CN=nsx.example.com, O=Example, C=US", service.checkNSXVCertificate("10.0.0.30").getSubject());
      try {
         // An unreachable NSX host throws instead of answering a code; the exception carries the
         // message key and the host as its first parameter.
         service.checkNSXVCertificate("10.9.9.9");
         fail();
      } catch (OpenstackServiceException e) {
         assertEquals("nsx.certificate.unreachable", e.getKey());
         assertEquals("10.9.9.9", e.getParams()[0]);
      }
      // Both schemes are answered with a chain whose first certificate names the same issuer.
      for (String url : new String[] { "ldap://ldap.example.com:389", "ldaps://ldap.example.com:636" }) {
         ConnectionResult ldap = service.checkLdapCertificate(url);
         assertEquals(200, ldap.getCode());
         assertEquals("CN=Example CA, O=Example, C=US", ((CertificateRead[]) ldap.getResultObj())[0].getIssuer());
      }
      assertRefused(service.checkLdapCertificate("ldap://nohost:389"), "ldap.server.unreachable", "ldap://nohost:389");

      // the PEM text the server fetched, read by the plug-in (fingerprints as openssl gives them)
      CertificateRead vc = service.checkVcServerCertificate("10.0.0.6", "443");
      // The vCenter certificate is read by the plug-in from PEM text the server fetched.
      assertEquals("CN=vcenter-compute.example.com, O=Example, C=US", vc.getSubject());
      assertEquals("E9:4E:57:38:16:B6:0E:FC:73:7F:83:16:B1:7B:05:DB:26:EC:CD:15", vc.getSha1());
      assertEquals("9F:8F:31:68:5C:6C:D0:ED:7C:57:D2:B2:5B:B8:11:0C", vc.getMd5());
      // The signature is given as colon-separated parts, 256 of them for this certificate.
      assertEquals(256, vc.getSignature().split(":").length);
      // Text that is not a certificate gives null rather than an exception.
      assertNull(OpenstackUtil.getCertObject("not a certificate"));

      ConnectionResult checked = service.validateVcServerCertificate("10.0.0.6", ADMIN, "Secret!23", true);
      assertEquals(200, checked.getCode());
      // On success the outcome is in the text result as "true", not in the code.
      assertEquals("true", checked.getResult());
      assertRefused(service.validateVcServerCertificate("10.0.0.6", ADMIN, "wrong", true),
            "vc.certificate.check.failed", "10.0.0.6");
   }

   @Test
   public void validatesByTheTypeTheSpecNames() throws Exception {
      connect();
      // The NSX-V attributes end at the password key, so each call appends a right or a wrong
      // password.
      String nsxv = "'nsxv_manager': '10.0.0.30', 'nsxv_username': 'admin', 'nsxv_password': ";
      String nsxt = "'nsxt_manager': '10.0.0.31', 'nsxt_username': 'admin', 'nsxt_password': 'NsxPass1'";
      ConnectionResult nsxvValid = validator("{'type': 'nsxv', 'attributes': {" + nsxv + "'NsxPass1'}}");
      assertEquals(200, nsxvValid.getCode());
      assertEquals(true, valid(nsxvValid));
      assertRefused(validator("{'type': 'nsxv', 'attributes': {" + nsxv + "'bad'}}"), "nsxv.login.failed", "10.0.0.30");
      // a "type" attribute wins over the spec's type
      assertEquals(true, valid(validator("{'type': 'nsxv', 'attributes': {'type': 'nsxt', " + nsxt + "}}")));
      assertEquals(true, valid(validator("{'type': 'designate', 'cluster_name': 'vio', 'attributes': {}}")));
      String unknown = "Can not load the specified action parameter.";
      // An unknown type and a missing type are told apart only by the message of the exception
      // answered as the result object.
      assertEquals(unknown, message(validator("{'type': 'nsx', 'attributes': {}}")));
      assertEquals("Invalid action parameter.", message(validator("{'attributes': {}}")));

      // Edge clusters are queried with the same ValidatorSpec. NSX-T answers a list of maps that
      // each carry a name, while an NSX-V spec is refused like an unknown type.
      ConnectionResult edges = service.queryEdgeClusters(parm("ValidatorSpec", null,
            "{'type': 'nsxt', 'attributes': {" + nsxt + "}}"));
      assertEquals("edge-cluster-1", ((Map<?, ?>) ((List<?>) edges.getResultObj()).get(0)).get("name"));
      assertEquals(unknown, message(service.queryEdgeClusters(
            parm("ValidatorSpec", null, "{'type': 'nsxv', 'attributes': {}}"))));
   }
}
