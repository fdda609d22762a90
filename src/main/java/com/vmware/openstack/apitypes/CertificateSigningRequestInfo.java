/*
 * Carries the subject fields of a certificate signing request as five independent text properties,
 * none of them checked or required.
 */
package com.vmware.openstack.apitypes;

/**
 * The subject fields of a certificate signing request.
 */
public class CertificateSigningRequestInfo {

   /**
    * All five fields start as null and stay so until set, so a reader cannot tell an omitted field
    * from one set to null.
    */
   private String countryName;
   private String stateName;
   private String localityName;
   private String organizationName;
   private String organizationUnitName;

   public String getCountryName() {
      return countryName;
   }

   public void setCountryName(String countryName) {
      this.countryName = countryName;
   }

   public String getStateName() {
      return stateName;
   }

   public void setStateName(String stateName) {
      this.stateName = stateName;
   }

   public String getLocalityName() {
      return localityName;
   }

   public void setLocalityName(String localityName) {
      this.localityName = localityName;
   }

   public String getOrganizationName() {
      return organizationName;
   }

   public void setOrganizationName(String organizationName) {
      this.organizationName = organizationName;
   }

   public String getOrganizationUnitName() {
      return organizationUnitName;
   }

   public void setOrganizationUnitName(String organizationUnitName) {
      this.organizationUnitName = organizationUnitName;
   }
}
