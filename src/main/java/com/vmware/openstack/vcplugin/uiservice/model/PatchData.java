/*
 * Holds a patch's name, version, last action and task JSON in a bean with a getter and setter
 * each.
 */
package com.vmware.openstack.vcplugin.uiservice.model;

/**
 * A patch that the management server knows, the action last taken on it and, while one runs, its
 * task as JSON.
 */
public class PatchData {

   private String patchName;
   private String patchVersion;
   private String patchAction;
   /**
    * Raw JSON text; nothing here parses it, and it may be null.
    */
   private String taskJson;

   public String getPatchName() {
      return patchName;
   }

   public void setPatchName(String patchName) {
      this.patchName = patchName;
   }

   public String getPatchVersion() {
      return patchVersion;
   }

   public void setPatchVersion(String patchVersion) {
      this.patchVersion = patchVersion;
   }

   public String getPatchAction() {
      return patchAction;
   }

   public void setPatchAction(String patchAction) {
      this.patchAction = patchAction;
   }

   public String getTaskJson() {
      return taskJson;
   }

   public void setTaskJson(String taskJson) {
      this.taskJson = taskJson;
   }
}
