/* Stand-in for the vSphere Web Client SDK (not served by any registry): only the members this plug-in uses. */
package com.vmware.vise.data.uri;

import java.net.URI;

public interface ResourceTypeResolver {
   String getResourceType(URI uri);
}
