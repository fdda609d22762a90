/*
 * Maps network form specs to calls on the network REST client. add and apply each first convert
 * the spec to a NetworkAdd, send it and return that NetworkAdd as the result. remove deletes by
 * name and returns the spec. apply picks the IP-range change from the spec's type field.
 */
package com.vmware.openstack.vcplugin.uiservice.adapter.mutation;

import com.vmware.openstack.apitypes.NetworkAdd;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.NetworkSpec;
import com.vmware.openstack.vcplugin.uiservice.model.OperationResult;
import com.vmware.openstack.vcplugin.uiservice.rest.NetworkRestClient;

import java.net.URI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NetworkMutationProvider {
   private static final Log _logger = LogFactory.getLog(NetworkMutationProvider.class);
   private final NetworkRestClient _networkRestClient;

   public NetworkMutationProvider(NetworkRestClient networkRestClient) {
      _networkRestClient = networkRestClient;
   }

   public OperationResult add(NetworkSpec spec) throws Exception {
      OperationResult result = new OperationResult();
      NetworkAdd network = spec2NetworkAdd(spec);
      _networkRestClient.add(network);
      result.result = network;
      return result;
   }

   public OperationResult apply(URI uri, NetworkSpec spec) throws Exception {
      OperationResult result = new OperationResult();
      NetworkAdd network = spec2NetworkAdd(spec);
      // type must be non-null here, or equals throws NullPointerException. Any value other than
      // the two names sends nothing, yet the built network is still returned.
      if (spec.type.equals("addIPRange")) {
         // increase ip blocks to existing network
         _networkRestClient.increaseIPs(network);
      } else if (spec.type.equals("removeIPRange")) {
         // decrease ip blocks from existing network
         _networkRestClient.decreaseIPs(network);
      }
      result.result = network;
      return result;
   }

   public OperationResult remove(URI uri, NetworkSpec spec) throws Exception {
      OperationResult result = new OperationResult();
      // Only the name is sent; the other spec fields are not used.
      _networkRestClient.delete(spec.name);
      result.result = spec;
      return result;
   }

   /**
    * Copies every spec field except type, which only steers apply.
    */
   private static NetworkAdd spec2NetworkAdd(NetworkSpec spec) {
      NetworkAdd network = new NetworkAdd();
      network.setName(spec.name);
      network.setDhcp(spec.dhcp);
      network.setIpBlocks(spec.ipBlocks);
      network.setNetmask(spec.netmask);
      network.setGateway(spec.gateway);
      network.setPortGroup(spec.portGroup);
      network.setDns1(spec.dns1);
      network.setDns2(spec.dns2);
      return network;
   }

}
