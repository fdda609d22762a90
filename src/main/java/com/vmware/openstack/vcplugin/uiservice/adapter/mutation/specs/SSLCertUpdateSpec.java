/*
 * Certificate upload input; name becomes the temporary file prefix.
 */
package com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs;

public class SSLCertUpdateSpec {
   public String name;
   public String clusterName;
   // certificate data
   public String data;
}
