/*
 * Wraps the shared RestClient with the datastore calls: each method picks a resource path and an
 * HTTP verb and hands them, with the payload or key, to one RestClient method. Adding and listing
 * use the plural "datastores" path, while get and delete use the singular "datastore" path with a
 * key. The RestClient must be injected through setRestClient before any call is made.
 */
package com.vmware.openstack.vcplugin.uiservice.rest;

import com.vmware.openstack.apitypes.DatastoreAdd;
import com.vmware.openstack.apitypes.DatastoreRead;
import com.vmware.openstack.vcplugin.uiservice.util.ServiceUrlUtil;

import org.springframework.http.HttpMethod;

public class DatastoreRestClient
{
	/**
	 * Stays null until setRestClient is called, so every operation depends on that injection
	 * happening first.
	 */
	private RestClient _restClient;
	
	public RestClient getRestClient() {
		return _restClient;
	}

	public void setRestClient(RestClient value) {
		this._restClient = value;
	}

	public void add(DatastoreAdd datastoreAdd) throws Exception
	{
	    String path = "datastores";
        HttpMethod httpverb = HttpMethod.POST;
		_restClient.createObjectWithVoid(datastoreAdd, path, httpverb);
	}

	public void delete(String id) throws Exception
	{
        String path = "datastore";                
        HttpMethod httpverb = HttpMethod.DELETE;
        
        // The id goes through ServiceUrlUtil.encode before RestClient joins it to the path, as get
        // does with the name.
        id = ServiceUrlUtil.encode(id);
		_restClient.deleteObject(id, path, httpverb);
	}
	
    public DatastoreRead get(String name) throws Exception
    {
        String path = "datastore";
        HttpMethod httpverb = HttpMethod.GET;
        name = ServiceUrlUtil.encode(name);
        return _restClient.getObject(name, DatastoreRead.class, path, httpverb, false);
    } 

    public DatastoreRead[] getAll() throws Exception
    {
        String path = "datastores";
        HttpMethod httpverb = HttpMethod.GET;
        return _restClient.getAllObjects(DatastoreRead[].class, path, httpverb, false);
    }      
}
