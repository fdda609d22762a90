/*
 * Carries a cluster name, an upgrade action and the action's body in a bean filled through
 * setters; nothing checks that the body fits the action.
 */
package com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs;

/**
 * Request to run one upgrade action on a cluster, with the action's data as the body.
 */
public class ClusterUpgradeSpec {

    private String clusterName;
    private String action;
    /**
     * Typed Object, so any value fits; its shape depends on the action.
     */
    private Object data;

    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
