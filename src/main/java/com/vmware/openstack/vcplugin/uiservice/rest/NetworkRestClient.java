/*
 * Wraps the shared RestClient with network calls, building a path and HTTP verb for each one and
 * passing them to RestClient with the payload or the name. Adding and listing use the "networks"
 * collection path, while get and delete use "network" with the encoded name. Increasing and
 * decreasing a network's addresses both send the same NetworkAdd body with PUT and differ only in
 * the action query parameter. The detail flag on the reads is passed straight through to
 * RestClient.
 */
package com.vmware.openstack.vcplugin.uiservice.rest;

import com.vmware.openstack.apitypes.NetworkAdd;
import com.vmware.openstack.apitypes.NetworkRead;
import com.vmware.openstack.vcplugin.uiservice.util.ServiceUrlUtil;

import org.springframework.http.HttpMethod;

public class NetworkRestClient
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
	
	public void add(NetworkAdd networkAdd) throws Exception
	{
	    String path = "networks";
        HttpMethod httpverb = HttpMethod.POST;
		_restClient.createObjectWithVoid(networkAdd, path, httpverb);
	}

	public void increaseIPs(NetworkAdd networkAdd) throws Exception
	{
	    String path = "";
        HttpMethod httpverb = HttpMethod.PUT;
        String networkName = ServiceUrlUtil.encode(networkAdd.getName());
        // With an encoded name of net1, the path becomes network/net1?action=add. The name is
        // taken from the body, so the NetworkAdd must carry the target network's name.
        path = "network" + "/" + networkName + "?action=" + "add";
	    _restClient.update(networkAdd, path, httpverb);
	}	
	
	public void decreaseIPs(NetworkAdd networkAdd) throws Exception
	{
	    String path = "";
        HttpMethod httpverb = HttpMethod.PUT;
        String networkName = ServiceUrlUtil.encode(networkAdd.getName());
        path = "network" + "/" + networkName + "?action=" + "remove";
        _restClient.update(networkAdd, path, httpverb);
	}	

	public void delete(String name) throws Exception
	{
	    String path = "network";;                
        HttpMethod httpverb = HttpMethod.DELETE;
        name = ServiceUrlUtil.encode(name);
		_restClient.deleteObject(name, path, httpverb);
	}
	
    public NetworkRead[] getAll(boolean detail) throws Exception
    {
        HttpMethod httpverb = HttpMethod.GET;
        String path = "networks";
        return _restClient.getAllObjects(NetworkRead[].class, path, httpverb, detail);
    }    	
    
    public NetworkRead get(String name, boolean detail) throws Exception
    {
        String path = "network";
        HttpMethod httpverb = HttpMethod.GET;
        name = ServiceUrlUtil.encode(name);
        return _restClient.getObject(name, NetworkRead.class, path, httpverb, detail);
    }     
    
}
