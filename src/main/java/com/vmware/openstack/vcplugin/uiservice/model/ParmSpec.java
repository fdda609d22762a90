/*
 * Holds a provider request's fields as public text, a JSON string and a node list.
 */
package com.vmware.openstack.vcplugin.uiservice.model;

import java.util.List;

/**
 * A provider request from the UI: the spec's class name, an action type, the spec as JSON and,
 * for deployments, the reviewed nodes.
 */
public class ParmSpec {
   public String name;
   public String type;
   public String jsonstr;
   public List<NodeReadInfo> nodeReadList;
}
