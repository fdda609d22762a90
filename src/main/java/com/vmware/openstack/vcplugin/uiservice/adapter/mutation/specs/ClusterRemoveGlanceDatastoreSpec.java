/*
 * Getter and setter bean for a glance datastore removal request. It holds a cluster name,
 * vcenter_ip, neutron_backend, a datastore pattern and a flag.
 */
package com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs;

public class ClusterRemoveGlanceDatastoreSpec {
    private String clusterName;
    private String vcenter_ip;
    private String neutron_backend;
    /**
     * Kept as a plain String; nothing here compiles or checks it as a pattern.
     */
    private String datastoreRegex;
    /**
     * A primitive boolean, so it reads false unless set. Its getter is isFirstGlanceVc, the bean
     * form for booleans.
     */
    private boolean firstGlanceVc;

    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public String getVcenter_ip() {
        return vcenter_ip;
    }

    public void setVcenter_ip(String vcenter_ip) {
        this.vcenter_ip = vcenter_ip;
    }

    public String getNeutron_backend() {
        return neutron_backend;
    }

    public void setNeutron_backend(String neutron_backend) {
        this.neutron_backend = neutron_backend;
    }

    public String getDatastoreRegex() {
        return datastoreRegex;
    }

    public void setDatastoreRegex(String datastoreRegex) {
        this.datastoreRegex = datastoreRegex;
    }

    public boolean isFirstGlanceVc() {
        return firstGlanceVc;
    }

    public void setFirstGlanceVc(boolean firstGlanceVc) {
        this.firstGlanceVc = firstGlanceVc;
    }
}
