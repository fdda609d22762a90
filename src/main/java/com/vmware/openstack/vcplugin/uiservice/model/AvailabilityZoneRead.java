/*
 * Plain bean for one availability zone: its vcenter_ip, cluster name and managed-object id, a
 * datastore pattern and the zone name. The accessors store and return values as given, without
 * validation, and every field starts as null.
 */
package com.vmware.openstack.vcplugin.uiservice.model;

public class AvailabilityZoneRead {

   private String vcenter_ip;
   private String cluster_name;
   private String cluster_moid;
   /**
    * Kept as a raw string; nothing here compiles it or checks that it is a valid pattern.
    */
   private String datastore_regex;
   private String zoneName;  

   public String getVcenter_ip() {
      return vcenter_ip;
   }

   public void setVcenter_ip(String vcenter_ip) {
      this.vcenter_ip = vcenter_ip;
   }

   public String getCluster_name() {
      return cluster_name;
   }

   public void setCluster_name(String cluster_name) {
      this.cluster_name = cluster_name;
   }

   public String getCluster_moid() {
      return cluster_moid;
   }

   public void setCluster_moid(String cluster_moid) {
      this.cluster_moid = cluster_moid;
   }

   public String getDatastore_regex() {
      return datastore_regex;
   }

   public void setDatastore_regex(String datastore_regex) {
      this.datastore_regex = datastore_regex;
   }

   public String getZoneName() {
      return zoneName;
   }

   public void setZoneName(String zoneName) {
      this.zoneName = zoneName;
   }

}
