/*
 * Holds one vCenter host with its zone names and zone records in a bean filled through setters.
 */
package com.vmware.openstack.vcplugin.uiservice.model;

import java.util.List;

/**
 * The availability zones of the nova clusters of one vCenter server.
 */
public class VCAvailabilityZone {

   private String host;
   /**
    * Plain zone names, kept as given.
    */
   private List<String> availabilityZones;
   /**
    * A separate list; nothing here keeps it in step with availabilityZones.
    */
   private List<AvailabilityZoneRead> availabilityZoneReads;

   public String getHost() {
      return host;
   }

   public void setHost(String host) {
      this.host = host;
   }

   public List<String> getAvailabilityZones() {
      return availabilityZones;
   }

   public void setAvailabilityZones(List<String> availabilityZones) {
      this.availabilityZones = availabilityZones;
   }

   public List<AvailabilityZoneRead> getAvailabilityZoneReads() {
      return availabilityZoneReads;
   }

   public void setAvailabilityZoneReads(List<AvailabilityZoneRead> availabilityZoneReads) {
      this.availabilityZoneReads = availabilityZoneReads;
   }
}
