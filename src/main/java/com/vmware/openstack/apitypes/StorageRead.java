/*
 * Stores a node group's storage settings in a plain bean with a getter and setter per field; the
 * model package's StorageRead fills one through converStorageRead.
 */
package com.vmware.openstack.apitypes;

import java.util.List;

/**
 * The storage of a node group: its type, size and the datastores it may use.
 */
public class StorageRead {

   private String type;
   /**
    * Whole gigabytes as an int, so an unset size reads 0.
    */
   private int sizeGB;
   private List<String> dsNames;

   public String getType() {
      return type;
   }

   public void setType(String type) {
      this.type = type;
   }

   public int getSizeGB() {
      return sizeGB;
   }

   public void setSizeGB(int sizeGB) {
      this.sizeGB = sizeGB;
   }

   public List<String> getDsNames() {
      return dsNames;
   }

   public void setDsNames(List<String> dsNames) {
      this.dsNames = dsNames;
   }
}
