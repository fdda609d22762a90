/*
 * Holds a UI-facing error as a key and parameters. The one-argument constructor splits an encoded
 * message; the two-argument one takes the parts directly.
 */
package com.vmware.openstack.vcplugin.uiservice.exception;

/**
 * The error a service call reports to the UI: a message key and the parameters that fill it.
 * A message of the form "key<->p1<@>p2", as OpenstackUtil.getOpenstackServiceException builds
 * it, is read back into that key and those parameters; any other message is its own key.
 */
public class OpenstackServiceException extends Exception {

   private static final long serialVersionUID = 1L;

   private static final String KEY_SEPARATOR = "<->";

   private static final String PARAM_SEPARATOR = "<@>";

   private String key;

   /**
    * Stays null when the message has no separator.
    */
   public String[] params;

   /**
    * Set where the error comes from a status check: the server's UI version, or "-7" when the
    * server is not connected to a vCenter server.
    */
   public String version;

   public OpenstackServiceException(String message) {
      super(message);
      // The key defaults to the whole message and stays so when there is no separator, null
      // included.
      key = message;
      if (message != null && message.contains(KEY_SEPARATOR)) {
         // "err.x<->a<@>b" gives the key "err.x" and the parameters ["a", "b"]; "err.x<->" gives
         // one empty parameter. split treats "<@>" as a regex, which here matches only itself.
         key = message.substring(0, message.indexOf(KEY_SEPARATOR));
         params = message.substring(message.indexOf(KEY_SEPARATOR) + KEY_SEPARATOR.length())
               .split(PARAM_SEPARATOR);
      }
   }

   /**
    * The message is just the key; the parameters are not appended to it.
    */
   public OpenstackServiceException(String key, String[] params) {
      super(key);
      this.key = key;
      this.params = params;
   }

   public String getKey() {
      return key;
   }

   public String[] getParams() {
      return params;
   }
}
