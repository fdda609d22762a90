/*
 * Carries one node's attributes in a deployment description as a map from text keys to text
 * values.
 */
package com.vmware.openstack.apitypes;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One node of a node group in a deployment description.
 */
public class NodeDeployment {

   /**
    * Annotated so that Jackson binds the field itself as attributes.
    */
   @JsonProperty
   private Map<String, String> attributes;

   public Map<String, String> getAttributes() {
      return attributes;
   }

   public void setAttributes(Map<String, String> attributes) {
      this.attributes = attributes;
   }
}
