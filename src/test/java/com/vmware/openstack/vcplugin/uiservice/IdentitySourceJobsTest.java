/*
 * Tests the service's identity-source calls in two modes. With no cluster on the server, the
 * sources live in the plug-in's local store under positional ids id_0, id_1, and so on. With a
 * deployed cluster, they are read and written through the server's clusters/vio/keystonedomains
 * route under its numeric ids. The listed helper turns getLDAPInfo into one "id domain status"
 * string, so each step is checked by a single comparison. checksAnLdapSetting covers plain and AD
 * checks, a failed bind and a missing validator route.
 */
package com.vmware.openstack.vcplugin.uiservice;

import static com.vmware.openstack.vcplugin.uiservice.DeploymentJobsTest.assertRefused;
import static com.vmware.openstack.vcplugin.uiservice.DeploymentJobsTest.q;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vmware.openstack.vcplugin.uiservice.model.ConnectionResult;
import com.vmware.openstack.vcplugin.uiservice.model.LdapValidatorInfo;
import com.vmware.openstack.vcplugin.uiservice.util.LdapMultiDomainStoreUtil;
import com.vmware.openstack.vcplugin.uiservice.util.OpenstackUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Identity sources before and after a cluster exists, and their check. */
@SuppressWarnings("unchecked")
public class IdentitySourceJobsTest extends JobTestSupport {

   /**
    * Only the domain and the password vary. The password decides whether the server's validator
    * accepts the bind: "LdapPass1" passes and "wrong" fails in checksAnLdapSetting.
    */
   private static LdapValidatorInfo source(String domain, String password) {
      LdapValidatorInfo source = new LdapValidatorInfo();
      source.ldap_url = "ldap://ldap.example.com:389";
      source.ldap_user = "cn=admin,dc=example,dc=com";
      source.ldap_password = password;
      source.ldap_use_tls = false;
      source.ldap_keystone_domain_name = domain;
      return source;
   }

   /** "ID DOMAIN STATUS" of each source getLDAPInfo lists, comma separated. */
   private static String listed(String clusterName) {
      ConnectionResult result = service.getLDAPInfo(clusterName);
      assertEquals(200, result.getCode());
      Object sources = result.getResultObj();
      StringBuilder text = new StringBuilder();
      // getLDAPInfo may hand back either a List or an array, so both shapes are read the same way.
      for (LdapValidatorInfo s : sources instanceof List ? (List<LdapValidatorInfo>) sources
            : Arrays.asList((LdapValidatorInfo[]) sources)) {
         text.append(text.length() > 0 ? ", " : "").append(s.id + " " + s.ldap_keystone_domain_name + " " + s.status);
      }
      return text.toString();
   }

   @Test
   public void keepsSourcesInThePlugInUntilAClusterIsDeployed() throws Exception {
      connect();
      List<Object> clusters = (List<Object>) routes().get("clusters");
      List<Object> saved = new ArrayList<Object>(clusters);
      clusters.clear();
      // Empties the local store so numbering starts at id_0 even if an earlier test left sources
      // behind.
      LdapMultiDomainStoreUtil.saveContentToStore("multi_ldap_domains", "", false);
      try {
         for (String domain : new String[] { "corp", "lab", "dev" }) {
            assertEquals(200, service.addLDAPInfo("vio", source(domain, "x")).getCode());
         }
         assertEquals("id_0 corp valid, id_1 lab valid, id_2 dev valid", listed("vio"));
         service.updateLDAPInfo("vio", "id_1", source("lab2", "x"));
         service.delLDAPInfo("vio", "id_0");
         // Ids are positions, not keys. Starting from [corp, lab2, dev], removing id_0 leaves
         // [lab2, dev], which are renumbered id_0 and id_1.
         assertEquals("id_0 lab2 valid, id_1 dev valid", listed("vio"));
         // A comma-separated id list removes several entries in one call, here given highest
         // first.
         service.delLDAPInfo("vio", "id_1,id_0");
         assertEquals("", listed("vio"));

         // an import replaces the sources, each one unchecked
         service.importLDAPInfoFromTemplateJson(q("{'multi_identity_sources':[{'ldap_keystone_domain_name':'a'},"
               + "{'ldap_keystone_domain_name':'b'}]}"));
         // Imported sources replace the whole list and are marked invalid until checked.
         assertEquals("id_0 a invalid, id_1 b invalid", listed("vio"));
         // A template without a multi_identity_sources array is read as one source, replacing the
         // two imported before.
         service.importLDAPInfoFromTemplateJson(q("{'ldap_keystone_domain_name':'c'}"));
         assertEquals("id_0 c invalid", listed("vio"));

         // a deploy hands the sources to its controller and empties the store
         service.updateLDAPInfo("vio", "id_0", source("corp", "x"));
         service.addLDAPInfo("vio", source("lab", "x"));
         // The deploy asks for keystone_backend ldap on the controller group, which makes the
         // plug-in copy the stored sources into that group's attributes.
         assertEquals(200, DeploymentJobsTest.provide(q("{'name':'vio2','action':'create','nodeGroups':[{'name':"
               + "'controller','roles':['Controller'],'attributes':{'keystone_backend':'ldap'}}]}"), null).getCode());
         Map<String, Object> controller = ((List<Map<String, Object>>) ((Map<String, Object>) clusters.get(0))
               .get("nodeGroups")).get(0);
         Map<String, String> attributes = (Map<String, String>) controller.get("attributes");
         assertEquals("corp", attributes.get("ldap_keystone_domain_name"));
         // The second source goes under the key with suffix _2 and the first under the plain key.
         assertEquals("lab", attributes.get("ldap_keystone_domain_name_2"));
         assertEquals(0, OpenstackUtil.getTempLdapInfo().length);
      } finally {
         // Puts back the server's cluster list, which every other test expects to contain "vio".
         clusters.clear();
         clusters.addAll(saved);
      }
   }

   @Test
   public void keepsSourcesOfADeployedClusterOnTheServer() throws Exception {
      connect();
      // The server's example state already holds the "vio" cluster with domain 2 (corp).
      assertEquals("2 corp valid", listed("vio"));
      LdapValidatorInfo lab = source("lab", "x");
      lab.ldap_url = "ldap://ldap.example.com :389";
      assertEquals(200, service.addLDAPInfo("vio", lab).getCode());
      List<Map<String, Object>> domains = (List<Map<String, Object>>) routes().get("clusters/vio/keystonedomains");
      // The new entry sits at index 3 of the route's list and is stored with keystone_backend set
      // to ldap.
      assertEquals("ldap://ldap.example.com:389", domains.get(3).get("ldap_url"));
      assertEquals("ldap", domains.get(3).get("keystone_backend"));
      service.updateLDAPInfo("vio", "3", source("lab2", "x"));
      service.addLDAPInfo("vio", source("dev", "x"));
      assertEquals("2 corp valid, 3 lab2 valid, 4 dev valid", listed("vio"));
      service.delLDAPInfo("vio", "3");
      // Deleting several server-side ids in one call also answers 200.
      assertEquals(200, service.delLDAPInfo("vio", "2,4").getCode());
      assertEquals("", listed("vio"));

      assertEquals(200, service.updateIdentityDatabase("vio", "admin", "Secret!23").getCode());
      // The database user is written onto the first entry of the cluster's domain list.
      assertEquals("admin", domains.get(0).get("admin_user"));
      // Removing the route first proves that updateIdentSource is what recreates it.
      assertTrue(routes().remove("clusters/vio/configkeystonedomains") != null);
      assertEquals(200, service.updateIdentSource("vio").getCode());
      assertTrue(routes().containsKey("clusters/vio/configkeystonedomains"));

      assertRefused(service.getLDAPInfo("nope"), "cluster.not.found", "nope");
      assertRefused(service.addLDAPInfo("nope", source("lab", "x")), "cluster.not.found", "nope");
      // An unknown id is refused with the id itself as the only argument.
      assertRefused(service.updateLDAPInfo("vio", "9", source("lab", "x")), "entry.not.found", "9");
      assertRefused(service.delLDAPInfo("vio", "9"), "entry.not.found", "9");
      assertRefused(service.updateIdentSource("nope"), "cluster.not.found", "nope");
      assertRefused(service.updateIdentityDatabase("nope", "admin", "x"), "cluster.not.found", "nope");
   }

   @Test
   public void checksAnLdapSetting() throws Exception {
      connect();
      // The validator accepts this password and returns the directory's users, first one first.
      LdapValidatorInfo checked = (LdapValidatorInfo) service.checkLdapInput(source("corp", "LdapPass1")).getResultObj();
      assertTrue(checked.validated);
      assertEquals("alice", checked.users.get(0).get("name"));
      LdapValidatorInfo ad = source("corp", "LdapPass1");
      ad.validation_type = "ad";
      ad.ad_domain_names = "example.com";
      ad.ad_site = "hq";
      checked = (LdapValidatorInfo) service.checkLdapInput(ad).getResultObj();
      // AD-specific fields come back unchanged in the checked result.
      assertEquals("example.com hq", checked.ad_domain_names + " " + checked.ad_site);
      // A failed bind is refused with the LDAP URL as its argument.
      assertRefused(service.checkLdapInput(source("corp", "wrong")), "ldap.bind.failed", "ldap://ldap.example.com:389");
      // Without the validator route the call fails with -10. The route is put back in finally
      // because the map is shared by the whole class.
      Object answer = routes().remove("POST validators/idp");
      try {
         assertEquals(-10, service.checkLdapInput(source("corp", "LdapPass1")).getCode());
      } finally {
         routes().put("POST validators/idp", answer);
      }
   }
}
