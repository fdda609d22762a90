/*
 * Holder of a plan cluster name and free-form string attributes.
 */
package com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs;

import java.util.Map;

public class PasswordSpec {

	public String planClusterName;
	public Map<String,String> attributes;
}
