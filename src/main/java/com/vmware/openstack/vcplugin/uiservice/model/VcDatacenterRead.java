/*
 * One data center's name and moref with its clusters; getClusters returns the same list object
 * passed to setClusters, not a copy, and that list is null until it is set.
 */
package com.vmware.openstack.vcplugin.uiservice.model;

import java.util.List;

/**
 * @Description: VC data center info class
 */
public class VcDatacenterRead {
    private String name;
    private String moref;
    private List<VcClusterRead> clusters;
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getMoref() {
        return moref;
    }
    public void setMoref(String moref) {
        this.moref = moref;
    }
    public List<VcClusterRead> getClusters() {
        return clusters;
    }
    public void setClusters(List<VcClusterRead> clusters) {
        this.clusters = clusters;
    }
}
