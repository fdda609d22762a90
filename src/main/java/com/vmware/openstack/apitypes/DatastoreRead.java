/*
 * Reports a datastore's name, type, total and free space, and a list of loosely typed details.
 */
package com.vmware.openstack.apitypes;

import java.util.List;
import java.util.Map;

/**
 * A datastore as the management server reports it.
 */
public class DatastoreRead {

   private String name;
   private Datastore.DatastoreType type;
   /**
    * Both space fields read 0.0 when never set, and nothing here checks that free space stays
    * within total space.
    */
   private double totalSpaceGB;
   private double freeSpaceGB;
   /**
    * Each detail is a plain map from names to values, so its keys are not fixed by any class.
    */
   private List<Map<String, Object>> datastoreReadDetails;

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public Datastore.DatastoreType getType() {
      return type;
   }

   public void setType(Datastore.DatastoreType type) {
      this.type = type;
   }

   public double getTotalSpaceGB() {
      return totalSpaceGB;
   }

   public void setTotalSpaceGB(double totalSpaceGB) {
      this.totalSpaceGB = totalSpaceGB;
   }

   public double getFreeSpaceGB() {
      return freeSpaceGB;
   }

   public void setFreeSpaceGB(double freeSpaceGB) {
      this.freeSpaceGB = freeSpaceGB;
   }

   public List<Map<String, Object>> getDatastoreReadDetails() {
      return datastoreReadDetails;
   }

   public void setDatastoreReadDetails(List<Map<String, Object>> datastoreReadDetails) {
      this.datastoreReadDetails = datastoreReadDetails;
   }
}
