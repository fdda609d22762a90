/*
 * Holds only the DatastoreType enum, which DatastoreAdd and DatastoreRead both use for their type
 * field.
 */
package com.vmware.openstack.apitypes;

/**
 * Datastore definitions shared by the add and read types.
 */
public class Datastore {

   /**
    * Whether the datastore is shared between hosts or local to one; the UI sends the enum name.
    */
   public enum DatastoreType {
      SHARED, LOCAL
   }
}
