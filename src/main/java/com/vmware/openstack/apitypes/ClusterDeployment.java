/*
 * Maps a deployment document through Jackson annotations: a name, a type string, cluster
 * attributes, and node groups read from the "roles" field. The query methods scan the node groups
 * for one whose role names include Controller or Compute and read its attribute map; the first
 * qualifying group decides. needUpdateNova also changes that map, so its result depends on call
 * order.
 */
package com.vmware.openstack.apitypes;

import com.vmware.openstack.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;

public class ClusterDeployment {

   public enum DeploymentType {
       TINY("tiny"),
       SINGLEVM("singlevm"),
       MEDIUM("medium"),
       LARGE("large");

       private final String ansibleName;

       DeploymentType(String ansibleName) {
           this.ansibleName = ansibleName;
       }

       public String getAnsibleName() {
           return ansibleName;
       }

       /**
        * Case-insensitive match on the ansible name, so "Medium" gives MEDIUM; a null input or no
        * match gives null.
        */
       public static DeploymentType fromAnsibleString(String text) {
           if (text != null) {
               for (DeploymentType dt : DeploymentType.values()) {
                   if (text.equalsIgnoreCase(dt.getAnsibleName())) {
                       return dt;
                   }
               }
           }
           return null;
       }
   }

   @JsonProperty("deployment_name")
   private String _deploymentName;

   @JsonProperty
   private Map<String, String> attributes;

   @JsonProperty("roles")
   private List<NodeGroupDeployment> nodeGroups;

   /**
    * Kept as a raw string; DeploymentType.fromAnsibleString turns it into an enum value.
    */
   @JsonProperty("deployment_type")
   private String _deploymentType;

   public String getDeploymentType() {
      return _deploymentType;
   }

   public void setDeploymentType(String type) {
      this._deploymentType = type;
   }

   public String getDeploymentName() {
      return _deploymentName;
   }

   public void setDeploymentName(String deploymentName) {
      this._deploymentName = deploymentName;
   }

   public List<NodeGroupDeployment> getNodeGroups() {
      return nodeGroups;
   }

   public void setNodeGroups(List<NodeGroupDeployment> nodeGroups) {
      this.nodeGroups = nodeGroups;
   }

   public Map<String, String> getAttributes() {
      return attributes;
   }

   public void setAttributes(Map<String, String> attributes) {
      this.attributes = attributes;
   }

   /**
    * Exact, case-sensitive search in each group's role names; returns the first match or null.
    */
   public NodeGroupDeployment getNodeGroupByRole(String roleName) {
      for (NodeGroupDeployment nodeGroup : nodeGroups) {
         if (nodeGroup.getRoleNames().contains(roleName)) {
            return nodeGroup;
         }
      }
      return null;
   }

   /**
    * Returns the first group whose lowercased roles contain every requested name after
    * lowercasing. For example, ["controller"] matches a group with ["Controller","Database"], and
    * an empty list matches the first group.
    */
   public NodeGroupDeployment fetchNodeGroupByRoleNameIgnoreCase(List<String> roleNames) {
      for (NodeGroupDeployment nodeGroup : nodeGroups) {
         ArrayList<String> roles = new ArrayList<>();
         for(String role: nodeGroup.getRoleNames()) {
            roles.add(role.toLowerCase());
         }
         ArrayList<String> lowInputRoleNames = new ArrayList<>();
         for(String rn: roleNames) {
            lowInputRoleNames.add(rn.toLowerCase());
         }
         if(roles.containsAll(lowInputRoleNames)) {
            return nodeGroup;
         }
      }
      return null;
   }

   /**
    * Presence of either key is enough, whatever its value; the first controller group with a
    * non-null attribute map decides.
    */
   public boolean checkGlanceDatastoreSet() {
      for(NodeGroupDeployment group : getNodeGroups()) {
         if (group.getRoleNames().contains(NodeGroupDeployment.NodeGroupRole.Controller.name())) {
            Map<String, String> attr = group.getAttributes();
            if (null != attr) {
               return attr.containsKey("glance_datastores") || attr.containsKey("glance_replication_datastores");
            }
         }
      }
      return false;
   }

   /**
    * Only the first node of a compute group is checked; the first such node with an attribute map
    * decides, and its datastore_regex must be non-blank.
    */
   public boolean checkNovaDatastoreSet() {
      for(NodeGroupDeployment group : getNodeGroups()) {
         if (group.getRoleNames().contains(NodeGroupDeployment.NodeGroupRole.Compute.name())) {
            if (null != group.getNodes()) {
               Map<String, String> attr = group.getNodes().get(0).getAttributes();
               if (null != attr) {
                  return !CommonUtil.isBlank(attr.get("datastore_regex"));
               }
            }
         }
      }
      return false;
   }

   // Removes the update_nova flag from the controller group and reports whether it was set.
   public boolean needUpdateNova() {
      // Only the first controller group holding the key is changed, and the removal edits that
      // group's own map.
      for(NodeGroupDeployment group : getNodeGroups()) {
         // After removal, a second call returns false.
         if (group.getRoleNames().contains(NodeGroupDeployment.NodeGroupRole.Controller.name())) {
            Map<String, String> attrs = group.getAttributes();
            if (null != attrs && attrs.containsKey("update_nova")) {
               attrs.remove("update_nova");
               return true;
            }
         }
      }
      return false;
   }

}
