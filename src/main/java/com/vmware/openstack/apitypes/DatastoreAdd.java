/*
 * Describes a datastore to add, with its type drawn from Datastore.DatastoreType.
 */
package com.vmware.openstack.apitypes;

import java.util.List;

/**
 * A datastore to add: its name, type and the vCenter datastore names or patterns it covers.
 */
public class DatastoreAdd {

   private String name;
   private Datastore.DatastoreType type;
   /**
    * One entry per datastore name or pattern. The list is kept as given, and no matching is done
    * here.
    */
   private List<String> spec;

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

   public List<String> getSpec() {
      return spec;
   }

   public void setSpec(List<String> spec) {
      this.spec = spec;
   }
}
