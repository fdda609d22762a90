/*
 * Holder pairing a title with an endpoint string.
 */
package com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs;

public class HyperItem {
    public String title;
    public String endpoint;
}
