/*
 * Uses public fields with no accessors; which numeric fields matter depends on action, and any
 * that are unset stay 0.
 */
package com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs;

/**
 * Request to resize a node group ("resize" with instanceNum) or to change the CPU and memory of
 * its nodes (any other action but "scaleOut").
 */
public class ClusterScaleSpec {
   public String name;
   public String nodeGroup;
   public String action;
   public int instanceNum;
   public int cpuNumber;
   public long memory;
}
