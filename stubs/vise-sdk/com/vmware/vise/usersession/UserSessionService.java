/* Stand-in for the vSphere Web Client SDK (not served by any registry): only the members this plug-in uses. */
package com.vmware.vise.usersession;

public interface UserSessionService {
   UserSession getUserSession();
}
