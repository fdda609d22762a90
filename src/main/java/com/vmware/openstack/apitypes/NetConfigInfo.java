/*
 * Holds the NetTrafficType enum, which IpConfigInfo uses and which keys NodeRead's address map.
 */
package com.vmware.openstack.apitypes;

/**
 * Network configuration definitions: the kinds of traffic a cluster network carries.
 */
public class NetConfigInfo {

   public enum NetTrafficType {
      MGT_NETWORK, DATA_NETWORK, EXTERNAL_NETWORK, REPL_NETWORK, METADATA_NETWORK
   }
}
