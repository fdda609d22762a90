/*
 * Sends a cluster's SSL certificate calls through the shared RestClient, under paths of the form
 * clusters/{name}. Uploading posts the file as the certificatefile part and turns the returned
 * task URL into a task ID through OpenstackUtil. Generating a signing request posts the request
 * info to the csr path and returns RestClient's string result unchanged.
 */
package com.vmware.openstack.vcplugin.uiservice.rest;

import com.vmware.openstack.apitypes.CertificateSigningRequestInfo;
import com.vmware.openstack.vcplugin.uiservice.util.OpenstackUtil;

import java.io.File;

import org.springframework.http.HttpMethod;

public class SSLCertRestClient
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
	
    public String uploadCertificate(String clusterName, File certFile) throws Exception
    {
        String path = "clusters" + "/" + clusterName + "/cert";
        HttpMethod httpverb = HttpMethod.POST;
        
        String taskUrl = _restClient.uploadFile(path, "certificatefile", certFile, httpverb);
        return OpenstackUtil.getTaskIdFromTaskUrl(taskUrl);
    }
    
    public String generateCertificate(String clusterName, CertificateSigningRequestInfo requestInfo) throws Exception
    {
        String path = "clusters" + "/" + clusterName + "/csr";
        return _restClient.postObject(path, requestInfo);
    }    
}
