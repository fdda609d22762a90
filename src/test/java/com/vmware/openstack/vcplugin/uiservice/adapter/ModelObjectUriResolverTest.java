/*
 * Tests ModelObjectUriResolver: an id made by createId goes through a DataStore's URI and back to
 * the same type and id, and URIs without the cr scheme, a type or an id are rejected.
 */
package com.vmware.openstack.vcplugin.uiservice.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vmware.openstack.vcplugin.uiservice.model.DataStore;

import java.net.URI;

import org.junit.Test;

public class ModelObjectUriResolverTest {

   private final ModelObjectUriResolver resolver = new ModelObjectUriResolver();

   @Test
   public void aUriGivesBackItsTypeAndIdExactly() throws Exception {
      // The id part contains a space and characters that have meaning in URIs (/, %, #, ?, :), so
      // escaping must survive the round trip.
      String id = resolver.createId("openstack", "ds 1/a%b#c?d:e");
      assertEquals("openstack:ds 1/a%b#c?d:e", id);
      // as the host hands it back: the URI's text read again
      URI uri = new URI(new DataStore(id).getUtil().getUri(resolver).toString());
      assertTrue(resolver.isValid(uri));
      assertEquals("vmware_openstack:DataStore", resolver.getResourceType(uri));
      assertEquals(id, resolver.getUid(uri));
   }

   @Test
   public void onlyCrUrisWithATypeAndAnIdAreValid() throws Exception {
      assertFalse(resolver.isValid(null));
      // In order: a wrong scheme, no slash or id, an empty type, and an empty id. Each must be
      // invalid and give null type and id.
      String[] invalid = { "http://host/vmware_openstack:Network/openstack:n", "cr:vmware_openstack:Network",
            "cr:/openstack:n", "cr:vmware_openstack:Network/" };
      for (String text : invalid) {
         URI uri = new URI(text);
         assertFalse(text, resolver.isValid(uri));
         assertNull(text, resolver.getResourceType(uri));
         assertNull(text, resolver.getUid(uri));
      }
   }
}
