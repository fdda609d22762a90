/*
 * Factory methods build cluster-spec errors, each passing its own id to BddException under one
 * fixed category.
 */
package com.vmware.openstack.exception;

/**
 * Errors in a cluster specification; every one shares the "CLUSTER_CONFIG" category.
 */
public class ClusterConfigException extends BddException {

   private static final long serialVersionUID = 1L;

   public ClusterConfigException(Throwable e, String messageId, Object... details) {
      super(e, "CLUSTER_CONFIG", messageId, details);
   }

   public static ClusterConfigException NODE_GROUP_NOT_EXISTING() {
      // No cause and no values, so the message is exactly
      // "CLUSTER_CONFIG.NODE_GROUP_NOT_EXISTING".
      return new ClusterConfigException(null, "NODE_GROUP_NOT_EXISTING");
   }

   public static ClusterConfigException NODE_GROUP_NAME_IS_INVALID(String names) {
      // The names text becomes the single value, so "a b" ends the message with " [a b]".
      return new ClusterConfigException(null, "NODE_GROUP_NAME_IS_INVALID", names);
   }
}
