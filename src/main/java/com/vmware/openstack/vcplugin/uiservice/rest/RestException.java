/*
 * Unchecked exception that carries an HTTP failure in one of two shapes: an HttpStatus with a
 * message, or an error code with string arguments. Each constructor fills only its own fields and
 * leaves the others null. So getStatus is null for code-based errors, and getCode and getArgs are
 * null for status-based ones.
 */
package com.vmware.openstack.vcplugin.uiservice.rest;

import org.springframework.http.HttpStatus;

public class RestException extends RuntimeException
{
    private static final long serialVersionUID = -7416263807231480157L;
    
    private HttpStatus status;
    
    private String code;
    
    private String[] args;

    public HttpStatus getStatus() {
        return status;
    } 
    
    public String[] getArgs()
    {
        return args;
    }
    
    public String getCode()
    {
        return code;
    }
    
    public RestException(String errorMsg)
    {
        super(errorMsg);
    }
    
    public RestException(HttpStatus status, String errorMsg)
    {
        super(errorMsg);
        this.status = status;
    }     
    
    public RestException(String code, String[] args)
    {
        super(code);        
        this.code = code;
        this.args = args;
    }
    
}
