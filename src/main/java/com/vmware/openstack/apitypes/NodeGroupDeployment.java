/*
 * A Jackson-mapped node group of a deployment: role names from "role_names", a group attribute map
 * and a list of nodes. ClusterDeployment matches role names against NodeGroupRole constant names
 * such as "Controller", while each constant also carries a lowercase ansible name such as
 * "controller".
 */
package com.vmware.openstack.apitypes;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;

public class NodeGroupDeployment {

   public enum NodeGroupRole {
      LoadBalancer("lb"),
      Controller("controller"),
      Database("db"),
      DHCP("dhcp"),
      MessageQueue("mq"),
      MemoryCache("memcache"),
      Compute("compute"),
      @Deprecated
      MongoDB("mongodb"),
      Ceilometer("ceilometer"),
      ObjectStorage("storage"),
      BlueOMS("blue_oms"),
      GnocchiStorage("gnocchi_storage"),
      GnocchiCompute("gnocchi_compute"),
      Smoke("smoke");


      private final String ansibleName;

      NodeGroupRole(String ansibleName) {
         this.ansibleName = ansibleName;
      }

      /**
       * The short form of each role, for example "mq" for MessageQueue; it differs from name(),
       * which the role lookups compare against.
       */
      public String getAnsibleName() {
         return ansibleName;
      }
   }

   @JsonProperty("role_names")
   private List<String> roleNames;

   @JsonProperty
   private Map<String, String> attributes;

   @JsonProperty
   private List<NodeDeployment> nodes;

   public List<String> getRoleNames() {
      return roleNames;
   }

   public void setRoleNames(List<String> roleNames) {
      this.roleNames = roleNames;
   }

   public Map<String, String> getAttributes() {
      return attributes;
   }

   public void setAttributes(Map<String, String> attributes) {
      this.attributes = attributes;
   }

   public List<NodeDeployment> getNodes() {
      return nodes;
   }

   public void setNodes(List<NodeDeployment> nodes) {
      this.nodes = nodes;
   }
}
