/* Stand-in for the vSphere Web Client SDK (not served by any registry): only the members this plug-in uses. */
package com.vmware.vise.data.query;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The resource type that a DataProviderAdapter answers for. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface type {
   String value();
}
