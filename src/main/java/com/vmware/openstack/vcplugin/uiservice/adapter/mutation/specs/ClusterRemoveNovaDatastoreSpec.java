/*
 * Carries the cluster, VM and datastore names that identify one datastore to remove, in a bean
 * filled through setters; none of the names is checked here, and all three start null.
 */
package com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs;

/**
 * Request to remove a compute datastore from a compute node of a cluster.
 */
public class ClusterRemoveNovaDatastoreSpec {

    private String clusterName;
    private String vmName;
    private String datastoreName;

    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public String getVmName() {
        return vmName;
    }

    public void setVmName(String vmName) {
        this.vmName = vmName;
    }

    public String getDatastoreName() {
        return datastoreName;
    }

    public void setDatastoreName(String datastoreName) {
        this.datastoreName = datastoreName;
    }
}
