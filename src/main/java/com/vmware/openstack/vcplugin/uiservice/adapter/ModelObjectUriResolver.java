/*
 * Builds and parses object URIs for the UI. createId joins a server id and a name, createUri wraps
 * the type and id into a "cr" URI, and getResourceType and getUid split the URI back at its first
 * "/" once isValid has passed.
 */
package com.vmware.openstack.vcplugin.uiservice.adapter;

import com.vmware.vise.data.uri.ResourceTypeResolver;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Builds and reads the URIs of the plug-in's objects, of the "cr" scheme: "cr:TYPE/UID", where
 * TYPE is the object's resource type, such as "vmware_openstack:Network", and UID is the id from
 * createId, "SERVER:NAME". The name may hold any character; the URI quotes what it must.
 */
public class ModelObjectUriResolver implements ResourceTypeResolver {

   public static final String SCHEME = "cr";

   private static final String TYPE_SEPARATOR = "/";

   private static final String ID_SEPARATOR = ":";

   public String createId(String serverId, String name) {
      return serverId + ID_SEPARATOR + name;
   }

   public URI createUri(String type, String id) {
      try {
         // The three-argument URI constructor quotes characters that are illegal in a URI, and
         // getSchemeSpecificPart decodes them again when the URI is read.
         return new URI(SCHEME, type + TYPE_SEPARATOR + id, null);
      } catch (URISyntaxException e) {
         throw new IllegalArgumentException(e);
      }
   }

   /**
    * The type part of a valid URI, or null.
    */
   @Override
   public String getResourceType(URI uri) {
      return isValid(uri) ? part(uri, 0) : null;
   }

   /**
    * The id part of a valid URI, or null.
    */
   public String getUid(URI uri) {
      return isValid(uri) ? part(uri, 1) : null;
   }

   /**
    * A URI is valid when it is of the "cr" scheme and holds a type and an id.
    */
   public boolean isValid(URI uri) {
      // Null, a different scheme or a missing scheme-specific part is invalid; getResourceType and
      // getUid then return null instead of throwing.
      if (uri == null || !SCHEME.equals(uri.getScheme()) || uri.getSchemeSpecificPart() == null) {
         return false;
      }
      String ssp = uri.getSchemeSpecificPart();
      int separator = ssp.indexOf(TYPE_SEPARATOR);
      // The "/" must neither start nor end the text, so both the type and the id are non-empty:
      // "cr:/x" and "cr:T/" are invalid.
      return separator > 0 && separator < ssp.length() - 1;
   }

   private static String part(URI uri, int index) {
      String ssp = uri.getSchemeSpecificPart();
      int separator = ssp.indexOf(TYPE_SEPARATOR);
      // indexOf finds the first "/", so the type must not hold one, while a "/" in the id is kept:
      // "cr:T/s:a/b" gives the type "T" and the id "s:a/b".
      return index == 0 ? ssp.substring(0, separator) : ssp.substring(separator + 1);
   }
}
