/*
 * Holds one public data string, which is read and written directly without accessors.
 */
package com.vmware.openstack.vcplugin.uiservice.model;

public class CertSpec {
    public String data;
}
