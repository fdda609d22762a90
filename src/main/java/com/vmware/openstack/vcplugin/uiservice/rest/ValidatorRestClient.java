/*
 * Forwards validation and lookup requests through the shared RestClient, each sent as a POST with
 * an untyped request body. Every method builds a path and calls a RestClient method whose result
 * exposes getBody. It returns only that body, so callers get the raw object and no typed result.
 * The RestClient must be injected through setRestClient first.
 */
package com.vmware.openstack.vcplugin.uiservice.rest;

import org.springframework.http.HttpMethod;

public class ValidatorRestClient
{
	private RestClient _restClient;
	
	public RestClient getRestClient()
	{
		return _restClient;
	}
	
	public void setRestClient(RestClient value)
	{
		this._restClient = value;
	}
	
    public Object validateNsxv(Object requestBody) throws Exception
    {
        String path = "validators" + "/" + "nsxv";
        HttpMethod httpverb = HttpMethod.POST;
        return _restClient.validateNsxv(path, requestBody, httpverb).getBody();
    }
    
    public Object validateNsxt(Object requestBody) throws Exception
    {
        String path = "validators" + "/" + "nsxt";
        HttpMethod httpverb = HttpMethod.POST;
        return _restClient.validateNsxv(path, requestBody, httpverb).getBody();
    }    
    
    public Object validateDesignate(Object requestBody) throws Exception
    {
        String path = "validators" + "/" + "designate";
        HttpMethod httpverb = HttpMethod.POST;
        return _restClient.validateInfobox(path, requestBody, httpverb).getBody();
    }
    
    public Object queryEdgeClustersForNsxt(Object requestBody) throws Exception
    {
        // This path sits at the top level rather than under validators, unlike the three
        // validation calls above.
        String path = "edgeClusters";
        HttpMethod httpverb = HttpMethod.POST;
        return _restClient.queryEdgeClustersForNsxt(path, requestBody, httpverb).getBody();
    }
}
