/*
 * Holds a passed-through answer's status, headers and body as public text fields.
 */
package com.vmware.openstack.vcplugin.uiservice.model;

/**
 * The answer of a passed-through UI request: the HTTP status, the headers as "name:value\r"
 * lines, and the body.
 */
public class ServiceResponse {
   public String status;
   public String headers;
   public String body;
}
