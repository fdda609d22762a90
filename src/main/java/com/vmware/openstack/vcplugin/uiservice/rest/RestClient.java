/*
 * Wraps a Spring RestTemplate to call the management server's REST API over HTTPS, building each
 * target URI from the server IP held by the session handler. A typical call runs from a public
 * method through checkConnection, to a URI of the form base + "api/" + path, to headers from
 * buildHeaders that carry JSON content types and the current session cookie, and finally to a
 * RestTemplate exchange. The session handler and the RestTemplate are shared state and must both
 * be injected before any request method runs. Failures are surfaced as RestException, whose
 * message comes from the root cause.
 */
package com.vmware.openstack.vcplugin.uiservice.rest;

import com.vmware.openstack.vcplugin.uiservice.exception.OpenstackServiceException;
import com.vmware.openstack.vcplugin.uiservice.session.OpenstackSessionHandler;
import com.vmware.openstack.vcplugin.uiservice.util.UIMessageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * This is an utility class used to invoke the REST API provided by OpenStack OMS.
 *
 */
public class RestClient {
    /**
     * Shared by all instances; it logs response bodies and task URLs at debug level and the
     * compute-server add at info level.
     */
    private static final Log _logger = LogFactory.getLog(RestClient.class);
    /**
     * Rewritten by every getHostUri call. Other methods call getHostUri rather than reading this
     * field, so a changed server IP takes effect on the next request.
     */
    private String hostUri;

    /**
     * Supplies both the server IP and the session cookie. getHostUri dereferences it without a
     * null check, so it must be set before any request method is called.
     */
    private OpenstackSessionHandler _sessionHandler;
    /**
     * Every HTTP exchange in this class goes through this template. Its converters turn request
     * objects into bodies and response bodies into the requested class.
     */
    private RestTemplate _restTemplate;

    public void setOpenstackSessionHandler(OpenstackSessionHandler handler) {
        this._sessionHandler = handler;
    }
    
    public OpenstackSessionHandler getOpenstackSessionHandler() {
        return this._sessionHandler;        
    }
    
    public RestTemplate getRestTemplate() {
        return this._restTemplate;
    }

    public void setRestTemplate(RestTemplate value) {
        this._restTemplate = value;
    }

    public String getHostUri() {
        String serverIP = _sessionHandler.getServerIp();
        // A blank IP means no server has been connected. checkConnection relies on this null
        // result to reject requests before any URI is built.
        if (CommandsUtils.isBlank(serverIP)) {
            return null;
        }
        // The port and the "/oms/" prefix are fixed. The trailing slash lets callers append "api/"
        // directly.
        hostUri = "https://" + serverIP + ":8443" + "/oms/";
        return hostUri;
    }

    /**
     * Reads the cookie from the session handler on every call, so each request carries whatever
     * cookie the handler currently holds. It may throw CertificateTrustException, which most
     * public methods rethrow as RestException.
     */
    private String readCookieInfo() throws CertificateTrustException, OpenstackServiceException {
        return _sessionHandler.getAvailableSessionCookie();
    }    
    
    /**
     * Sends a POST with headers only and no body, to an absolute URI. withCookie decides whether
     * the session cookie is attached.
     */
    private <T> ResponseEntity<T> restPostByUri(String uri, Class<T> respEntityType, boolean withCookie) throws Exception {
        HttpHeaders headers = buildHeaders(withCookie);
        HttpEntity<String> entity = new HttpEntity<String>(headers);

        return _restTemplate.exchange(uri, HttpMethod.POST, entity, respEntityType);
    }
    
    /**
     * Shared by restGetById, restGet and the query methods that build their own absolute URI. A
     * GET carries no body, so only the cookie headers are sent.
     */
    private <T> ResponseEntity<T> restGetByUri(String uri, Class<T> respEntityType) throws CertificateTrustException, OpenstackServiceException {
        HttpHeaders headers = buildHeaders();
        HttpEntity<String> entity = new HttpEntity<String>(headers);

        return _restTemplate.exchange(uri, HttpMethod.GET, entity, respEntityType);
    }
    
    /**
     * Sends the entity as the PUT body to an absolute URI and deserializes the response into
     * respEntityType. restPut builds its URI and then delegates here.
     */
    public <T> ResponseEntity<T> restPutByUri(String uri, Object entity, Class<T> respEntityType) throws Exception {
	HttpHeaders headers = buildHeaders();
	HttpEntity<Object> requestEntity = new HttpEntity<Object>(entity, headers);

	return _restTemplate.exchange(uri, HttpMethod.PUT, requestEntity, respEntityType);
    }

    /**
     * For example, path "clusters", id "c1" and detail true give base +
     * "api/clusters/c1?details=true". The id is appended as a single path segment after a slash.
     */
    private <T> ResponseEntity<T> restGetById(String path, String id, Class<T> respEntityType, boolean hasDetailQueryString) throws Exception {
        String targetUri = getHostUri() + "api/" + path + "/" + id;

        if (hasDetailQueryString) {
            targetUri += "?details=true";
        }

        return restGetByUri(targetUri, respEntityType);
    }

    /**
     * Same as restGetById but without an id segment. With detail false the URI is simply base +
     * "api/" + path.
     */
    private <T> ResponseEntity<T> restGet(String path, Class<T> respEntityType, boolean hasDetailQueryString) throws CertificateTrustException, OpenstackServiceException {
        String targetUri = getHostUri() + "api/" + path;

        if (hasDetailQueryString) {
            targetUri += "?details=true";
        }

        return restGetByUri(targetUri, respEntityType);
    }
    
    /**
     * Builds the same URI as restGet, optionally with "?details=true", and then sends the entity
     * through restPutByUri.
     */
    private <T> ResponseEntity<T> restPut(String path, Class<T> respEntityType, boolean hasDetailQueryString, Object entity) throws Exception{
	String targetUri = getHostUri() + "api/" + path;

        if (hasDetailQueryString) {
            targetUri += "?details=true";
        }

        return restPutByUri(targetUri, entity, respEntityType);	
    }

    /**
     * Declares a JSON request body and accepts either JSON or HTML responses. When withCookie is
     * true a Cookie header is always added, holding an empty string if the session has no cookie,
     * so the server receives a consistent header set.
     */
    private HttpHeaders buildHeaders(boolean withCookie) throws CertificateTrustException, OpenstackServiceException {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
	List<MediaType> acceptedTypes = new ArrayList<MediaType>();
	acceptedTypes.add(MediaType.APPLICATION_JSON);
	acceptedTypes.add(MediaType.TEXT_HTML);
	headers.setAccept(acceptedTypes);
            if (withCookie) {
                String cookieInfo = readCookieInfo();
                headers.add("Cookie", cookieInfo == null ? "" : cookieInfo);
            }
        return headers;
    }

    /**
     * Nearly every JSON request in this class uses this variant, so the session cookie is attached
     * by default.
     */
    private HttpHeaders buildHeaders() throws CertificateTrustException, OpenstackServiceException {
        return buildHeaders(true);
    }

    /**
     * Method responsible for creating an OpenStack object by invoking the corresponding API.
     *
     * @param entity request data details
     * @param path the API path which corresponding to the requested action
     * @param verb http method used
     * @throws RestException thrown if an error occurs
     */
    public void createObject(Object entity, String path, HttpMethod verb) throws RestException, OpenstackServiceException {
        // checkConnection runs first so that a missing host or cookie fails before a URI is built.
        // Only POST is accepted; any other verb raises OpenstackServiceException rather than
        // choosing a different HTTP method. A 401 status ends the method without an exception.
        try {
            this.checkConnection();
            if (verb == HttpMethod.POST) {
                ResponseEntity<String> response = this.restPost(path, entity);
                if (!validateAuthorization(response)) {
                    return;
                }
            } else {
                throw new OpenstackServiceException("Mismatched http verb");
            }
        } catch (CertificateTrustException e) {
            // The RestException carries the deepest cause's message, or the exception's own
            // message when there is no cause.
            throw new RestException(getExceptionMessage(e));
        }
    }
    
    /**
     * Behaves like createObject, but Void is the response type, so no response body is read or
     * converted.
     */
    public void createObjectWithVoid(Object entity, String path, HttpMethod verb) throws RestException, OpenstackServiceException {
        try {
            this.checkConnection();
            if (verb == HttpMethod.POST) {
                ResponseEntity<Void> response = this.restVoidPost(path, entity);
                if (!validateAuthorization(response)) {
                    return;
                }
            } else {
                throw new OpenstackServiceException("Mismatched http verb");
            }
        } catch (CertificateTrustException e) {
            throw new RestException(getExceptionMessage(e));
        }
    }

    /**
     * The PUT counterpart of createObject. The verb must be PUT, and the entity is sent as the
     * body to base + "api/" + path.
     */
    public void createPutObject(Object entity, String path, HttpMethod verb) throws RestException, OpenstackServiceException {
        try {
            this.checkConnection();
            if (verb == HttpMethod.PUT) {
                ResponseEntity<Void> response = this.restCreatePut(path, entity);
                if (!validateAuthorization(response)) {
                    return;
                }
            } else {
                throw new OpenstackServiceException("Mismatched http verb");
            }
        } catch (CertificateTrustException e) {
            throw new RestException(getExceptionMessage(e));
        }
    }
    
    /**
     * The entity is serialized under the JSON content type from buildHeaders, and the response
     * body is returned as a raw String. postObject calls this directly with no connection check.
     */
    private ResponseEntity<String> restPost(String path, Object entity) throws CertificateTrustException, OpenstackServiceException {
        String targetUri = getHostUri() + "api/" + path;

        HttpHeaders headers = buildHeaders();
        HttpEntity<Object> postEntity = new HttpEntity<Object>(entity, headers);

        return _restTemplate.exchange(targetUri, HttpMethod.POST, postEntity, String.class);
    }
    
    /**
     * Used by createObjectWithVoid and postObjectVoid. Any response body is discarded because the
     * response type is Void.
     */
    private ResponseEntity<Void> restVoidPost(String path, Object entity) throws CertificateTrustException, OpenstackServiceException {
        String targetUri = getHostUri() + "api/" + path;

        HttpHeaders headers = buildHeaders();
        HttpEntity<Object> postEntity = new HttpEntity<Object>(entity, headers);

        return _restTemplate.exchange(targetUri, HttpMethod.POST, postEntity, Void.class);
    }
    
    /**
     * Sends a PUT with the entity as body and discards the response body. createPutObject is its
     * only caller here.
     */
    private ResponseEntity<Void> restCreatePut(String path, Object entity) throws CertificateTrustException, OpenstackServiceException {
        String targetUri = getHostUri() + "api/" + path;

        HttpHeaders headers = buildHeaders();
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(entity, headers);

        return _restTemplate.exchange(targetUri, HttpMethod.PUT, requestEntity, Void.class);
    }

    /**
     * Method responsible for fetching the object details by invoking the corresponding API.
     *
     * @param <T> a generic class type identified by entityType
     * @param id the identity of the entity whose details is needed
     * @param path the API path which corresponding to the requested action
     * @param verb http method used
     * @param detail whether the query need to return full details or not
     * @return the REST response message identified by entityType
     * @throws Exception thrown if an error occurs
     */
    public <T> T getObject(String id, Class<T> entityType, String path, HttpMethod verb, boolean detail) throws Exception {
        // checkConnection sits outside the try, so its RestException or OpenstackServiceException
        // reaches the caller unchanged. Inside the try, a RestException is rethrown as it is. Any
        // other exception, including the mismatched-verb one, becomes a RestException. A 401
        // status yields null instead of a body.
        this.checkConnection();
        try {
            if (verb == HttpMethod.GET) {
                ResponseEntity<T> response = this.restGetById(path, id, entityType, detail);
                if (!validateAuthorization(response)) {
		    return null;
		}
                return response.getBody();
            } else {
                // This exception has no cause, so getExceptionMessage passes "Mismatched http
                // verb" through as the RestException message.
                throw new Exception("Mismatched http verb");
            }
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            throw new RestException(getExceptionMessage(e));
        }
    }

    /**
     * Works like getAllObjects with broader wrapping. Any non-RestException failure,
     * OpenstackServiceException included, is converted to RestException, and the response status
     * is not checked for 401 before the body is returned.
     */
    public <T> T getObjectByPath(Class<T> entityType, String path, HttpMethod verb, boolean detail) throws Exception {
        this.checkConnection();

        try {
            if (verb == HttpMethod.GET) {
                ResponseEntity<T> response = this.restGet(path, entityType, detail);
                return response.getBody();
            } else {
                throw new Exception("Mismatched http verb");
            }
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            throw new RestException(getExceptionMessage(e));
        }
    }


    /**
     * checkConnection is inside the try here, but only CertificateTrustException is converted.
     * RestException and OpenstackServiceException from the check or the verb test propagate as
     * declared. The method returns null on a 401 status.
     */
    public <T> T getAllObjects(Class<T> entityType, String path, HttpMethod verb, boolean detail) throws RestException, OpenstackServiceException {
        try {
            this.checkConnection();

            if (verb == HttpMethod.GET) {
                ResponseEntity<T> response = this.restGet(path, entityType, detail);
                if (!validateAuthorization(response)) {
		    return null;
		}
                return response.getBody();
            } else {
                throw new OpenstackServiceException("Mismatched http verb");
            }
        } catch (CertificateTrustException e) {
            throw new RestException(getExceptionMessage(e));
        }
    }
    
    /**
     * Sends the entity as a PUT body to base + "api/" + path, optionally with "?details=true", and
     * returns the deserialized body. Exceptions are handled as in getObject.
     */
    public <T> T getAllObjectsByPut(Class<T> entityType, String path, HttpMethod verb, boolean detail, Object entity) throws Exception {
        this.checkConnection();

        try {
            if (verb == HttpMethod.PUT) {
                ResponseEntity<T> response = this.restPut(path, entityType, detail, entity);
                if (!validateAuthorization(response)) {
		    return null;
		} 
                return response.getBody();
            } else {
                throw new Exception("Mismatched http verb");
            }
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            throw new RestException(getExceptionMessage(e));
        }
    }

    /**
     * Follows exactly the same steps and exception mapping as getAllObjectsByPut.
     */
    public <T> T getAllObjectsByPutInstanceNum(Class<T> entityType, String path, HttpMethod verb, boolean detail, Object entity) throws Exception {
        this.checkConnection();

        try {
            if (verb == HttpMethod.PUT) {
                ResponseEntity<T> response = this.restPut(path, entityType, detail, entity);
                if (!validateAuthorization(response)) {
                    return null;
                }
                return response.getBody();
            } else {
                throw new Exception("Mismatched http verb");
            }
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            throw new RestException(getExceptionMessage(e));
        }
    }

    /**
     * Method responsible for deleting an object by invoking the corresponding API.
     *
     * @param id the identity of the entity to be deleted
     * @param path the API path which corresponding to the requested action
     * @param verb http method used
     * @throws RestException thrown if an error occurs
     */
    public void deleteObject(String id, String path, HttpMethod verb) throws RestException, OpenstackServiceException {
        // The verb must be DELETE. The id is appended as base + "api/" + path + "/" + id, and a
        // CertificateTrustException becomes RestException.
        try {
            this.checkConnection();
            if (verb == HttpMethod.DELETE) {
                ResponseEntity<Void> response = this.restDelete(path, id);
                if (!validateAuthorization(response)) {
		    return;
		}
            } else {
                throw new OpenstackServiceException("Mismatched http verb");
            }
        } catch (CertificateTrustException e) {
            throw new RestException(getExceptionMessage(e));
        }
    }

    /**
     * Sends a DELETE with cookie headers and no body, and ignores any response body.
     */
    private ResponseEntity<Void> restDelete(String path, String id) throws CertificateTrustException, OpenstackServiceException {
        String targetUri = getHostUri() + "api/" + path + "/" + id;

        HttpHeaders headers = buildHeaders();
        HttpEntity<String> entity = new HttpEntity<String>(headers);
        return _restTemplate.exchange(targetUri, HttpMethod.DELETE, entity, Void.class);
    }

    /**
     * Checks run in a fixed order: first that a host is known, then that a non-blank session
     * cookie exists. A CertificateTrustException thrown while reading the cookie is not caught
     * here and propagates as it is.
     */
    private void checkConnection() throws RestException, OpenstackServiceException, CertificateTrustException, CertificateTrustException {
        try {
            if (getHostUri() == null) {
                // The user-facing text is looked up by message key, so each failure shows a
                // localized message instead of a fixed string.
                throw new RestException(UIMessageUtil.getKeyValue("need.connection"), null);
            }
            // A blank cookie means no logged-in session, so the request is refused before it
            // reaches the server.
            if (CommandsUtils.isBlank(readCookieInfo())) {
                throw new RestException(UIMessageUtil.getKeyValue("connect.check.login"), null);
            }
        } catch (RestException e) {
            // A RestException whose cause is a CertificateTrustException is reported as an
            // OpenstackServiceException with the certificate error message. Any other
            // RestException is rethrown unchanged.
            if (CertificateTrustException.class.isInstance(e.getCause()) || e.getCause() instanceof CertificateTrustException) {
                throw new OpenstackServiceException(
                    UIMessageUtil.getKeyValue("gettingStarted.importOpenstack.testConnection.error.certificate"), null);
            } else {
                throw e;
            }
        }
    }

    /**
     * Method responsible for performing an action on an object by invoking the corresponding API.
     *
     * @param id the identity of the entity to act on
     * @param path the API path which corresponding to the requested action
     * @param verb http method used
     * @param queryStrings query parameters appended to the request, may be null
     * @throws Exception thrown if an error occurs
     */
    public void actionOps(String id, String path, HttpMethod verb, Map<String, String> queryStrings) throws Exception {
        // The verb must be PUT. The request has no body; the action is carried entirely in the
        // path, the id segment and the query string.
        this.checkConnection();

        try {
            if (verb == HttpMethod.PUT) {
                ResponseEntity<Void> response = this.restActionOps(path, id, queryStrings);
                if (!validateAuthorization(response)) {
		    return;
		}
            } else {
                throw new Exception("Mismatched http verb");
            }
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            throw new RestException(getExceptionMessage(e));
        }
    }

    /**
     * For example, path "clusters", id "c1" and a map holding action=start give base +
     * "api/clusters/c1?action=start". A null map adds nothing, while an empty map adds a lone "?".
     */
    private ResponseEntity<Void> restActionOps(String path, String id, Map<String, String> queryStrings) throws Exception {
        String targetUri = getHostUri() + "api/" + path + "/" + id;
        if (queryStrings != null) {
            targetUri = targetUri + buildQueryStrings(queryStrings);
        }
  
        HttpHeaders headers = buildHeaders();
        HttpEntity<String> entity = new HttpEntity<String>(headers);

        return _restTemplate.exchange(targetUri, HttpMethod.PUT, entity, Void.class);
    }    

    /**
     * The builder starts with "?", so a length above 1 means at least one pair has already been
     * written and an "&" separator is needed. For example, a=1 followed by b=2 gives "?a=1&b=2".
     * Keys and values are inserted as given, in the map's iteration order.
     */
    private String buildQueryStrings(Map<String, String> queryStrings) {
        StringBuilder stringBuilder = new StringBuilder("?");
        for (Map.Entry<String, String> entry : queryStrings.entrySet()) {
            if (stringBuilder.length() > 1) {
                stringBuilder.append("&");
            }
            stringBuilder.append(entry.getKey() + "=" + entry.getValue());
        }
        return stringBuilder.toString();
    }

    /**
     * Sends the entity as a PUT body to base + "api/" + path. The verb must be PUT, and exceptions
     * are mapped as in getObject.
     */
    public void update(Object entity, String path, HttpMethod verb) throws Exception {
        this.checkConnection();
        try {
            if (verb == HttpMethod.PUT) {
                ResponseEntity<Void> response = this.restUpdate(path, entity);
                if (!validateAuthorization(response)) {
		    return;
		}
            } else {
                throw new Exception("Mismatched http verb");
            }
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            throw new RestException(getExceptionMessage(e));
        }
    }

    /**
     * The response body is discarded because the response type is Void.
     */
    private ResponseEntity<Void> restUpdate(String path, Object body) throws Exception {
        String targetUri = getHostUri() + "api/" + path;

        HttpHeaders headers = buildHeaders();
	HttpEntity<Object> entity = new HttpEntity<Object>(body, headers);
        return _restTemplate.exchange(targetUri, HttpMethod.PUT, entity, Void.class);
    }

    /**
     * Skips checkConnection and any verb check, so the caller's verb is used directly. A failure
     * of any kind reaches the caller unwrapped.
     */
    public <T> T testLdap(Class<T> entityType, String path, Object body, HttpMethod httpverb) throws Exception {
        String targetUri = getHostUri() + "api/" + path;
        HttpHeaders headers = buildHeaders();
	HttpEntity<Object> entity = new HttpEntity<Object>(body, headers);
        ResponseEntity<T> result = _restTemplate.exchange(targetUri, httpverb, entity, entityType);
        return result.getBody();
    }

    /**
     * Returns the whole ResponseEntity so the caller can read the status and headers, with the
     * body converted into a plain Object. There is no connection check or exception wrapping.
     */
    public ResponseEntity<Object> validateNsxv(String path, Object body, HttpMethod httpverb) throws Exception {
        String targetUri = getHostUri() + "api/" + path;
        HttpHeaders headers = buildHeaders();
        HttpEntity<Object> entity = new HttpEntity<>(body, headers);
        return _restTemplate.exchange(targetUri, httpverb, entity, Object.class);
    }

    /**
     * Follows the same request pattern as validateNsxv: the caller chooses the verb and receives
     * the full response.
     */
    public ResponseEntity<Object> queryEdgeClustersForNsxt(String path, Object body, HttpMethod httpverb) throws Exception {
        String targetUri = getHostUri() + "api/" + path;
        HttpHeaders headers = buildHeaders();
        HttpEntity<Object> entity = new HttpEntity<>(body, headers);
        return _restTemplate.exchange(targetUri, httpverb, entity, Object.class);
    }

    /**
     * Follows the same request pattern as validateNsxv and returns the full response with an
     * Object body.
     */
    public ResponseEntity<Object> validateInfobox(String path, Object body, HttpMethod httpverb) throws Exception {
        String targetUri = getHostUri() + "api/" + path;
        HttpHeaders headers = buildHeaders();
        HttpEntity<Object> entity = new HttpEntity<>(body, headers);
        return _restTemplate.exchange(targetUri, httpverb, entity, Object.class);
    }

    /**
     * Sends the body with the caller's verb and returns only the body, converted to entityType.
     * Exceptions propagate unwrapped.
     */
    public <T> T validateRetryDeploymentSpec(Class<T> entityType, String path, Object body, HttpMethod httpverb) throws Exception {
        String targetUri = getHostUri() + "api/" + path;
        HttpHeaders headers = buildHeaders();
        HttpEntity<Object> entity = new HttpEntity<Object>(body, headers);
        ResponseEntity<T> result = _restTemplate.exchange(targetUri, httpverb, entity, entityType);
        return result.getBody();
    }

    /**
     * The body is logged at debug level before it is returned. There is no connection check or
     * verb check.
     */
    public <T> T getLogInsightServerInfo(Class<T> entityType, String path, Object body, HttpMethod httpverb) throws Exception {
        String targetUri = getHostUri() + "api/" + path;
        HttpHeaders headers = buildHeaders();
	HttpEntity<Object> entity = new HttpEntity<Object>(body, headers);
        ResponseEntity<T> result = _restTemplate.exchange(targetUri, httpverb, entity, entityType);
        _logger.debug("getLogInsightServerInfo body=" + result.getBody());
        return result.getBody();
    }
	
	/**
	 * Same flow as getLogInsightServerInfo: the caller's verb is used and the body is logged and
	 * then returned.
	 */
	public <T> T fetchServerLogFileLink(Class<T> entityType, String path, Object body, HttpMethod httpverb) throws Exception {
        String targetUri = getHostUri() + "api/" + path;
        HttpHeaders headers = buildHeaders();
	HttpEntity<Object> entity = new HttpEntity<Object>(body, headers);
        ResponseEntity<T> result = _restTemplate.exchange(targetUri, httpverb, entity, entityType);
        _logger.debug("fatchServerLogFileLink body=" + result.getBody());
        return result.getBody();
    }
	
	/**
	 * There is no checkConnection call. Only CertificateTrustException from building the headers
	 * is converted to RestException; other runtime failures from the exchange propagate as they
	 * are.
	 */
	public <T> T fetchVcServerInfo(Class<T> entityType, String path, Object body, HttpMethod httpverb) throws RestException, OpenstackServiceException {
        try {
            String targetUri = getHostUri() + "api/" + path;
            HttpHeaders headers = buildHeaders();
	    HttpEntity<Object> entity = new HttpEntity<Object>(body, headers);
        ResponseEntity<T> result = _restTemplate.exchange(targetUri, httpverb, entity, entityType);
        _logger.debug("fetchVcServer aboutInfo body=" + result.getBody());
        return result.getBody();
	
        } catch (CertificateTrustException e) {
            throw new RestException(getExceptionMessage(e));
        }
    }
	
	/**
	 * Uses the same flow and exception mapping as fetchVcServerInfo, logging the body at debug
	 * level.
	 */
	public <T> T queryExpiredLicenseInfo(Class<T> entityType, String path, Object body, HttpMethod httpverb) throws RestException, OpenstackServiceException {
        try {
            String targetUri = getHostUri() + "api/" + path;
            HttpHeaders headers = buildHeaders();
	    HttpEntity<Object> entity = new HttpEntity<Object>(body, headers);
			ResponseEntity<T> result = _restTemplate.exchange(targetUri, httpverb, entity, entityType);
			_logger.debug("queryExpiredLicenseInfo body=" + result.getBody());
			return result.getBody();
	
        } catch (CertificateTrustException e) {
            throw new RestException(getExceptionMessage(e));
        }
    }

    /**
     * Sends the body with the caller's verb and returns the converted body. Exceptions propagate
     * unwrapped.
     */
    public <T> T validateVcIP(Class<T> entityType, String path, HttpMethod httpverb, Object body) throws Exception {
	String targetUri = getHostUri() + "api/" + path;
	HttpHeaders headers = buildHeaders();
	HttpEntity<Object> entity = new HttpEntity<Object>(body, headers);
	ResponseEntity<T> result = _restTemplate.exchange(targetUri, httpverb, entity, entityType);
	_logger.debug("vcip check result ="+ result.getBody());
	return result.getBody();
    }

    /**
     * Follows the same pattern as validateVcIP, logging the returned body at debug level.
     */
    public <T> T allowSharedEdgeClusterWithNova(Class<T> entityType, String path, HttpMethod httpverb, Object body) throws Exception {
        String targetUri = getHostUri() + "api/" + path;
        HttpHeaders headers = buildHeaders();
        HttpEntity<Object> entity = new HttpEntity<Object>(body, headers);
        ResponseEntity<T> result = _restTemplate.exchange(targetUri, httpverb, entity, entityType);
        _logger.debug("Allow Shared Edge Cluster With Nova ="+ result.getBody());
        return result.getBody();
    }

    /**
     * Sends the body with the caller's verb and returns the converted body. Only
     * CertificateTrustException is rewrapped as RestException.
     */
    public <T> T validateComputeVcenterServerIp(Class<T> entityType, String path, HttpMethod httpverb, Object body) throws RestException, OpenstackServiceException {
        try {
            String targetUri = getHostUri() + "api/" + path;
            HttpHeaders headers = buildHeaders();
            HttpEntity<Object> entity = new HttpEntity<Object>(body, headers);
            ResponseEntity<T> result = _restTemplate.exchange(targetUri, httpverb, entity, entityType);
            return result.getBody();
        } catch (CertificateTrustException e) {
            throw new RestException(getExceptionMessage(e));
        }
    }

    /**
     * Uses the same flow as fetchVcServerInfo, logging the body at debug level before returning
     * it.
     */
    public <T> T validateLdap(Class<T> entityType, String path, Object body, HttpMethod httpverb) throws RestException, OpenstackServiceException {
        try {
            String targetUri = getHostUri() + "api/" + path;
            HttpHeaders headers = buildHeaders();
	    HttpEntity<Object> entity = new HttpEntity<Object>(body, headers);
        ResponseEntity<T> result = _restTemplate.exchange(targetUri, httpverb, entity, entityType);
        _logger.debug("validateLdap body=" + result.getBody());
        return result.getBody();
	
        } catch (CertificateTrustException e) {
            throw new RestException(getExceptionMessage(e));
        }
    }

    /**
     * The request entity has a null body, so only the cookie and JSON headers are sent.
     */
    public <T> T getCertificate(Class<T> entityType, String path, HttpMethod httpverb) throws RestException, OpenstackServiceException {
	try {
	    String targetUri = getHostUri() + "api/" + path;
	    HttpHeaders headers = buildHeaders();
	    HttpEntity<Object> entity = new HttpEntity<Object>(null, headers);
	    ResponseEntity<T> result = _restTemplate.exchange(targetUri, httpverb, entity, entityType);
	    _logger.debug("Get certificate result ="+ result.getBody());
	    return result.getBody();
	} catch (CertificateTrustException e) {
	    throw new RestException(getExceptionMessage(e));
	}
    }
	
	/**
	 * The response type is fixed to String, so the body is returned as raw text. Only
	 * CertificateTrustException is rewrapped.
	 */
	public String getVcCertificate(Class<String> entityType, String path, Object body, HttpMethod httpverb) throws RestException, OpenstackServiceException {
	try {
	    String targetUri = getHostUri() + "api/" + path;
	    HttpHeaders headers = buildHeaders();
	    HttpEntity<Object> entity = new HttpEntity<Object>(body, headers);
	    ResponseEntity<String> result = _restTemplate.exchange(targetUri, httpverb, entity, entityType);
	    _logger.debug("Get VC certificate result ="+ result.getBody());
	    return result.getBody();
	} catch (CertificateTrustException e) {
	    throw new RestException(getExceptionMessage(e));
	}
    }      
	
	/**
	 * Follows the same flow as getVcCertificate and returns the String body unchanged.
	 */
	public String validateVcServerCertificate(Class<String> entityType, String path, Object body, HttpMethod httpverb) throws RestException, OpenstackServiceException {
	try {
	    String targetUri = getHostUri() + "api/" + path;
	    HttpHeaders headers = buildHeaders();
	    HttpEntity<Object> entity = new HttpEntity<Object>(body, headers);
	    ResponseEntity<String> result = _restTemplate.exchange(targetUri, httpverb, entity, entityType);
	    _logger.debug("validateVcServerCertificate result ="+ result.getBody());
	    return result.getBody();
	} catch (CertificateTrustException e) {
	    throw new RestException(getExceptionMessage(e));
	}
    }

    /**
     * The result is the response's Location header, used as a task URL, while the body is
     * discarded. A response without a Location header makes getLocation return null, so toString
     * throws NullPointerException.
     */
    public String modifyLogInsightServerInfo(String path, Object body, HttpMethod httpverb) throws Exception {
        String targetUri = getHostUri() + "api/" + path;
        String taskUrl; 

        HttpHeaders headers = buildHeaders();

        HttpEntity<Object> entity = new HttpEntity<Object>(body, headers);
        ResponseEntity<Void> result = _restTemplate.exchange(targetUri, httpverb, entity, Void.class);

        taskUrl = result.getHeaders().getLocation().toString();
        _logger.debug("modifyLogInsightServerInfo response taskUrl=" + taskUrl);
        return taskUrl;
    }
	
	/**
	 * Sends no request body and returns the String body. Only CertificateTrustException becomes
	 * RestException.
	 */
	public String validatingSyslogServerAddressAndPort(Class<String> entityType, String path, HttpMethod httpverb) throws RestException, OpenstackServiceException {
	try {
	    String targetUri = getHostUri() + "api/" + path;
	    HttpHeaders headers = buildHeaders();
	    HttpEntity<Object> entity = new HttpEntity<Object>(null, headers);
	    ResponseEntity<String> result = _restTemplate.exchange(targetUri, httpverb, entity, entityType);
	    _logger.debug("Get validatingSyslogServerAddressAndPort result ="+ result.getBody());
	    return result.getBody();
	} catch (CertificateTrustException e) {
	    throw new RestException(getExceptionMessage(e));
	}
    }

    /**
     * Sends the body with the caller's verb and returns the converted body after logging it.
     * Exceptions propagate unwrapped.
     */
    public <T> T fetchClusterCreateProfile(Class<T> entityType, String path, Object body, HttpMethod httpverb) throws Exception {
        String targetUri = getHostUri() + "api/" + path;
        HttpHeaders headers = buildHeaders();
        HttpEntity<Object> entity = new HttpEntity<Object>(body, headers);
        ResponseEntity<T> result = _restTemplate.exchange(targetUri, httpverb, entity, entityType);
        _logger.debug("fetchClusterCreateProfile body=" + result.getBody());
        return result.getBody();
    }
    
    /**
     * Follows the same flow as fetchClusterCreateProfile.
     */
    public <T> T fetchVcServerIp(Class<T> entityType, String path, Object body, HttpMethod httpverb) throws Exception {
        String targetUri = getHostUri() + "api/" + path;
        HttpHeaders headers = buildHeaders();
        HttpEntity<Object> entity = new HttpEntity<Object>(body, headers);
        ResponseEntity<T> result = _restTemplate.exchange(targetUri, httpverb, entity, entityType);
        _logger.debug("fetchVcServerIp body=" + result.getBody());
        return result.getBody();
    }

    /**
     * Returns false only for a 401 status; any other status passes. Callers react to false by
     * returning null, an empty string or nothing instead of a body.
     */
    private boolean validateAuthorization(ResponseEntity response) {
    	if (response.getStatusCode() == HttpStatus.UNAUTHORIZED) {
    	    System.out.println("The connection is refused, may be overtime session, try to reconnect!");
    	    return false;
    	}
    	return true;
    }

    /**
     * With no cause, the exception's own message is used. Otherwise the deepest cause's message is
     * used: for A caused by B caused by C, this returns C's message.
     */
    private String getExceptionMessage(Exception e) {
        if (null == e.getCause()) {
            return e.getMessage();
        }
        Throwable rootCause = getRootCause(e);
        return rootCause.getMessage();
    }

    /**
     * Follows getCause links until null and keeps the last non-null one. The result is null only
     * when e itself has no cause, a case getExceptionMessage handles before calling here.
     */
    private Throwable getRootCause(Exception e) {
        Throwable cause = e.getCause();
        Throwable rootCause = null;
        while (cause != null) {
            rootCause = cause;
            cause = cause.getCause();
        }
        return rootCause;
    }

    /**
     * Declares a multipart/form-data body and sets no Accept header. The cookie rule is the same
     * as in buildHeaders: when withCookie is true, a null cookie is sent as an empty string.
     */
    private HttpHeaders buildFormHeaders(boolean withCookie) throws Exception {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);

        if (withCookie) {
            String cookieInfo = readCookieInfo();
            headers.add("Cookie", cookieInfo == null ? "" : cookieInfo);
        }
        return headers;
    }

    /**
     * The file is sent as the single part "patchfile". The request always goes out as POST
     * whatever httpverb says, and the response body is returned as text.
     */
    public String uploadPatchFile(String path, File file, HttpMethod httpverb) throws Exception {
        String targetUri = getHostUri() + "api/" + path;

        HttpHeaders headers = buildFormHeaders(true);

        MultiValueMap<String, Object> param = new LinkedMultiValueMap<>();
        FileSystemResource resource = new FileSystemResource(file);
        param.add("patchfile", resource);

        HttpEntity<Object> entity = new HttpEntity<Object>(param, headers);
        ResponseEntity<String> responseEntity = 
            _restTemplate.exchange(targetUri, HttpMethod.POST, entity, String.class);
        return responseEntity.getBody().toString();
    }
    
    /**
     * The part name comes from paramName. The result is the response's Location header rather than
     * the body, so a response without that header fails at toString.
     */
    public String uploadFile(String path, String paramName, File file, HttpMethod httpverb) throws Exception {
        String targetUri = getHostUri() + "api/" + path;

        HttpHeaders headers = buildFormHeaders(true);

        MultiValueMap<String, Object> param = new LinkedMultiValueMap<>();
        FileSystemResource resource = new FileSystemResource(file);
        param.add(paramName, resource);

        HttpEntity<Object> entity = new HttpEntity<Object>(param, headers);
        ResponseEntity<String> responseEntity =
            _restTemplate.exchange(targetUri, HttpMethod.POST, entity, String.class);
        String taskUrl = responseEntity.getHeaders().getLocation().toString();
        _logger.debug("patchApply response taskUrl=" + taskUrl);
        return taskUrl;
    }

    /**
     * The entity argument is not sent, since the request is a GET with no body. The URI is built
     * after checkConnection so that the base is known to be non-null.
     */
    public <T> T queryPatchList(Class<T> entityType, String path, HttpMethod verb, Object entity) throws Exception {
        this.checkConnection();
        String targetUri = getHostUri() + "api/" + path;
        try {
            if (verb == HttpMethod.GET) {
                ResponseEntity<T> response = this.restGetByUri(targetUri, entityType);
                if (!validateAuthorization(response)) {
                    return null;
                }
                return response.getBody();
            } else {
                throw new Exception("Mismatched http verb");
            }
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            throw new RestException(getExceptionMessage(e));
        }
    }

    /**
     * Follows the same steps and exception mapping as queryPatchList.
     */
    public <T> T queryComputeVCenterServerList(Class<T> entityType, String path, HttpMethod verb, Object entity) throws Exception {
        this.checkConnection();
        String targetUri = getHostUri() + "api/" + path;
        try {
            if (verb == HttpMethod.GET) {
                ResponseEntity<T> response = this.restGetByUri(targetUri, entityType);
                if (!validateAuthorization(response)) {
                    return null;
                }
                return response.getBody();
            } else {
                throw new Exception("Mismatched http verb");
            }
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            throw new RestException(getExceptionMessage(e));
        }
    }

    /**
     * Returns the Location header of the response as a task URL, which the caller can poll. The
     * String body is read but not returned.
     */
    public String patchApply(Class<String> entityType, String path, Object body, HttpMethod httpverb) throws Exception {
        String targetUri = getHostUri() + "api/" + path;
        String taskUrl;

        HttpHeaders headers = buildHeaders();

        HttpEntity<Object> entity = new HttpEntity<Object>(body, headers);
        ResponseEntity<String> result = _restTemplate.exchange(targetUri, httpverb, entity, entityType);

        taskUrl = result.getHeaders().getLocation().toString();
        _logger.debug("patchApply response taskUrl=" + taskUrl);
        return taskUrl;
    }
    
    /**
     * Follows the same flow as patchApply, with the caller's body and verb.
     */
    public String patchRevert(Class<String> entityType, String path, Object body, HttpMethod httpverb) throws Exception {
        String targetUri = getHostUri() + "api/" + path;
        String taskUrl;

        HttpHeaders headers = buildHeaders();

        HttpEntity<Object> entity = new HttpEntity<Object>(body, headers);
        ResponseEntity<String> result = _restTemplate.exchange(targetUri, httpverb, entity, entityType);

        taskUrl = result.getHeaders().getLocation().toString();
        _logger.debug("patchRevert response taskUrl=" + taskUrl);
        return taskUrl;
    }	

    /**
     * path must already include the task's id, because no id segment is appended. The verb must be
     * GET.
     */
    public <T> T getTaskByID(Class<T> entityType, String path, HttpMethod verb) throws Exception {
        this.checkConnection();
        String targetUri = getHostUri() + "api/" + path;
        try {
            if (verb == HttpMethod.GET) {
                ResponseEntity<T> response = this.restGetByUri(targetUri, entityType);
                if (!validateAuthorization(response)) {
                    return null;
                }
                return response.getBody();
            } else {
                throw new Exception("Mismatched http verb");
            }
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            throw new RestException(getExceptionMessage(e));
        }
    }
    
    /**
     * Skips checkConnection and exception wrapping, and returns the raw String body of the POST.
     */
    public String postObject(String path, Object entity) throws Exception {
        ResponseEntity<String> response = this.restPost(path, entity);
        return response.getBody();
    }

    /**
     * Sends the POST and discards the response. Any failure propagates unwrapped.
     */
    public void postObjectVoid(String path, Object entity) throws Exception {
        this.restVoidPost(path, entity);

    }
    /**
     * clusterName is not used in the URI or the body. The headers, and so the cookie, are built
     * before the verb is checked, and a verb other than PUT raises OpenstackServiceException.
     */
    public void nodeActionServicesOps(String clusterName, String path, Object data, HttpMethod httpverb) throws RestException, OpenstackServiceException{
        try {
            this.checkConnection();
            String targetUri = getHostUri() + "api/" + path;
            HttpHeaders headers = buildHeaders();
            HttpEntity<Object> entity = new HttpEntity<Object>(data, headers);
            if (httpverb == HttpMethod.PUT) {
                ResponseEntity<Void> response =  _restTemplate.exchange(targetUri, HttpMethod.PUT, entity, Void.class);
                if (!validateAuthorization(response)) {
                    return;
                }
            } else {
                throw new OpenstackServiceException("Mismatched http verb");
            }
        } catch (CertificateTrustException e) {
            throw new RestException(getExceptionMessage(e));
        }
    }

    /**
     * Accepts any verb and returns the String body. A 401 status returns an empty string rather
     * than null.
     */
    public String upgradeByAction(Object entity, String path, HttpMethod verb) throws RestException, OpenstackServiceException {
        try {
            this.checkConnection();
            ResponseEntity<String> response = this.restCall(path, entity, verb);
            if (!validateAuthorization(response)) {
                return "";
            }
            return response.getBody();
        } catch (CertificateTrustException e) {
            throw new RestException(getExceptionMessage(e));
        }
    }

    /**
     * A generic exchange: the caller chooses the verb, the entity is the body and the response is
     * read as a String.
     */
    private ResponseEntity<String> restCall(String path, Object entity, HttpMethod verb) throws CertificateTrustException, OpenstackServiceException {
        String targetUri = getHostUri() + "api/" + path;

        HttpHeaders headers = buildHeaders();
        HttpEntity<Object> requestEntity = new HttpEntity<>(entity, headers);

        return _restTemplate.exchange(targetUri, verb, requestEntity, String.class);
    }

    /**
     * Sends no body and returns the full ResponseEntity so the caller can read the status. There
     * is no connection check.
     */
    public ResponseEntity<Void> saveCEIPConfig(String path, HttpMethod httpverb) throws Exception {
        String targetUri = getHostUri() + "api/" + path;
        HttpHeaders headers = buildHeaders();
        HttpEntity<Object> entity = new HttpEntity<Object>(null, headers);
        return _restTemplate.exchange(targetUri, httpverb, entity, Void.class);
    }

    /**
     * Same as saveCEIPConfig, but the body is converted to a plain Object for the caller to
     * inspect.
     */
    public ResponseEntity<Object> CEIPConfig(String path, HttpMethod httpverb) throws Exception {
        String targetUri = getHostUri() + "api/" + path;
        HttpHeaders headers = buildHeaders();
        HttpEntity<Object> entity = new HttpEntity<Object>(null, headers);
        return _restTemplate.exchange(targetUri, httpverb, entity, Object.class);
    }

    /**
     * Sends no body with the caller's verb and returns the converted body. Only
     * CertificateTrustException is rewrapped.
     */
    public <T> T checkipstatus(Class<T> entityType, String path, HttpMethod httpverb) throws RestException, OpenstackServiceException{
        try {
            String targetUri = getHostUri() + "api/" + path;
            HttpHeaders headers = buildHeaders();
            HttpEntity<Object> entity = new HttpEntity<Object>(null, headers);
            ResponseEntity<T> result = _restTemplate.exchange(targetUri, httpverb, entity, entityType);
            return result.getBody();
        } catch (CertificateTrustException e) {
            throw new RestException(getExceptionMessage(e));
        }
    }

    /**
     * With Void as the response type no body is read, so the logged result is null. Success is
     * indicated only by the absence of an exception.
     */
    public void addComputeVcServer(Class<Void> entityType, String path, Object body, HttpMethod httpverb) throws RestException, OpenstackServiceException {
        try {
            _logger.info("addComputeVcServer start");
            String targetUri = getHostUri() + "api/" + path;
            HttpHeaders headers = buildHeaders();
            HttpEntity<Object> entity = new HttpEntity<Object>(body, headers);
            ResponseEntity<Void> result = _restTemplate.exchange(targetUri, httpverb, entity, entityType);
            _logger.info("addComputeVcServer result ="+ result.getBody());
        } catch (CertificateTrustException e) {
            throw new RestException(getExceptionMessage(e));
        }

    }

    /**
     * The verb and entity arguments are not used; the request is always a GET with no body. Any
     * non-RestException failure becomes a RestException, and a 401 status returns null.
     */
    public <T> T queryObjectList(Class<T> entityType, String path, Object entity, HttpMethod verb) throws RestException, OpenstackServiceException {
        try {
            this.checkConnection();
            String targetUri = getHostUri() + "api/" + path;
            ResponseEntity<T> response = this.restGetByUri(targetUri, entityType);
            if (!validateAuthorization(response)) {
                return null;
            }
            return response.getBody();
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            throw new RestException(getExceptionMessage(e));
        }
    }

    /**
     * Issues a GET with cookie headers and returns the raw String body. Exceptions propagate
     * unwrapped.
     */
    public String getDeploymentTemp(String path) throws Exception {
	String targetUri = getHostUri() + "api/" + path;
	HttpHeaders headers = buildHeaders();
	HttpEntity<Object> entity = new HttpEntity<Object>(null, headers);
	ResponseEntity<String> response = _restTemplate.exchange(targetUri, HttpMethod.GET, entity, String.class);
	return response.getBody();
    }

    /**
     * The caller's verb is used as given. The body is converted to entityType, logged and
     * returned.
     */
    public <T> T deleteIdentity(Class<T> entityType, String path, HttpMethod httpverb) throws RestException, OpenstackServiceException{
	try {
            String targetUri = getHostUri() + "api/" + path;
            HttpHeaders headers = buildHeaders();
            HttpEntity<Object> entity = new HttpEntity<Object>(null, headers);
            ResponseEntity<T> result = _restTemplate.exchange(targetUri, httpverb, entity, entityType);
            _logger.debug("deleteIdentity result ="+ result.getBody());
            return result.getBody();
        } catch (CertificateTrustException e) {
            throw new RestException(getExceptionMessage(e));
        }
    }

    /**
     * The verb must be PUT. The entity goes as the body to base + "api/" + path, and a
     * CertificateTrustException is converted to RestException.
     */
    public void updateObject(Object entity, String path, HttpMethod verb) throws RestException, OpenstackServiceException {
        try {
            this.checkConnection();
            if (verb == HttpMethod.PUT) {
                String targetUri = getHostUri() + "api/" + path;
                HttpHeaders headers = buildHeaders();
                HttpEntity<Object> requestEntity = new HttpEntity<Object>(entity, headers);

                ResponseEntity<Void> response =  _restTemplate.exchange(targetUri, HttpMethod.PUT, requestEntity, Void.class);
                if (!validateAuthorization(response)) {
                    return;
                }
            } else {
                throw new OpenstackServiceException("Mismatched http verb");
            }
        } catch (CertificateTrustException e) {
            throw new RestException(getExceptionMessage(e));
        }
    }


}
