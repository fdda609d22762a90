package com.vmware.openstack.vcplugin.uiservice.model;

public class OperationEffect {

   public static OperationEffect newDelayedEffect() {
      OperationEffect localOperationEffect = new OperationEffect();
      localOperationEffect.isDelayed = true;
      return localOperationEffect;
   }

   public boolean isDelayed;
   public Object[] affectedEntites;
}
