/* Stand-in for the vSphere Web Client SDK (not served by any registry): only the members this plug-in uses. */
package com.vmware.vise.data.uri;

public interface ResourceTypeResolverRegistry {
   void registerSchemeResolver(String scheme, ResourceTypeResolver resolver);
}
