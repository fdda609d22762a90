/*
 * Holds five text fields describing a vCenter server, in a bean with a getter and setter each.
 * Every field starts null and nothing is checked or parsed.
 */
package com.vmware.openstack.vcplugin.uiservice.model;

/**
 * What a vCenter server says about itself.
 */
public class AboutInfo {

   private String name;
   private String fullName;
   /**
    * Version and build are separate strings; nothing here compares or parses them.
    */
   private String version;
   private String build;
   private String instanceUuid;

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getFullName() {
      return fullName;
   }

   public void setFullName(String fullName) {
      this.fullName = fullName;
   }

   public String getVersion() {
      return version;
   }

   public void setVersion(String version) {
      this.version = version;
   }

   public String getBuild() {
      return build;
   }

   public void setBuild(String build) {
      this.build = build;
   }

   public String getInstanceUuid() {
      return instanceUuid;
   }

   public void setInstanceUuid(String instanceUuid) {
      this.instanceUuid = instanceUuid;
   }
}
