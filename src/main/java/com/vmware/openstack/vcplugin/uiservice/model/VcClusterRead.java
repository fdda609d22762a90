/*
 * Carries one cluster's summary as plain mutable properties: its name and moref, available CPU,
 * memory and storage as floats, host and datastore counts as ints, and the moref and name of its
 * data center. VcDatacenterRead groups a list of these.
 */
package com.vmware.openstack.vcplugin.uiservice.model;

/**
 * @Description: VC cluster info class
 */
public class VcClusterRead {
    private String name;
    private String moref;
    /**
     * The float and int fields start at 0 when never set, so an unset figure cannot be told apart
     * from a real zero.
     */
    private float avaiableCpuGHz;
    private float avaiblaeMemGB;
    private float avaialbeStorageGB;
    private int numHosts;
    private int numDatastores;
    /**
     * These two are set on their own, so nothing ties them to the VcDatacenterRead whose list
     * holds this cluster; whoever fills the object must keep them in step.
     */
    private String dataCenterMoref;
    private String dataCenterName;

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

    public float getAvaiableCpuGHz() {
        return avaiableCpuGHz;
    }

    public void setAvaiableCpuGHz(float avaiableCpuGHz) {
        this.avaiableCpuGHz = avaiableCpuGHz;
    }

    public float getAvaiblaeMemGB() {
        return avaiblaeMemGB;
    }

    public void setAvaiblaeMemGB(float avaiblaeMemGB) {
        this.avaiblaeMemGB = avaiblaeMemGB;
    }

    public float getAvaialbeStorageGB() {
        return avaialbeStorageGB;
    }

    public void setAvaialbeStorageGB(float avaialbeStorageGB) {
        this.avaialbeStorageGB = avaialbeStorageGB;
    }

    public int getNumHosts() {
        return numHosts;
    }

    public void setNumHosts(int numHosts) {
        this.numHosts = numHosts;
    }

    public int getNumDatastores() {
        return numDatastores;
    }

    public void setNumDatastores(int numDatastores) {
        this.numDatastores = numDatastores;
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
}
