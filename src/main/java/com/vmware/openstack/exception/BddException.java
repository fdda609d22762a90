/*
 * Builds an unchecked exception whose message joins a category and an id with a dot.
 */
package com.vmware.openstack.exception;

import java.util.Arrays;

/**
 * Base of the server-side errors: a category, a message id within it and the values that fill
 * the message. The exception's message reads "CATEGORY.MESSAGE_ID" followed by the values.
 */
public class BddException extends RuntimeException {

   private static final long serialVersionUID = 1L;

   public BddException() {
   }

   public BddException(Throwable cause, String section, String errorId, Object... detail) {
      // With the section "CLUSTER_CONFIG", the id "NODE_GROUP_NAME_IS_INVALID" and the detail "g
      // 1", the message is "CLUSTER_CONFIG.NODE_GROUP_NAME_IS_INVALID [g 1]". Detail must not be
      // null.
      super(section + "." + errorId + (detail.length > 0 ? " " + Arrays.toString(detail) : ""), cause);
   }
}
