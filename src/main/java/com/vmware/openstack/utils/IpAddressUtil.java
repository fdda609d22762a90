/*
 * Converts IPv4 text to a long and a long back to an InetAddress, so that address ranges can be
 * counted arithmetically.
 */
package com.vmware.openstack.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Converts IPv4 addresses to and from their 32-bit value, so that ranges can be walked.
 */
public class IpAddressUtil {

   /**
    * "10.0.0.1" gives 167772161. Text that is not an IPv4 address throws IllegalArgumentException.
    */
   public static long getAddressAsLong(String address) {
      if (address == null || !address.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
         throw new IllegalArgumentException("Not an IPv4 address: " + address);
      }
      long value = 0;
      for (String text : address.split("\\.")) {
         int octet = Integer.parseInt(text);
         if (octet > 255) {
            throw new IllegalArgumentException("Not an IPv4 address: " + address);
         }
         // Each pass moves the earlier octets up 8 bits, so the first octet ends in the top byte
         // of the 32-bit value.
         value = (value << 8) | octet;
      }
      return value;
   }

   /**
    * The inverse of getAddressAsLong; only the low 32 bits are used.
    */
   public static InetAddress getAddressFromLong(long value) {
      byte[] bytes = new byte[4];
      // Fills from index 3 down, so the lowest 8 bits become the last byte: 167772161 gives 10, 0,
      // 0, 1. Bits above 32 are shifted out and ignored.
      for (int i = 3; i >= 0; i--) {
         bytes[i] = (byte) (value & 0xff);
         value >>= 8;
      }
      try {
         return InetAddress.getByAddress(bytes);
      } catch (UnknownHostException e) {
         // getByAddress throws only for an illegal length, and four bytes is always legal.
         throw new IllegalArgumentException(e);
      }
   }
}
