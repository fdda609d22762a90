/*
 * Holds wizard storage input as public fields and converts it to the server-side type.
 */
package com.vmware.openstack.vcplugin.uiservice.model;

import java.util.List;

/**
 * The storage of a node group as the deployment wizard sends it.
 */
public class StorageRead {
   public String type;
   public int sizeGB;
   public List<String> dsNames;

   /**
    * Copies the three fields one to one; dsNames is passed by reference, not copied, so later
    * changes to the list show in both objects.
    */
   public com.vmware.openstack.apitypes.StorageRead converStorageRead() {
      com.vmware.openstack.apitypes.StorageRead storage = new com.vmware.openstack.apitypes.StorageRead();
      storage.setType(type);
      storage.setSizeGB(sizeGB);
      storage.setDsNames(dsNames);
      return storage;
   }
}
