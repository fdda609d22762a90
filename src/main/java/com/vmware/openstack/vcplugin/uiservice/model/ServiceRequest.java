/*
 * Plain holder for a request's type, URL, parameter and cookie. The four-argument constructor
 * copies its arguments into the fields in that order; the empty constructor leaves all four null.
 */
package com.vmware.openstack.vcplugin.uiservice.model;

public class ServiceRequest
{
    public String requestType;
    public String url;
    public String parameter;
    public String cookie;
    
    public ServiceRequest(){
        
    }
    
    public ServiceRequest(String reqType , String requrl,  String reqparameter, String cookie)
    {
       requestType = reqType;
       url = requrl;
       parameter = reqparameter;
       this.cookie = cookie;
    }
}
