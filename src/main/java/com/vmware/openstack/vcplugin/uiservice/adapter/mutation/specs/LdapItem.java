/*
 * Plain holder for one LDAP entry: ids, cluster, status, domain, server URL and validator info.
 */
package com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs;

import com.vmware.openstack.vcplugin.uiservice.model.LdapValidatorInfo;

public class LdapItem {
	public String id;
	public String type;
	public String clustername;
    public String status;
    public String domain;
    public LdapValidatorInfo ldinfo;
    public String serverURL;
}
