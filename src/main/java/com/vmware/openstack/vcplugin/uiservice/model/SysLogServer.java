/*
 * Public-field holder for syslog server settings, with port, protocol and tag kept as strings,
 * plus a version, an instance id and an initialized flag.
 */
package com.vmware.openstack.vcplugin.uiservice.model;

public class SysLogServer {
    public boolean resource_initialized;
    public String syslog_server;
    public String syslog_server_port;
    public String syslog_server_protocol;
    public String syslog_server_tag;
    public String version;
    public String instance_id;
}
