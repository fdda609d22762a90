/* Stand-in for the vSphere Web Client SDK (not served by any registry): only the members this plug-in uses. */
package com.vmware.vise.data;

public class Constraint {
   public String targetType;
}
