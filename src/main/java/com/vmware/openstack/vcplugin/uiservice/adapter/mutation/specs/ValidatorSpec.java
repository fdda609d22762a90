/*
 * Validation input; an attributes entry "type" overrides the type field.
 */
package com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs;

import java.util.Map;

public class ValidatorSpec {
	public String cluster_name;
	public String type;
	public Map<String,String> attributes;
}
