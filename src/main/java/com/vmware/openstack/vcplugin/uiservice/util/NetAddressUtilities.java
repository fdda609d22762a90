/*
 * Tells IPv6 addresses apart from other server text. The ':' check runs first, so IPv4 literals
 * and plain names return false without touching the resolver.
 */
package com.vmware.openstack.vcplugin.uiservice.util;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Address checks for the server addresses the user types.
 */
public class NetAddressUtilities {

   /**
    * True for an IPv6 literal without brackets, such as "fe80::1"; text without ':' gives false.
    * Other text holding ':', such as "oms:8443", is looked up as a name through
    * InetAddress.getByName: true only if it resolves to an IPv6 address.
    */
   public static boolean isIPv6Address(String address) {
      if (address == null || !address.contains(":")) {
         return false;
      }
      try {
         // A literal is parsed without a lookup; other text may wait on name resolution.
         return InetAddress.getByName(address) instanceof Inet6Address;
      } catch (UnknownHostException e) {
         return false;
      }
   }
}
