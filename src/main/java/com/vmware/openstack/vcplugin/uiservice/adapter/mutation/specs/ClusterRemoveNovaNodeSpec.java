/*
 * Getter and setter bean naming the cluster, node group and node VM for a nova node removal.
 * Nothing is checked, so any of the three fields stays null until its setter is called.
 */
package com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs;

public class ClusterRemoveNovaNodeSpec {
    private String clusterName;
    private String nodeGroupName;
    private String nodeVMName;

    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public String getNodeGroupName() {
        return nodeGroupName;
    }

    public void setNodeGroupName(String nodeGroupName) {
        this.nodeGroupName = nodeGroupName;
    }

    public String getNodeVMName() {
        return nodeVMName;
    }

    public void setNodeVMName(String nodeVMName) {
        this.nodeVMName = nodeVMName;
    }
}
