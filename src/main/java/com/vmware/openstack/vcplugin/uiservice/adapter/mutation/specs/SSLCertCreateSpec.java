/*
 * Cluster name plus the subject fields that add copies into a certificate signing request.
 */
package com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs;

public class SSLCertCreateSpec {
   public String clusterName;
   // certificate sign request info
   public String countryName;
   public String stateName;
   public String localityName;
   public String organizationName;
   public String organizationUnitName;
}
