/*
 * Obtains and caches an OMS session cookie for REST calls, and checks server certificates. Callers
 * use getAvailableSessionCookie, which resolves the server address through getServerIp and probes
 * the status URL with the cached cookie via isSessionActive. Only when that probe reports inactive
 * does it log on through renewVcSessionCookie, which posts a vCenter session id to the logon URL
 * and keeps the name=value part of the first Set-Cookie header. Each renew method repeats the
 * status probe first, so an active cookie is kept, and clears the cookie when logon yields no
 * Set-Cookie. The single _cookie field is the shared state; renewals and credential validation
 * synchronize on the handler instance, and a ConnectException becomes an
 * OpenstackServiceException.
 */
package com.vmware.openstack.vcplugin.uiservice.session;

import com.vmware.openstack.vcplugin.uiservice.exception.OpenstackServiceException;
import com.vmware.openstack.vcplugin.uiservice.model.UserData;
import com.vmware.openstack.vcplugin.uiservice.persistence.PersistenceServiceUtil;
import com.vmware.openstack.vcplugin.uiservice.rest.CertificateTrustException;
import com.vmware.openstack.vcplugin.uiservice.rest.Constants;
import com.vmware.openstack.vcplugin.uiservice.util.OmsServerUtil;
import com.vmware.openstack.vcplugin.uiservice.util.OpenstackUtil;
import com.vmware.openstack.vcplugin.uiservice.util.ServiceUrlUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.HttpMethod;

/**
 * OpenstackSessionHandler is to be used by any service that wishes to use a
 * a cookie that enables the use of the REST API.
 * It caches the cookie received from the oms server and checks the validity of the
 * cookie by making a call to the oms status api.
 */
public class OpenstackSessionHandler {

    private static final Log _logger = LogFactory.getLog(OpenstackSessionHandler.class);
    /**
     * Holds only the name=value part of the last Set-Cookie header, for example "JSESSIONID=abc"
     * rather than "JSESSIONID=abc; Path=/". The renew methods write it inside synchronized blocks,
     * while isSessionActive and checkSessionCert read it without the lock and send it with their
     * status requests.
     */
    private String             _cookie;

    /**
     * Gets the available session cookie.
     *
     * @return the available session cookie
     * @throws CertificateTrustException
     *             the certificate trust exception
     * @throws OpenstackServiceException
     *             the openstack service exception
     */
    public String getAvailableSessionCookie() throws CertificateTrustException, OpenstackServiceException{
        _logger.debug("Start to get available session");
        // A null address means neither the OMS key store nor the persisted user data supplied one,
        // so no status probe or logon is attempted.
        String serverIp = getServerIp();
        if(serverIp == null){
            _logger.debug("No server found");
            return null;
        }
        // The probe runs with isTest false and uses whatever cookie is cached, so a cookie that is
        // still valid is returned without a new logon.
        if ( isSessionActive(serverIp, false) ) {
            return _cookie;
        }
        // A null server GUID is passed on to OpenstackUtil.prepareVcSession. The returned _cookie
        // is null when the logon answers without HTTP 200 or without a Set-Cookie header.
        renewVcSessionCookie(serverIp, null, false);
        return _cookie;
    }

    /**
     * This overload has no null-address guard. renewVcSessionCookie still probes the session
     * first, so an already active cookie is returned unchanged instead of being replaced.
     */
    public String getAvailableSessionCookie(String serverIp, String serverGuid, boolean isTest) throws CertificateTrustException, OpenstackServiceException{
        _logger.debug("VC serverGuid = "+ serverGuid);
        renewVcSessionCookie(serverIp, serverGuid, isTest);
        return _cookie;
    }

    public String getServerIp( ) {
        _logger.debug("Start to get server from persistence service");
        // Default value

        String serverIp = OmsServerUtil.getKeyValue("openstack_vm_ip");
        // Server ip from user data overrides the default; any <...> markup is stripped

        UserData userData = PersistenceServiceUtil.queryUserData();
        // A non-null oms_ip from the persisted user data takes precedence over the key-store
        // value, even when the key store returned an address.
        if ( userData != null && userData.getOms_ip() != null ) {
            _logger.debug("Start to parse userdata");
            serverIp = userData.getOms_ip();
            serverIp = serverIp.replaceAll("<.*>", "").trim();
        }
        if ( serverIp == null ) {
            _logger.debug("Server IP is null");
        }
        _logger.debug("Get server ip: "+ serverIp);
        return serverIp;
    }

    /**
     * Renew cookie.
     *
     * @param serverIp
     *            the server ip
     * @throws OpenstackServiceException
     *             the openstack service exception
     * @throws CertificateTrustException
     *             the certificate trust exception
     */
    protected synchronized void renewCookie(String serverIp, boolean isTest) throws OpenstackServiceException, CertificateTrustException {
        _logger.debug("Start to renew session");
        // Checking first means a caller racing another thread that has just renewed does not log
        // on a second time. This probe can itself throw, which aborts the renewal before any logon
        // request is sent.
        if ( isSessionActive(serverIp, isTest) ) {
            _logger.debug("isSessionActive");
            return;
        }
        HttpsURLConnection connection = null;
        OutputStream outputStream = null;
        try {
            String urlPath = ServiceUrlUtil.getlongOnUrl(serverIp);
            _logger.debug("Start to trigger logon oms.. url:"+ urlPath);
            connection = OpenstackUtil.preparePostFormRequestHttpsURLConnection(urlPath,
                    null, true, isTest);
            // Uses the same j_username/j_password form fields as validateVcUserAndPassword, but
            // with fixed values instead of encoded caller input.
            String content = "j_username=root&j_password=PLACEHOLDER_PASSWORD";
            outputStream = connection.getOutputStream();
            outputStream.write(content.getBytes());
            outputStream.flush();
            int responseCode = connection.getResponseCode();
            _logger.debug("login response code :"
                    + new Integer(responseCode).toString());
            // Only HTTP 200 is treated as a successful logon. Any other status is logged and falls
            // through to the final line, which clears the cookie.
            if ( HttpURLConnection.HTTP_OK == responseCode ) {
                Map<String, List<String>> headerFields = connection.getHeaderFields();
                // The header map from HttpURLConnection contains a null key for the status line;
                // "Set-Cookie".equals(null) is false, so that entry is skipped. The key match is
                // exact and case-sensitive, and only the first value of the header is kept.
                for ( Entry<String, List<String>> item : headerFields.entrySet() ) {
                    if ( "Set-Cookie".equals(item.getKey()) ) {
                        String cookieValue = item.getValue().get(0);
                        if (cookieValue.contains(";") ) {
                            // Keeps only the text before the first ';', dropping attributes such
                            // as Path or Secure, so the value can be sent back as a Cookie header.
                            cookieValue = cookieValue.split(";")[0];
                        }
                        _cookie =  (cookieValue);
                        _logger.debug("_cookie obtained");
                        connection.disconnect();
                        // The finally block still runs on this return, so the stream is closed
                        // after the cookie is stored.
                        return;
                    }
                }
            } else {
                _logger.error("login response code :"+ new Integer(responseCode).toString() + ". "+ connection.getResponseMessage());
            }
        } catch (ConnectException e) {
            throw new OpenstackServiceException(e.getMessage());
        } catch (Exception e) {
            _logger.error("login error: "+ e.getMessage());
            // The two conditions test the same thing. When the wrapped cause is a
            // CertificateTrustException it is rethrown unwrapped; any other failure is replaced
            // with a generic network message that drops the original exception.
            if ( CertificateTrustException.class.isInstance(e.getCause()) || (e.getCause() instanceof CertificateTrustException ) ) {
                throw (CertificateTrustException) e.getCause();
            } else {
                throw new OpenstackServiceException("Encounter the network issue, try again later.");
            }
        } finally {
            if ( outputStream != null ) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    _logger.error("renewCookie outputStream.close() IOException:"+ e.getMessage());
                }
            }
            if ( connection != null ) {
                connection.disconnect();
            }
        }
        // Reached after a non-200 reply or a 200 reply with no Set-Cookie header, so a failed
        // renewal never leaves an old cookie in place.
        _cookie = null;
    }

    protected synchronized void renewSSOCookie(String serverIp, boolean isTest) throws OpenstackServiceException, CertificateTrustException {
        _logger.debug("Start to renew sso session");
        if ( isSessionActive(serverIp, isTest) ) {
            return;
        }
        HttpsURLConnection connection = null;
        OutputStream outputStream = null;
        try {
            String urlPath = ServiceUrlUtil.getHTTPSSOUrl(serverIp);
            _logger.debug("Start to trigger sso.. url:"+ urlPath);
            connection = OpenstackUtil.preparePostFormRequestHttpsURLConnection(urlPath,
                    null, true, isTest);

            // The token is URL-encoded as UTF-8 below, so characters such as '+' or '=' in it
            // cannot break the single-field form body.
            String encodeToken = OpenstackUtil.prepareToken();

            String content = "VCSSOToken="+ URLEncoder.encode(encodeToken, "UTF-8");
            byte[] contentBytes = content.getBytes();

            // After URL encoding the body is plain ASCII, so the byte count matches the character
            // count, and the length header agrees with the bytes written.
            connection.setRequestProperty("Content-Length", Integer.toString( contentBytes.length ));


            outputStream = connection.getOutputStream();
           outputStream.write(contentBytes, 0, contentBytes.length);
           outputStream.flush();
           int responseCode = connection.getResponseCode();
            if ( HttpURLConnection.HTTP_OK == responseCode ) {
                Map<String, List<String>> headerFields = connection.getHeaderFields();
                for ( Entry<String, List<String>> item : headerFields.entrySet() ) {
                    if ( "Set-Cookie".equals(item.getKey()) ) {
                        String cookieValue = item.getValue().get(0);
                        if (cookieValue.contains(";") ) {
                            cookieValue = cookieValue.split(";")[0];
                        }
                        _cookie =  (cookieValue);
                        connection.disconnect();
                        return;
                    }
                }
            } else {
                _logger.error("SSO response code :"+ new Integer(responseCode).toString() + ". "+ connection.getResponseMessage());
            }
        } catch (ConnectException e) {
            throw new OpenstackServiceException(e.getMessage());
        } catch (Exception e) {
            _logger.error("SSO error: "+ e.getMessage());
            if ( CertificateTrustException.class.isInstance(e.getCause()) || (e.getCause() instanceof CertificateTrustException ) ) {
                throw (CertificateTrustException) e.getCause();
            } else {
                throw new OpenstackServiceException("Encounter the network issue, try again later.");
            }
        } finally {
            if ( outputStream != null ) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    _logger.error("renewSSOCookie outputStream.close() IOException:"+ e.getMessage());
                }
            }
            if ( connection != null ) {
                connection.disconnect();
            }
        }
        _cookie = null;
    }

    
    protected synchronized void renewVcSessionCookie(String serverIp, String serverGuid, boolean isTest) throws OpenstackServiceException, CertificateTrustException {
        // A null or empty server GUID in OpenstackUtil is refreshed before anything else,
        // including the session probe.
        if(OpenstackUtil.getServGuid() == null || OpenstackUtil.getServGuid().isEmpty()){
            OpenstackUtil.refreshServerGuid(); 
        }
            _logger.debug("Start to renew VcSession cookie");
            if ( isSessionActive(serverIp, isTest) ) {
                return;
            }
            HttpsURLConnection connection = null;
            OutputStream outputStream = null;
            try {
                // obtain token
                String vcSessionID = OpenstackUtil.prepareVcSession(serverGuid, isTest);
                
                String urlPath = ServiceUrlUtil.getlongOnUrl(serverIp);
                _logger.debug("Start to trigger VcSession cookies.. url:"+ urlPath);
                connection = OpenstackUtil.preparePostFormRequestHttpsURLConnection(urlPath,
                    null, true, isTest);
                
                // The id is concatenated without URL encoding, unlike the SSO token and the
                // validated credentials.
                String content = "sessionId="+ vcSessionID;
                
                outputStream = connection.getOutputStream();
                outputStream.write(content.getBytes());
                outputStream.flush();
                
                int responseCode = connection.getResponseCode();
                if ( HttpURLConnection.HTTP_OK == responseCode ) {
                    Map<String, List<String>> headerFields = connection.getHeaderFields();
                    for ( Entry<String, List<String>> item : headerFields.entrySet() ) {
                        if ( "Set-Cookie".equals(item.getKey()) ) {
                            String cookieValue = item.getValue().get(0);
                            if (cookieValue.contains(";") ) {
                                cookieValue = cookieValue.split(";")[0];
                             }
                             _cookie =  (cookieValue);
                            connection.disconnect();
                            return;
                        }
                    }
                } else {
                    // A non-200 reply is logged only at debug level here. The method then clears
                    // the cookie, and getAvailableSessionCookie returns null.
                    _logger.debug("VcService session response code :"+ new Integer(responseCode).toString() + ". "+ connection.getResponseMessage());
                }
            } catch (ConnectException e) {
                throw new OpenstackServiceException(e.getMessage());
            } catch (Exception e) {
                _logger.error("VcService session error: "+ e.getMessage());
                if ( CertificateTrustException.class.isInstance(e.getCause()) || (e.getCause() instanceof CertificateTrustException ) ) {
                    throw (CertificateTrustException) e.getCause();
                } else {
                    throw new OpenstackServiceException("Encounter the network issue, try again later.");
                }
            } finally {
                if ( outputStream != null ) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        _logger.error("renewVcSessionCookie outputStream.close() IOException:"+ e.getMessage());
                    }
                }
                if ( connection != null ) {
                    connection.disconnect();
                }
            }
            _cookie = null;
    }

    /**
     * Check session cert.
     *
     * @param serverIp
     *            the server ip
     * @throws SSLHandshakeException
     *             the SSL handshake exception
     * @throws OpenstackServiceException
     *             the openstack service exception
     */
    public void checkSessionCert(String serverIp) throws SSLHandshakeException, OpenstackServiceException, CertificateTrustException {
        HttpsURLConnection connection = null;
        try {
            String urlPath = ServiceUrlUtil.getStatusUrlPath(serverIp);
            _logger.debug("Start to check session cert url:"+ urlPath);

            // Always sends isTest false together with the cached cookie, which may be null if no
            // logon has succeeded yet.
            connection = OpenstackUtil.prepareRequestHttpsURLConnection(urlPath, _cookie, true,
                    false, HttpMethod.GET);
            _logger.debug("_cookie is set: "+ (_cookie != null));
            connection.connect();
            // Get response
            String responseContent = OpenstackUtil.getResponseInputStreamAsString(connection);
            _logger.info("checkSessionCert ResponseMessage:"+ connection.getResponseMessage());
            // The boolean result is ignored; the check passes as long as no exception escapes. The
            // comment below refers to that case.
            OpenstackUtil.processStatusConnectionResult(responseContent,
                    connection.getResponseCode(), connection.getResponseMessage() );
            connection.disconnect();
            // no certification problem
        } catch (OpenstackServiceException e) {
            throw e;
        } catch (ConnectException e) {
            throw new OpenstackServiceException(e.getMessage());
        } catch (SSLHandshakeException e) {
            throw e;
        } catch (Exception e) {
            _logger.debug("Can not check the session certificate:"+ e.getMessage());
            if ( CertificateTrustException.class.isInstance(e.getCause()) || (e.getCause() instanceof CertificateTrustException ) ) {
                throw (CertificateTrustException) e.getCause();
            } else {
                throw new OpenstackServiceException("Encounter the network issue, try again later.");
            }
        } finally {
            if ( connection != null ) {
                connection.disconnect();
            }
        }
    }

    /**
     * Checks if the cookie has been renewed and is still active.
     *
     * @param serverIp
     *            the server ip
     * @return true, if is session active
     * @throws OpenstackServiceException
     *             the openstack service exception
     * @throws CertificateTrustException
     *             the certificate trust exception
     */
    protected Boolean isSessionActive(String serverIp, boolean isTest) throws OpenstackServiceException, CertificateTrustException {
        HttpsURLConnection connection = null;
        boolean result = false;
        try {
            // Called only for its effect before each probe; the returned session id is not used,
            // and the fixed arguments ignore this method's isTest flag.
            OpenstackUtil.prepareVcSession(null, false);

            String urlPath = ServiceUrlUtil.getStatusUrlPath(serverIp);
            _logger.debug("isSessionActive url:"+ urlPath);
            connection = OpenstackUtil.prepareRequestHttpsURLConnection(urlPath, _cookie, true, isTest,
                    HttpMethod.GET);
            connection.connect();
            // Get response
            String responseContent = OpenstackUtil.getResponseInputStreamAsString(connection);
            _logger.info("isSessionActive ResponseMessage:"+ connection.getResponseMessage());
            // The result stays false only when processStatusConnectionResult reports an inactive
            // session, because every failure path throws instead of returning.
            result = OpenstackUtil.processStatusConnectionResult(responseContent,
                    connection.getResponseCode(), connection.getResponseMessage());
        } catch (OpenstackServiceException e) {
            throw e;
        } catch (ConnectException e) {
            throw new OpenstackServiceException(e.getMessage());
        } catch (Exception e) {
            _logger.error("Can not check the session:"+ e.getMessage());
            if ( CertificateTrustException.class.isInstance(e.getCause()) || (e.getCause() instanceof CertificateTrustException ) ) {
                throw (CertificateTrustException) e.getCause();
            } else {
                throw new OpenstackServiceException("Encounter the network issue, try again later.");
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Shares the instance lock with the renew methods, so validation cannot interleave with a
     * cookie renewal. It reads the current cookie but never changes it.
     */
    public synchronized boolean validateVcUserAndPassword(String username, String password) throws OpenstackServiceException, CertificateTrustException {
        _logger.debug("Start to validateVcUserAndPassword session");
        boolean valid = false;

        // The address is resolved again on each call and is not null-checked before the logon URL
        // is built.
        String serverIp = getServerIp();

        HttpsURLConnection connection = null;
        OutputStream outputStream = null;
        try {
            String urlPath = ServiceUrlUtil.getlongOnUrl(serverIp);
            _logger.debug("Start to validate logon oms.. url:"+ urlPath);
            connection = OpenstackUtil.preparePostFormRequestHttpsURLConnection(urlPath,
                    _cookie, true, false);
            // Both values are encoded, so a password such as "a&b=c" stays one field instead of
            // splitting the form body.
            String content = "j_username="+ ServiceUrlUtil.encode(username)
                    + "&j_password="+ ServiceUrlUtil.encode(password);
            outputStream = connection.getOutputStream();
            outputStream.write(content.getBytes());
            outputStream.flush();
            int responseCode = connection.getResponseCode();
            _logger.debug("validateVcUserAndPassword login response code :"
                    + new Integer(responseCode).toString());
            // Validity depends only on the HTTP status; Set-Cookie headers in the reply are
            // ignored.
            if ( HttpURLConnection.HTTP_OK == responseCode ) {
                valid = true;
            } else {
                _logger.error("validateVcUserAndPassword login response code :"+ new Integer(responseCode).toString() + ". "+ connection.getResponseMessage());
            }
        } catch (ConnectException e) {
            throw new OpenstackServiceException(e.getMessage());
        } catch (Exception e) {
            _logger.error("login error: "+ e.getMessage());
            if ( CertificateTrustException.class.isInstance(e.getCause()) || (e.getCause() instanceof CertificateTrustException ) ) {
                throw (CertificateTrustException) e.getCause();
            } else {
                throw new OpenstackServiceException("Encounter the network issue, try again later.");
            }
        } finally {
            if ( outputStream != null ) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    _logger.error("validateVcUserAndPassword outputStream.close() IOException:"+ e.getMessage());
                }
            }
            if ( connection != null ) {
                connection.disconnect();
            }
        }
        return valid;
    }

    public void checkComputeVcenterServerSSLCertificate(String host) throws SSLHandshakeException, OpenstackServiceException, CertificateTrustException {
        SSLSocket socket = null;
        try {
            // The trust policy lives entirely in this factory; a handshake that completes means
            // its trust managers accepted the compute vCenter certificate.
            SSLSocketFactory factory = OpenstackUtil.buildComputeVcenterSSLTrustedSocketFactory();
            // Always connects to the fixed default port, whatever port the host may be serving on.
            socket = (SSLSocket) factory.createSocket(host,Constants.COMPUTE_VC_DEFAULT_PORT);
            socket.setEnabledProtocols(OpenstackUtil.getEnabledSSLProtocols());
            // The read timeout is 10000 ms (10 s). The handshake reads the server's messages, so a
            // server that stops responding ends in an exception instead of blocking forever.
            socket.setSoTimeout(10000);
            // Starting the handshake explicitly forces certificate validation now, because no data
            // is ever exchanged over this socket.
            socket.startHandshake();
            // no certification problem
        } catch (ConnectException e) {
            throw new OpenstackServiceException(e.getMessage());
        } catch (SSLHandshakeException e) {
            _logger.debug("SSLHandshakeException:"+ e.getMessage());
            throw e;
        } catch (Exception e) {
            _logger.debug("Can not get compute vcenter server ssl certificate:"+ e.getMessage());
            if ( CertificateTrustException.class.isInstance(e.getCause()) || (e.getCause() instanceof CertificateTrustException ) ) {
                throw (CertificateTrustException) e.getCause();
            } else {
                // Unlike the session methods, this message names the method so the failure can be
                // traced to the certificate probe.
                throw new OpenstackServiceException("checkComputeVcenterServerSSLCertificate encounter the network issue, try again later.");
            }
        } finally {
            try {
                if ( socket != null ) {
                    // A failure to close is only logged, so it never hides the result or exception
                    // from the handshake.
                    socket.close();
                }
            } catch (IOException e) {
                _logger.debug("checkComputeVcenterServerSSLCertificate can not close SSLSocket:"+ e.getMessage());
            }
        }
    }
}
