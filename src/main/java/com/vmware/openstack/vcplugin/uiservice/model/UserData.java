/*
 * Holds the four connection strings that PersistenceServiceUtil stores as one JSON record; every
 * field starts null, and each has a plain getter and setter with no checks.
 */
package com.vmware.openstack.vcplugin.uiservice.model;

/**
 * @Description: user data class
 */
public class UserData {
    /**
     * saveOrUpdateUserData treats a null or blank value here as "keep what is stored", so a field
     * that has been saved cannot be cleared through that method.
     */
    private String oms_ip;
    private String oms_thumbprint;
    private String oms_vc_objectRef;
    private String oms_vm_name;

    public String getOms_ip() {
        return oms_ip;
    }

    public void setOms_ip(String oms_ip) {
        this.oms_ip = oms_ip;
    }

    public String getOms_thumbprint() {
        return oms_thumbprint;
    }

    public void setOms_thumbprint(String oms_thumbprint) {
        this.oms_thumbprint = oms_thumbprint;
    }

    public String getOms_vc_objectRef() {
        return oms_vc_objectRef;
    }

    public void setOms_vc_objectRef(String oms_vc_objectRef) {
        this.oms_vc_objectRef = oms_vc_objectRef;
    }

    public String getOms_vm_name() {
        return oms_vm_name;
    }

    public void setOms_vm_name(String oms_vm_name) {
        this.oms_vm_name = oms_vm_name;
    }
}
