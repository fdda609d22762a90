/*
 * Base for serializable model objects. It holds an id and a per-object Util that names the type as
 * NAMESPACE plus the concrete class's simple name, then builds and caches the URI through a
 * ModelObjectUriResolver.
 */
package com.vmware.openstack.vcplugin.uiservice.model;

import com.vmware.openstack.vcplugin.uiservice.adapter.ModelObjectUriResolver;

import java.net.URI;

public abstract class ModelObject {

   public static final String NAMESPACE = "vmware_openstack:";

   private String _id;

   private final Util _util = new Util(this);

   public ModelObject() {}

   public String getId() {
      return _id;
   }

   protected void setId(String value) {
      _id = value;
   }

   public Util getUtil() {
      return _util;
   }

   public static class Util {

      private final ModelObject _object;
      private URI _uri;

      private Util(ModelObject object) {
         _object = object;
      }

      public String getType() {
         return NAMESPACE + _object.getClass().getSimpleName();
      }

      public URI getUri(ModelObjectUriResolver resolver) {
         if (_uri == null) {
            // Built on the first call and cached after that. Later calls ignore the resolver
            // passed in, and an id set later is not reflected in the URI.
            _uri = resolver.createUri(getType(), _object.getId());
         }
         return _uri;
      }
   }
}
