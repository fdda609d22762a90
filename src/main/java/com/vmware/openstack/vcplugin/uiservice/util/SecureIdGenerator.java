/*
 * Declares an empty class with no fields or methods.
 */
package com.vmware.openstack.vcplugin.uiservice.util;

public class SecureIdGenerator {
}
