/*
 * Turns HTTP error responses into a RestException for Spring's RestTemplate error handling.
 * hasError flags 4xx and 5xx status codes, and handleError then always throws. A JSON error body
 * is decoded into a ClientErrorMessage, and its code and args become the exception. Any other body
 * gives an exception that carries only the status and a text message.
 */
package com.vmware.openstack.vcplugin.uiservice.rest;

import com.vmware.openstack.vcplugin.uiservice.model.ClientErrorMessage;
import com.vmware.openstack.vcplugin.uiservice.util.JSONMessageConvert;
import com.vmware.openstack.vcplugin.uiservice.util.OpenstackUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.client.HttpMessageConverterExtractor;
import org.springframework.web.client.ResponseErrorHandler;

public class RestErrorHandler implements ResponseErrorHandler
{
    private List<HttpMessageConverter<?>> messageConverters = new ArrayList<HttpMessageConverter<?>>();
    /**
     * Built once in the constructor over a converter list that holds only JSONMessageConvert, so
     * that converter alone reads the error bodies.
     */
    private final HttpMessageConverterExtractor<ClientErrorMessage> delegate;

    public RestErrorHandler()
    {
        this.messageConverters.add(new JSONMessageConvert());
        this.delegate = new HttpMessageConverterExtractor<ClientErrorMessage>(ClientErrorMessage.class, messageConverters);
    }

    public void handleError(ClientHttpResponse response) throws IOException
    {
        MediaType contentType = response.getHeaders().getContentType();       
        if (contentType != null && contentType.includes(MediaType.APPLICATION_JSON))
        {
            ClientErrorMessage message = delegate.extractData(response);
            String code = message.getCode();
            String[] args = OpenstackUtil.transformObjectArrayToStringArray(message.getArgs(), "<@>");
            throw new RestException(code, args);  
        }
        else
        {
            HttpStatus statusCode = response.getStatusCode();
            String errorMsg = "";
            // A 401 gets a fixed session-timeout text, and any other status uses its enum name,
            // such as NOT_FOUND for a 404.
            if (statusCode == HttpStatus.UNAUTHORIZED)
            {
                errorMsg = "Session timeout, run connect again!";
            }
            else
            {
                errorMsg = statusCode.name();
            }
            throw new RestException(statusCode, errorMsg);
        }
    }

    public boolean hasError(ClientHttpResponse response) throws IOException
    {
        HttpStatus statusCode = response.getStatusCode();
        // For example, 404 and 503 return true, while 200 and 302 return false and never reach
        // handleError.
        return ((statusCode.series() == HttpStatus.Series.CLIENT_ERROR) || (statusCode.series() == HttpStatus.Series.SERVER_ERROR));
    }
}
