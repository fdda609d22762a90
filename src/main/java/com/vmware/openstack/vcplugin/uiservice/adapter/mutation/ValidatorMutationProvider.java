/*
 * Routes validation requests to the validator REST client by a type tag and wraps the reply in an
 * OperationResult. The tag comes from spec.type unless the attributes map holds a "type" key,
 * which then wins even when its value is null. An unknown or missing tag does not throw: the
 * result holds an OpenstackServiceException object instead.
 */
package com.vmware.openstack.vcplugin.uiservice.adapter.mutation;

import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.ValidatorSpec;
import com.vmware.openstack.vcplugin.uiservice.exception.OpenstackServiceException;
import com.vmware.openstack.vcplugin.uiservice.model.OperationResult;
import com.vmware.openstack.vcplugin.uiservice.rest.ValidatorRestClient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ValidatorMutationProvider {
	private final ValidatorRestClient validatorRestClient;
	private static final Log logger = LogFactory.getLog(ValidatorMutationProvider.class);
	
	public ValidatorMutationProvider(ValidatorRestClient restClient) {
	   validatorRestClient = restClient;
	}

	public OperationResult add(ValidatorSpec spec) throws Exception{
		OperationResult result = new OperationResult();
		String type = spec.type;
		// attributes must be non-null, or containsKey throws NullPointerException before any type
		// check.
		if(spec.attributes.containsKey("type")){
			type = spec.attributes.get("type");
		}
		if(type != null){
			if(type.equals("nsxv")){
				result.result = validatorRestClient.validateNsxv(spec.attributes);
			}else if(type.equals("nsxt")){
				result.result = validatorRestClient.validateNsxt(spec.attributes);
			}else if(type.equals("designate")){
				// Designate is the one branch that gets the whole spec rather than only the
				// attributes map.
				result.result = validatorRestClient.validateDesignate(spec);
			}else{
				// unknown action
				result.result = new OpenstackServiceException("Can not load the specified action parameter.");
			}
		}else{
			// invalid action param
			result.result = new OpenstackServiceException("Invalid action parameter.");
		}
		return result;
	}
	
	/**
	 * Uses the same type lookup as add, but only nsxt is supported; any other tag yields the error
	 * object.
	 */
	public OperationResult queryEdgeClusters(ValidatorSpec spec) throws Exception{
		OperationResult result = new OperationResult();
		String type = spec.type;
		if(spec.attributes.containsKey("type")){
			type = spec.attributes.get("type");
		}
		if(type != null){
			if(type.equals("nsxt")){
				result.result = validatorRestClient.queryEdgeClustersForNsxt(spec.attributes);
			}else{
				// unknown action
				result.result = new OpenstackServiceException("Can not load the specified action parameter.");
			}
		}else{
			// invalid action param
			result.result = new OpenstackServiceException("Invalid action parameter.");
		}
		return result;
	}
}
