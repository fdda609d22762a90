/*
 * Reports one node: its names, placement, status and last action, roles, CPU and memory, system
 * datastore, volumes, version, attributes, and addresses grouped by traffic type. Every field is
 * stored and returned as given, with no logic between them.
 */
package com.vmware.openstack.apitypes;

import java.util.List;
import java.util.Map;

/**
 * One node (virtual machine) of a cluster or of a proposed plan, with its addresses per traffic type.
 */
public class NodeRead {

   private String name;
   private String hostName;
   private String moId;
   private String rack;
   /**
    * Status and action are free text rather than enums, so any value the server sends is kept.
    */
   private String status;
   private String action;
   /**
    * This is a primitive boolean, false when unset, and isActionFailed and setActionFailed give
    * the bean property actionFailed. errMessage is a separate field, and nothing here ties the two
    * together.
    */
   private boolean actionFailed;
   private String errMessage;
   private List<String> roles;
   /**
    * cpuNumber and memory are boxed, so a node read without them gives null rather than 0.
    */
   private Integer cpuNumber;
   private Long memory;
   private String targetSystemDs;
   private List<String> volumes;
   private String version;
   private Map<String, String> attributes;
   /**
    * Each traffic type maps to a list, so a node can hold several addresses for one kind of
    * traffic. Jackson writes enum keys by name, for example MGT_NETWORK.
    */
   private Map<NetConfigInfo.NetTrafficType, List<IpConfigInfo>> ipConfigs;

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getHostName() {
      return hostName;
   }

   public void setHostName(String hostName) {
      this.hostName = hostName;
   }

   public String getMoId() {
      return moId;
   }

   public void setMoId(String moId) {
      this.moId = moId;
   }

   public String getRack() {
      return rack;
   }

   public void setRack(String rack) {
      this.rack = rack;
   }

   public String getStatus() {
      return status;
   }

   public void setStatus(String status) {
      this.status = status;
   }

   public String getAction() {
      return action;
   }

   public void setAction(String action) {
      this.action = action;
   }

   public boolean isActionFailed() {
      return actionFailed;
   }

   public void setActionFailed(boolean actionFailed) {
      this.actionFailed = actionFailed;
   }

   public String getErrMessage() {
      return errMessage;
   }

   public void setErrMessage(String errMessage) {
      this.errMessage = errMessage;
   }

   public List<String> getRoles() {
      return roles;
   }

   public void setRoles(List<String> roles) {
      this.roles = roles;
   }

   public Integer getCpuNumber() {
      return cpuNumber;
   }

   public void setCpuNumber(Integer cpuNumber) {
      this.cpuNumber = cpuNumber;
   }

   public Long getMemory() {
      return memory;
   }

   public void setMemory(Long memory) {
      this.memory = memory;
   }

   public String getTargetSystemDs() {
      return targetSystemDs;
   }

   public void setTargetSystemDs(String targetSystemDs) {
      this.targetSystemDs = targetSystemDs;
   }

   public List<String> getVolumes() {
      return volumes;
   }

   public void setVolumes(List<String> volumes) {
      this.volumes = volumes;
   }

   public String getVersion() {
      return version;
   }

   public void setVersion(String version) {
      this.version = version;
   }

   public Map<String, String> getAttributes() {
      return attributes;
   }

   public void setAttributes(Map<String, String> attributes) {
      this.attributes = attributes;
   }

   public Map<NetConfigInfo.NetTrafficType, List<IpConfigInfo>> getIpConfigs() {
      return ipConfigs;
   }

   public void setIpConfigs(Map<NetConfigInfo.NetTrafficType, List<IpConfigInfo>> ipConfigs) {
      this.ipConfigs = ipConfigs;
   }
}
