/* Stand-in for the vSphere Web Client SDK (not served by any registry): only the members this plug-in uses. */
package com.vmware.vise.data.query;

import com.vmware.vise.data.Constraint;

public class ObjectIdentityConstraint extends Constraint {
   public Object target;
}
