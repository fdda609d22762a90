/*
 * Carries one datastore's summary as plain mutable properties: identity, status, type and
 * accessibility, capacity and free space as floats, how many hosts see it, and the names and
 * morefs of its data center and cluster. No field is checked or derived from another.
 */
package com.vmware.openstack.vcplugin.uiservice.model;

/**
 * @Description: VC datastore info class
 */
public class VcDatastoreRead {
    private String name;
    private String moref;
    private String status;
    private int numHosts;
    private String type;
    /**
     * Starts false, so a datastore whose accessibility was never set reads as not accessible.
     */
    private boolean accessible;
    /**
     * Both sizes are independent floats, and nothing keeps freeSpaceGB at or below capacityGB;
     * used space, for example 500 minus 120 giving 380, is left to callers to work out.
     */
    private float capacityGB;
    private float freeSpaceGB;
    private String dataCenterMoref;
    private String dataCenterName;
    private String clusterMoref;
    /**
     * This is a single String next to the single clusterMoref, so any list of several morefs
     * stored here has to be packed into text and read back out by its users.
     */
    private String allClusterMorefs;
    private String clusterName;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getNumHosts() {
        return numHosts;
    }

    public void setNumHosts(int numHosts) {
        this.numHosts = numHosts;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isAccessible() {
        return accessible;
    }

    public void setAccessible(boolean accessible) {
        this.accessible = accessible;
    }

    public float getCapacityGB() {
        return capacityGB;
    }

    public void setCapacityGB(float capacityGB) {
        this.capacityGB = capacityGB;
    }

    public float getFreeSpaceGB() {
        return freeSpaceGB;
    }

    public void setFreeSpaceGB(float freeSpaceGB) {
        this.freeSpaceGB = freeSpaceGB;
    }

    public String getDataCenterMoref() {
        return dataCenterMoref;
    }

    public void setDataCenterMoref(String dataCenterMoref) {
        this.dataCenterMoref = dataCenterMoref;
    }

    public String getDataCenterName() {
        return dataCenterName;
    }

    public void setDataCenterName(String dataCenterName) {
        this.dataCenterName = dataCenterName;
    }

    public String getClusterMoref() {
        return clusterMoref;
    }

    public void setClusterMoref(String clusterMoref) {
        this.clusterMoref = clusterMoref;
    }

    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public String getAllClusterMorefs() {
        return allClusterMorefs;
    }

    public void setAllClusterMorefs(String allClusterMorefs) {
        this.allClusterMorefs = allClusterMorefs;
    }
}
