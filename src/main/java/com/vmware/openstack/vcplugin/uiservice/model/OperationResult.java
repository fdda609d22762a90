/*
 * Collects one operation's entity, property name, parameter, task, result, effect and any error in
 * public fields.
 */
package com.vmware.openstack.vcplugin.uiservice.model;

public class OperationResult
{
  public Object entity;
  public String propertyName;
  public Object parameter;
  public Object task;
  public Object result;
  public OperationEffect effect;
  public Exception error;
}
