/*
 * Datastore form input; type is read as a DatastoreType name.
 */
package com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs;

import java.util.ArrayList;

public class DatastoreSpec {
   public String name;
   public String type;
   public ArrayList<String> spec;
}
