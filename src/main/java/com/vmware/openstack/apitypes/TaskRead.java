/*
 * Holds a server task's state in a bean filled through setters. The status enum, the progress
 * fraction, the error text and the list of failed node names are set and read independently, and
 * no field is checked against another.
 */
package com.vmware.openstack.apitypes;

import java.util.List;

/**
 * A long running task of the management server: its status, progress from 0.0 to 1.0, and its
 * error and the nodes that failed, if any.
 */
public class TaskRead {

   /**
    * The only three states a task can carry.
    */
   public enum Status {
      STARTED, COMPLETED, FAILED
   }

   private Status status;
   /**
    * A Double rather than a double, so an unset progress reads null instead of 0.0.
    */
   private Double progress;
   private String errorMessage;
   private List<String> failNodes;

   public Status getStatus() {
      return status;
   }

   public void setStatus(Status status) {
      this.status = status;
   }

   public Double getProgress() {
      return progress;
   }

   public void setProgress(Double progress) {
      this.progress = progress;
   }

   public String getErrorMessage() {
      return errorMessage;
   }

   public void setErrorMessage(String errorMessage) {
      this.errorMessage = errorMessage;
   }

   public List<String> getFailNodes() {
      return failNodes;
   }

   public void setFailNodes(List<String> failNodes) {
      this.failNodes = failNodes;
   }
}
