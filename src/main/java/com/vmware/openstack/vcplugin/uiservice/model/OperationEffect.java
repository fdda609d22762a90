/*
 * Describes an operation's effect: whether it is delayed and which entities it touched.
 * newDelayedEffect sets only the delay flag.
 */
package com.vmware.openstack.vcplugin.uiservice.model;

public class OperationEffect {

   public static OperationEffect newDelayedEffect() {
      OperationEffect effect = new OperationEffect();
      effect.isDelayed = true;
      return effect;
   }

   public boolean isDelayed;
   public Object[] affectedEntites;
}
