/*
 * Static helpers for the plugin's UI service. They open and configure HTTPS connections to the
 * management server, interpret its health-status replies, compare versions and build numbers, read
 * X.509 certificate details and keep a JSON list of LDAP validator entries in a store. A typical
 * call builds a connection with one of the build/prepare methods, which set headers, an SSL socket
 * factory chosen by isTest and an optional Cookie. It then reads the body with
 * getResponseInputStreamAsString and hands it to processConnectionResult or
 * processStatusConnectionResult. Those two processors write the shared static version fields that
 * the getters return, while servGuid is written by setServGuid, refreshServerGuid and
 * prepareVcSession. The user session service must be stored through userSessionGet before
 * prepareToken or prepareVcSession use it, and every LDAP method reads the whole stored list,
 * changes it in memory and writes the whole list back.
 */
package com.vmware.openstack.vcplugin.uiservice.util;

import com.vmware.openstack.apitypes.CertificateRead;
import com.vmware.openstack.vcplugin.uiservice.certificate.ComputeVcenterSSLTrustedManager;
import com.vmware.openstack.vcplugin.uiservice.certificate.OmsSSLTrustedManager;
import com.vmware.openstack.vcplugin.uiservice.certificate.TrustedManager;
import com.vmware.openstack.vcplugin.uiservice.exception.OpenstackServiceException;
import com.vmware.openstack.vcplugin.uiservice.model.AvailabilityZoneRead;
import com.vmware.openstack.vcplugin.uiservice.model.CertSpec;
import com.vmware.openstack.vcplugin.uiservice.model.ClientErrorMessage;
import com.vmware.openstack.vcplugin.uiservice.model.ConnectionResult;
import com.vmware.openstack.vcplugin.uiservice.model.HealthStatus;
import com.vmware.openstack.vcplugin.uiservice.model.LdapValidatorInfo;
import com.vmware.openstack.vcplugin.uiservice.model.UserData;
import com.vmware.openstack.vcplugin.uiservice.model.VCAvailabilityZone;
import com.vmware.openstack.vcplugin.uiservice.persistence.PersistenceServiceUtil;
import com.vmware.openstack.vcplugin.uiservice.rest.Constants;
import com.vmware.openstack.vcplugin.uiservice.rest.RestException;
import com.vmware.openstack.vcplugin.uiservice.web.client.VIO_SSLSocketFactory;
import com.vmware.vise.usersession.ServerInfo;
import com.vmware.vise.usersession.UserSession;
import com.vmware.vise.usersession.UserSessionService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.opensaml.xml.util.Base64;
import org.springframework.http.HttpMethod;

public class OpenstackUtil {

    private static final Log logger = LogFactory.getLog(OpenstackUtil.class);

    /**
     * Patch version taken from the last health-status reply parsed by either processor; it stays
     * empty until one of them parses a reply.
     */
    private static String managementServerPatchVersion = "";

    /**
     * Build number from the same reply, written alongside managementServerPatchVersion.
     */
    private static String managementServerPatchBuildNumber = "";

    /**
     * UI version from the last parsed reply; it becomes null when the reply carries none, and then
     * both processors skip the version comparison.
     */
    private static String uiversion = "";

    /**
     * GUID of the vCenter server whose session cookie is looked up; written by setServGuid, by
     * refreshServerGuid and by prepareVcSession when not in test mode.
     */
    private static String servGuid = "";

    /**
     * Stays null if compilation fails, and matchUploadPatchFileName then rejects every name.
     */
    private static Pattern VALID_PATCH_FILE_NAME_PATTERN = null;

    static {
        // Compiled once when the class loads; the failure is only logged so that class loading
        // still completes.
        try {
            VALID_PATCH_FILE_NAME_PATTERN =
                    Pattern.compile("^[a-zA-Z0-9_.-]+$", Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException ex) {
            logger.error("Unable to compile patch file name pattern", ex);
        }
    }

    private static UserSessionService _userSessionService;

    public static UserSessionService userSessionGet(UserSessionService userSessionService) {
        // Keeps the service in a static field that prepareToken and
        // getVcServerAuthenticationSessionID read later, and returns the same instance.
        _userSessionService = userSessionService;
        return _userSessionService;
    }

    public static UserSessionService getUserSessionService() {
        return _userSessionService;
    }

    /*
     * @return the Management Server BuildVersion
     */
    public static String getManagementServerBuildVersion() {
        return UIMessageUtil.getKeyValue("build.version");
    }

    public static String getManagementServerPatchVersion() {
        return managementServerPatchVersion;
    }

    public static String getManagementServerPatchBuildNumber() {
        return managementServerPatchBuildNumber;
    }

    public static String getUiversion() {
        return uiversion;
    }

    public static String getServGuid() {
        return servGuid;
    }

    public static void setServGuid(String servGuid) {
        OpenstackUtil.servGuid = servGuid;
    }

    public static String getResponseInputStreamAsString(HttpsURLConnection connection)
            throws IOException {
        StringBuffer responseContent = new StringBuffer();
        InputStream inStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        try {
            // getResponseCode sends the request if it has not been sent yet; the body is read only
            // for the success code, so any other status yields an empty string.
            if (connection.getResponseCode() == Constants.CONNECTION_SUCCESS) {
                inStream = connection.getInputStream();
                inputStreamReader = new InputStreamReader(inStream, "UTF-8");
                reader = new BufferedReader(inputStreamReader);
                String line = null;
                // readLine strips line terminators, so a multi-line body comes back joined with no
                // newlines, e.g. "{\n}" becomes "{}".
                while ((line = reader.readLine()) != null) {
                    responseContent.append(line);
                }
            }

        } catch (IOException e) {
            throw e;
        } finally {
            // Closed from the outermost wrapper inward; closing the reader already closes the
            // wrapped streams, and the later closes are harmless repeats.
            if (reader != null) {
                reader.close();
            }
            if (inputStreamReader != null) {
                inputStreamReader.close();
            }
            if (inStream != null) {
                inStream.close();
            }

        }

        return responseContent.toString();
    }

    public static void processConnectionResult(ConnectionResult result, String responseContent,
            int responseCode) throws JsonParseException, JsonMappingException, IOException {
        // Any non-success HTTP code is reported as a server connection error without looking at
        // the body.
        if (responseCode != Constants.CONNECTION_SUCCESS) {
            result.setCode(Constants.CONNECTION_ERROR_SERVER);
            logger.error("Can not get the connection to the management server");
        } else {
            // it is a json format content
            logger.debug("The response content to be converted :" + responseContent.toString());
            Object object = JsonParseUtil.convertStringToObject(responseContent.toString(),
                    HealthStatus.class);
            if (object != null) {
                HealthStatus serverStatus = (HealthStatus) object;
                // These assignments update the shared static fields even when the version check
                // below fails, so the getters reflect the last reply received.
                managementServerPatchVersion = serverStatus.getVersion();
                managementServerPatchBuildNumber = serverStatus.getBuildNumber();
                uiversion = serverStatus.getUiVersion();
                // The check passes when the server's UI version contains the plugin's
                // build.version as a substring; e.g. build.version "5.0" and UI version "5.0.1"
                // pass, while "4.1.0" fails.
                if (uiversion != null
                        && !uiversion.contains(getManagementServerBuildVersion())
                        && !(getManagementServerBuildVersion()
                                .equals("#PLUGIN_UI_VERSION#"))) {// an unreplaced placeholder
                                                                  // skips the version check
                    result.setCode(Constants.CONNECTION_ERROR_VERSION);
                    result.setServerVersion(serverStatus.getVersion());
                    result.setPluginVersion(serverStatus.getUiVersion());
                    logger.error("The openstack server version is " + serverStatus.getVersion()
                            + ", the server version doesn't match required openstack server"
                            + " version");
                    return;
                } else {
                    if (!serverStatus.isConnectToVc()) {
                        result.setCode(Constants.CONNECTION_ERROR_VC_TO_SERVER);
                    } else {
                        result.setCode(Constants.TEST_CONNECTION_SUCCESS);
                        // The reported build number is the server's build number, a "#" and the
                        // content of the db file, e.g. "1234#" followed by that content.
                        String misMatchBuildNumber =
                                FileDbUtils
                                        .readDbFileContent("build_number_db_file.dbs");
                        result.setServerBuildNumber(serverStatus.getBuildNumber() + "#"
                                + misMatchBuildNumber);
                        logger.debug("ServerBuildNumber is " + serverStatus.getBuildNumber());
                    }
                    // Set for both the VC-unreachable and the success outcome, but not on a
                    // version mismatch, which returns earlier.
                    result.setResult(serverStatus.getVersion());
                }
            } else {
                // Reached when the JSON converter returns null rather than throwing; exceptions
                // from the converter propagate to the caller.
                result.setCode(Constants.JSON_STRING_CONVERT_TO_OBJECT_ERROR);
                logger.debug("Json Converted exception in the test connection "
                        + "method of OpenstackServiceImpl.");
            }

        }
    }

    public static boolean processStatusConnectionResult(String responseContent, int responseCode,
            String responseMessage) throws OpenstackServiceException, JsonParseException,
            JsonMappingException, IOException {

        // Returns true only for the success code with a parsable body whose version matches and
        // whose server reaches VC; every other success-code outcome throws.
        if (responseCode == Constants.CONNECTION_SUCCESS) {

            // A null or empty body on a success code is treated like an unparsable status reply.
            if (responseContent != null && !responseContent.isEmpty()) {
                Object object =
                        JsonParseUtil.convertStringToObject(responseContent, HealthStatus.class);
                if (object != null) {
                    HealthStatus serverStatus = (HealthStatus) object;
                    managementServerPatchVersion = serverStatus.getVersion();
                    managementServerPatchBuildNumber = serverStatus.getBuildNumber();
                    uiversion = serverStatus.getUiVersion();
                    // Same substring-based version comparison as in processConnectionResult, but a
                    // mismatch throws an exception carrying the server's UI version instead of
                    // setting a result code.
                    if (uiversion != null
                            && !uiversion.contains(getManagementServerBuildVersion())
                            && !(getManagementServerBuildVersion()
                                    .equals("#PLUGIN_UI_VERSION#"))) {
                        OpenstackServiceException ec =
                                new OpenstackServiceException(UIMessageUtil.getKeyValue(
                                        "openstack.version.mismatch.error",
                                        new String[] {serverStatus.getVersion()}));
                        ec.version = serverStatus.getUiVersion();
                        throw ec;
                    } else {
                        if (!serverStatus.isConnectToVc()) {
                            OpenstackServiceException ec =
                                    new OpenstackServiceException(
                                            UIMessageUtil.getKeyValue("connection.vc.error"), null);
                            ec.version = "-7";
                            throw ec;
                        }
                    }
                } else {
                    throw new OpenstackServiceException(
                            UIMessageUtil.getKeyValue("oms.api.status.error"), null);
                }
                return true;
            } else {
                throw new OpenstackServiceException(
                        UIMessageUtil.getKeyValue("oms.api.status.error"), null);
            }
        } else {
            logger.info("responseContent responseCode= " + responseCode + " responseCode="
                    + responseContent);
            // A 401 reply is never parsed and always leads to the false return below.
            if (responseCode != 401 && (responseContent != null
                    && !responseContent.isEmpty())) {
                // The key must be found after index 0; in a body such as {"code":...} it sits at
                // index 1, so ordinary JSON objects qualify.
                if (responseContent.indexOf("\"code\":") > 0) {
                    Object object =
                            JsonParseUtil.convertStringToObject(responseContent,
                                    ClientErrorMessage.class);
                    if (object != null) {
                        ClientErrorMessage clientErrorMessage = (ClientErrorMessage) object;
                        // The client error's arguments are joined and re-split on the same
                        // separator, so they arrive as plain strings.
                        String[] args =
                                transformObjectArrayToStringArray(clientErrorMessage.getArgs(),
                                        "<@>");
                        throw new OpenstackServiceException(clientErrorMessage.getCode(), args);
                    }
                }
            }
            logger.error("Session activeness check is failed :" + responseMessage);
            // False means the status check failed without a structured error: a 401, an empty
            // body, or a body without a parsable code.
            return false;
        }
    }

    public static SSLSocketFactory buildTrustedSocketFactory() {
        // Stays null if the SSL context cannot be created or initialised; the failure is only
        // logged.
        SSLSocketFactory factory = null;
        try {
            SSLContext ctx;
            ctx = SSLContext.getInstance("SSL");
            // An empty key-manager array means no client certificate is offered; only the trust
            // manager differs between the three factory builders.
            ctx.init(new KeyManager[0], new TrustManager[] {new TrustedManager()},
                    new SecureRandom());
            factory = ctx.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            logger.error("SSL Algorithm error: " + e.getMessage());
        } catch (KeyManagementException e) {
            logger.error("SSL Certificate error: " + e.getMessage());
        }

        return factory;
    }

    public static SSLSocketFactory buildOmsSSLTrustedSocketFactory() {
        // Same construction as buildTrustedSocketFactory, with OmsSSLTrustedManager deciding which
        // server certificates are accepted.
        SSLSocketFactory factory = null;
        try {
            SSLContext ctx;
            ctx = SSLContext.getInstance("SSL");
            ctx.init(new KeyManager[0], new TrustManager[] {new OmsSSLTrustedManager()},
                    new SecureRandom());
            factory = ctx.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            logger.error("SSL Algorithm error: " + e.getMessage());
        } catch (KeyManagementException e) {
            logger.error("SSL Certificate error: " + e.getMessage());
        }

        return factory;
    }

    public static SSLSocketFactory buildComputeVcenterSSLTrustedSocketFactory() {
        // Same construction again, with ComputeVcenterSSLTrustedManager as the trust manager.
        SSLSocketFactory factory = null;
        try {
            SSLContext ctx;
            ctx = SSLContext.getInstance("SSL");
            ctx.init(new KeyManager[0], new TrustManager[] {new ComputeVcenterSSLTrustedManager()},
                    new SecureRandom());
            factory = ctx.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            logger.error("SSL Algorithm error: " + e.getMessage());
        } catch (KeyManagementException e) {
            logger.error("SSL Certificate error: " + e.getMessage());
        }

        return factory;
    }

    public static String prepareToken() throws UnsupportedEncodingException {
        // Requires userSessionGet to have stored the service first, otherwise the static field is
        // null here.
        String token = _userSessionService.getUserSession().samlTokenXml;
        // The SAML token XML is encoded as UTF-8 bytes and then as Base64 so it can travel as a
        // single header-safe string.
        return Base64.encodeBytes(token.getBytes("UTF-8"));
    }

    public static void refreshServerGuid() {
        // get oms_vc_objectRef from database
        UserData userData = PersistenceServiceUtil.queryUserData();
        // The object reference is stored in the persisted user data; when absent, servGuid keeps
        // its previous value.
        if (userData != null && userData.getOms_vc_objectRef() != null) {
            String serverObjectRef = userData.getOms_vc_objectRef();
            if (serverObjectRef != null && !serverObjectRef.isEmpty()
                    && serverObjectRef.contains(":")) {
                // Only a reference with exactly three colon-separated parts updates servGuid, e.g.
                // "x:y:z" gives "x"; String.split drops trailing empty parts, so "x:y:" has only
                // two parts and is ignored.
                String[] list = serverObjectRef.split(":");
                if (list.length == 3) {
                    servGuid = list[0];
                }
            }
            logger.debug("serverObjectRef:" + serverObjectRef);
        }
        logger.debug("refresh servGuid:" + servGuid);
    }

    public static String prepareVcSession(String serverGuid, boolean isTest) {
        String vimcookies = "";
        logger.debug("prepare VcSession servGuid:" + serverGuid);
        // Test mode looks up the given GUID only and leaves the shared servGuid untouched.
        if (isTest) {
            vimcookies = getVcServerAuthenticationSessionID(serverGuid);
        } else {
            // Outside test mode a non-null GUID is remembered, so a later call with null reuses
            // the last known server.
            if (serverGuid != null) {
                OpenstackUtil.servGuid = serverGuid;
            }
            // With no remembered GUID the result stays empty, while a GUID that has no matching
            // server yields null.
            if (OpenstackUtil.servGuid != null && OpenstackUtil.servGuid.length() > 0) {
                vimcookies = getVcServerAuthenticationSessionID(OpenstackUtil.servGuid);
            }
        }

        logger.info("prepare VcSession cookies found:"
                + (vimcookies != null && !vimcookies.isEmpty()));
        return vimcookies;
    }

    private static String getVcServerAuthenticationSessionID(String serverGuid) {
        String sessionId = null;
        if (serverGuid != null) {
            // Scans the current user session's server list for the first entry whose serviceGuid
            // equals the requested GUID and returns its session cookie; null when there is none.
            UserSession us = _userSessionService.getUserSession();
            for (ServerInfo si : us.serversInfo) {
                if (serverGuid.equals(si.serviceGuid)) {
                    sessionId = si.sessionCookie;
                    break;
                }
            }
            logger.debug("prepare sessionId found:" + (sessionId != null));
        }
        return sessionId;
    }

    public static HttpsURLConnection prepareRequestHeader(HttpsURLConnection connection,
            HttpMethod method) throws ProtocolException {
        // Must be called before the connection is opened, because setting request properties on a
        // connected HttpURLConnection throws IllegalStateException.
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty(
                "User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:19.0) Gecko/20100101"
                        + " Firefox/19.0");
        // Throws ProtocolException if the method name is not accepted by HttpURLConnection or the
        // connection is already connected.
        connection.setRequestMethod(method.name());
        logger.info("prepare Request Method : " + method.toString());
        return connection;
    }

    public static HttpsURLConnection preparePostFormRequestHeader(HttpsURLConnection connection)
            throws ProtocolException {
        // Form-encoded POST: setDoOutput(true) lets the caller write the body through
        // getOutputStream, and caching is turned off for this request.
        connection.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded;charset=\"utf-8\"");
        connection.setRequestMethod(HttpMethod.POST.name());

        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        return connection;
    }

    public static HttpsURLConnection appendHeader(HttpsURLConnection connection) {

        // Adds JSON headers only; the request method is left at HttpURLConnection's default, GET,
        // unless the caller changes it.
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
        connection.setRequestProperty("Accept-Charset", "UTF-8");
        connection.setRequestProperty(
                "User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:19.0) Gecko/20100101"
                        + " Firefox/19.0");

        return connection;
    }

    public static String[] getEnabledSSLProtocols() {
        // A new array on every call, so a caller may modify it without affecting later calls.
        return new String[]{"TLSv1","TLSv1.1","TLSv1.2"};
    }

    public static void setSSLSocketFactory(HttpsURLConnection connection, String cookie,
            boolean isTest) {
        // isTest selects TrustedManager; otherwise the OmsSSLTrustedManager factory is used, and
        // either one is wrapped with the fixed TLS protocol list.
        if (isTest) {
            connection.setSSLSocketFactory(new VIO_SSLSocketFactory(getEnabledSSLProtocols(),
                    buildTrustedSocketFactory()));
        } else {
            connection.setSSLSocketFactory(new VIO_SSLSocketFactory(getEnabledSSLProtocols(),
                    buildOmsSSLTrustedSocketFactory()));
        }

        // The Cookie header is sent only for a non-empty cookie, so a missing VC session simply
        // sends no cookie.
        if (cookie != null && !cookie.isEmpty()) {
            connection.setRequestProperty("Cookie", cookie);
            logger.debug("Request cookie is set");
        }
    }

    public static void setHostnameVerifier(HttpsURLConnection connection) {
        connection.setHostnameVerifier(new HostnameVerifier() {

            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        });
    }

    public static HttpsURLConnection buildHttpsURLConnection(String realUrl, String cookie,
            boolean header, boolean isTest) throws IOException {

        // The URL must use https, because the cast below throws ClassCastException for a plain
        // http connection.
        URL url = new URL(realUrl);
        logger.debug("The Rest test conection api url is:" + url.toString());
        // openConnection does not connect, so headers, the socket factory and the hostname
        // verifier can still be set before the caller sends the request.
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        if (header) {
            connection = OpenstackUtil.appendHeader(connection);
        }
        OpenstackUtil.setSSLSocketFactory(connection, cookie, isTest);

        OpenstackUtil.setHostnameVerifier(connection);
        return connection;
    }

    public static HttpsURLConnection preparePostFormRequestHttpsURLConnection(String realUrl,
            String cookie, boolean header, boolean isTest) throws IOException {
        // Same setup as buildHttpsURLConnection, but with header true the connection is prepared
        // for a form-encoded POST.
        URL url = new URL(realUrl);
        logger.debug("The Rest test conection api url is:" + url.toString());
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        if (header) {
            connection = OpenstackUtil.preparePostFormRequestHeader(connection);
        }
        OpenstackUtil.setSSLSocketFactory(connection, cookie, isTest);

        OpenstackUtil.setHostnameVerifier(connection);
        return connection;
    }

    public static HttpsURLConnection prepareRequestHttpsURLConnection(String realUrl,
            String cookie, boolean header, boolean isTest, HttpMethod method) throws IOException {
        // Same setup again, with header true setting JSON headers and the given HTTP method.
        URL url = new URL(realUrl);
        logger.debug("The Rest test conection api url is:" + url.toString());
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        if (header) {
            connection = OpenstackUtil.prepareRequestHeader(connection, method);
        }
        OpenstackUtil.setSSLSocketFactory(connection, cookie, isTest);

        OpenstackUtil.setHostnameVerifier(connection);
        return connection;
    }

    public static String getTaskIdFromTaskUrl(String taskUrl) {
        String taskid = null;
        if (taskUrl != null) {
            // Returns the text after the last slash, e.g. "a/tasks/42" gives "42" and "a/tasks/"
            // gives an empty string; null input or input without a slash gives null.
            if (taskUrl.contains("/")) {
                taskid = taskUrl.substring(taskUrl.lastIndexOf("/") + 1, taskUrl.length());
            }
        }
        return taskid;
    }

    public static String transformArrayToString(String[] objs, String separator) {
        // Null or empty input gives an empty string; otherwise elements are joined, e.g. ["a","b"]
        // with "<@>" gives "a<@>b".
        if (objs != null && objs.length > 0) {
            return StringUtils.join(objs, separator);
        }

        return "";
    }

    public static String[] transformObjectArrayToStringArray(Object[] objs, String separator) {
        if (objs != null && objs.length > 0) {
            // Join-then-split turns each object into its string form; StringUtils.join writes null
            // elements as empty text, and split drops trailing empties, so [a, null] gives ["a"].
            // An element containing the separator is split further, and the separator is used as a
            // regular expression.
            String body = StringUtils.join(objs, separator);
            return body.split(separator);
        }

        // Null or empty input returns null rather than an empty array.
        return null;
    }

    public static OpenstackServiceException getOpenstackServiceException(Exception e) {

        OpenstackServiceException openstackServiceException = null;

        // Looks at the exception and at most one level of cause; a RestException is checked before
        // an OpenstackServiceException.
        if (e.getCause() instanceof RestException || e instanceof RestException) {

            RestException restException = (RestException) (e instanceof RestException ? e : e.getCause());
            if (restException.getCode() != null) {
                if (restException.getArgs() != null && restException.getArgs().length > 0) {
                    // The message packs the code and the arguments into one string, e.g. code "X"
                    // with args ["a","b"] becomes "X<->a<@>b".
                    openstackServiceException =
                            new OpenstackServiceException(restException.getCode()
                                    + "<->"
                                    + transformArrayToString(restException.getArgs(),
                                            "<@>"));
                } else {
                    openstackServiceException =
                            new OpenstackServiceException(restException.getCode());
                }
            } else {
                // Uses the outer exception's message even when the RestException was only the
                // cause.
                openstackServiceException = new OpenstackServiceException(e.getMessage());
            }

        } else if (e instanceof OpenstackServiceException
                || e.getCause() instanceof OpenstackServiceException) {
            OpenstackServiceException opServiceException =
                    (OpenstackServiceException) (e instanceof OpenstackServiceException ? e : e.getCause());
            if (opServiceException.getKey() != null) {
                if (opServiceException.getParams() != null
                        && opServiceException.getParams().length > 0) {
                    // Same packing of key and parameters as in the RestException branch, e.g. key
                    // "K" with params ["1"] becomes "K<->1".
                    openstackServiceException =
                            new OpenstackServiceException(
                                    opServiceException.getKey()
                                            + "<->"
                                            + transformArrayToString(
                                                    opServiceException.getParams(),
                                                    "<@>"));
                } else {
                    openstackServiceException =
                            new OpenstackServiceException(opServiceException.getKey());
                }
            } else {
                openstackServiceException = new OpenstackServiceException(e.getMessage());
            }
        } else {
            openstackServiceException = new OpenstackServiceException(e.getMessage());
        }

        logger.info(" OpenstackServiceException message ="
                + openstackServiceException.getMessage());
        return openstackServiceException;
    }

    public static int compareVersion(String currentVersion, String oldVersion,
            String deploymentType) {
        // -2 is returned only when a split yields no parts, e.g. a version of "." alone.
        int result = -2;
        // Hard-coded prefix pairs are checked first and return early; a pair that matches none of
        // them falls through to the major-number comparison below.
        if (currentVersion.startsWith("2.5")) {
            if (oldVersion.startsWith("2.0")) {
                return 1;
            } else if (oldVersion.startsWith("1.0")) {
                return -1;
            }
        }

        if (currentVersion.startsWith("3.0")) {
            // Any 3.0 current version on a SINGLEVM deployment returns -1 regardless of the old
            // version.
            if (deploymentType != null && deploymentType.equals("SINGLEVM")) {
                return -1;
            } else {
                if (oldVersion.startsWith("1.0")) {
                    return -1;
                }
            }
        }

        if (currentVersion.startsWith("3.1")) {
            if (oldVersion.startsWith("3.0")) {
                return 1;
            } else if (oldVersion.startsWith("1.0")) {
                return -1;
            }
        }

        if (currentVersion != null && oldVersion != null) {
            // cut version to array
            String currentParts[] = currentVersion.split("\\.");

            String oldParts[] = oldVersion.split("\\.");
            if (currentParts.length > 0 && oldParts.length > 0) {

                // Compares only the first dot-separated number, e.g. "4.0" vs "3.1" gives 1 and
                // "3.1" vs "3.9" gives 0; a non-numeric first part throws NumberFormatException.
                if (new Integer(currentParts[0]) > new Integer(oldParts[0])) {
                    return 1;
                } else if (new Integer(currentParts[0]) < new Integer(oldParts[0])) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }

        return result;

    }

    /**
     * Compares the build numbers when the old major version is 3 or later, otherwise falls
     * back to compareVersion.
     * @param currBuildNumber
     * @param oldBuildNumber
     * @param currVersion
     * @param oldVersion
     * @param deploymentType
     * @return 1 when the current build is treated as newer, -1 otherwise; -2 when an argument is
     *         null
     */
    public static int compareVersionAndBulid(String currBuildNumber, String oldBuildNumber,
            String currVersion, String oldVersion, String deploymentType) {
        int result = -2;

        if (currBuildNumber != null && oldBuildNumber != null && currVersion != null
                && oldVersion != null) {

            // cut version to array
            String currentParts[] = currVersion.split("\\.");

            String oldParts[] = oldVersion.split("\\.");
            if (currentParts.length > 0 && oldParts.length > 0) {
                int oldVersionPart = Integer.parseInt(oldParts[0]);
                // From old major version 3 upward the build numbers decide, and both must parse as
                // integers or NumberFormatException is thrown.
                if (oldVersionPart >= 3) {
                    if (Integer.parseInt(currBuildNumber) > Integer.parseInt(oldBuildNumber)) {
                        // A higher build still counts as not newer for 4.0.0→4.1.0, 5.0.0→5.1.0 or
                        // identical versions, e.g. old 4.0.0 build 200 and current 4.1.0 build 300
                        // give -1.
                        if (currVersion.startsWith("4.1.0") && oldVersion.startsWith("4.0.0")) {
                            return -1;
                        } else if (currVersion.startsWith("5.1.0") && oldVersion.startsWith("5.0.0")) {
                            return -1;
                        } else if (currVersion.equals(oldVersion)) {
                            return -1;
                        } else {
                            return 1;
                        }

                    } else if (Integer.parseInt(currBuildNumber) < Integer.parseInt(oldBuildNumber)) {
                        // A lower build counts as newer only across the 4→5 boundary, e.g. current
                        // 5.0.0 build 100 against old 4.1.0 build 500 gives 1; equal builds always
                        // give -1.
                        if (currVersion.startsWith("5") && oldVersion.startsWith("4")) {
                            return 1;
                        }
                        return -1;
                    } else {
                        return -1;
                    }
                } else {
                    // For old major versions below 3 the result comes from compareVersion and can
                    // therefore also be 0.
                    result = compareVersion(currVersion, oldVersion, deploymentType);
                }

            }

        }

        return result;

    }

    public static String checkCertFile(CertSpec spec) throws CertificateException,
            UnsupportedEncodingException {
        // The certificate text is read as UTF-8 bytes; CertificateFactory throws
        // CertificateException for data it cannot parse, and that exception goes to the caller.
        ByteArrayInputStream bain = new ByteArrayInputStream(spec.data.getBytes("utf-8"));
        CertificateFactory cf = CertificateFactory.getInstance("X.509"); // 获取X509协议的证书工厂
        X509Certificate cert = (X509Certificate) cf.generateCertificate(bain);
        if (cert != null) {
            return "true";
        } else {
            return "false";
        }

    }

    /**
     * Parses the certificate text and reads its subject, issuer, fingerprints, validity dates
     * and signature.
     * @param certStr
     * @return the certificate details, or null when the text can't be parsed
     */
    public static CertificateRead getCertObject(String certStr) {
        CertificateRead certificate = null;
        X509Certificate cert = OpenstackUtil.genCert(certStr);
        if (cert != null) {

            MessageDigest sha1 = null;
            MessageDigest md5 = null;
            try {

                // Both digests run over the DER encoding of the certificate, the bytes
                // fingerprints are conventionally computed from.
                sha1 = MessageDigest.getInstance("SHA1");
                md5 = MessageDigest.getInstance("MD5");
                sha1.update(cert.getEncoded());
                md5.update(cert.getEncoded());

            } catch (NoSuchAlgorithmException e1) {
                logger.info("X509Certificate NoSuchAlgorithmException message =" + e1.getMessage());
            } catch (CertificateEncodingException e) {
                logger.info("X509Certificate CertificateEncodingException message ="
                        + e.getMessage());
            }
            String md5Fingerprint = "";
            String sha1Fingerprint = "";
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            // A digest that could not be created leaves its fingerprint empty.
            if (md5 != null) {
                md5Fingerprint = toHexString(md5.digest());
            }
            if (sha1 != null) {
                sha1Fingerprint = toHexString(sha1.digest());
            }
            certificate = new CertificateRead();
            certificate.setSubject(cert.getSubjectDN().toString());
            certificate.setIssuer(cert.getIssuerDN().toString());
            certificate.setSha1(sha1Fingerprint);
            certificate.setMd5(md5Fingerprint);
            // Validity dates are formatted as yyyy/MM/dd in the JVM's default time zone, e.g.
            // 2020/01/31.
            certificate.setIssuedOn(dateFormat.format(cert.getNotBefore()));
            certificate.setExpiresOn(dateFormat.format(cert.getNotAfter()));
            certificate.setSignature(OpenstackUtil.toHexString(cert.getSignature()));
            return certificate;
        }
        return certificate;
    }

    /**
     * Lowercase digits, although toHexString upper-cases its result anyway.
     */
    public final static char[] HEXDIGITS = "0123456789abcdef".toCharArray();

    public static String toHexString(byte[] bytes) {
        // Capacity of three characters per byte covers two hex digits and a colon.
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (int b : bytes) {
            // The byte is sign-extended when widened to int, so masking is needed: byte -1 becomes
            // 255, giving digits F and F; without the mask b >> 4 would be negative and index out
            // of range.
            b &= 0xff;
            sb.append(HEXDIGITS[b >> 4]);
            sb.append(HEXDIGITS[b & 15]);
            sb.append(':');
        }
        // Removes the trailing colon, e.g. {0x0A, 0xFF} builds "0a:ff:" and returns "0A:FF"; an
        // empty array returns an empty string.
        if (sb.length() > 0) {
            sb.delete(sb.length() - 1, sb.length());
        }
        return sb.toString().toUpperCase();
    }

    public static X509Certificate genCert(String certStr) {
        X509Certificate cert = null;
        InputStream inStream = null;

        try {
            inStream = new ByteArrayInputStream(certStr.getBytes());
            CertificateFactory cf = CertificateFactory.getInstance("X.509"); // 获取X509协议的证书工厂
            // Unparsable text is logged and yields null, which getCertObject treats as no
            // certificate.
            cert = (X509Certificate) cf.generateCertificate(inStream);

        } catch (CertificateException e) {
            logger.info("X509Certificate CertificateException message =" + e.getMessage());
            return null;
        } finally {
            try {
                inStream.close();
            } catch (IOException ioe) {
                logger.info("X509Certificate close inStream IOException message ="
                        + ioe.getMessage());
            }
        }
        return cert;
    }

    public static boolean matchUploadPatchFileName(String filename) {
        if (VALID_PATCH_FILE_NAME_PATTERN == null || filename == null) {
            return false;
        }
        // The whole name must consist of letters, digits, underscore, dot or hyphen, e.g.
        // "patch_1.0-a.deb" matches, while "a/b" and the empty string do not.
        return VALID_PATCH_FILE_NAME_PATTERN.matcher(filename).matches();
    }

    public static VCAvailabilityZone[] convertToVCAvailabilityZone(Map<String, String> zones) {
        // A null or empty map returns null; if every entry fails to parse, an empty array is
        // returned instead.
        if (zones == null || zones.keySet().size() <= 0) {
            return null;
        }
        List<VCAvailabilityZone> results = new ArrayList<VCAvailabilityZone>();
        Set<String> zone_set = zones.keySet();
        Iterator<String> zone_it = zone_set.iterator();
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        Map<String, List<AvailabilityZoneRead>> zoneMap =
                new HashMap<String, List<AvailabilityZoneRead>>();
        while (zone_it.hasNext()) {
            // Each key is a JSON text describing a cluster and its value is the zone name that
            // cluster belongs to.
            String nova_cluster = zone_it.next();
            String zone_name = zones.get(nova_cluster);

            AvailabilityZoneRead read = null;
            try {
                read =
                        (AvailabilityZoneRead) JsonParseUtil.convertStringToObject(nova_cluster,
                                AvailabilityZoneRead.class);
                // A parse failure, or a null parse result that makes this call throw, sends the
                // entry to the catch and it is skipped.
                read.setZoneName(zone_name);
            } catch (Exception e) {
                // entries that can't be parsed are skipped
                continue;
            }

            if (read != null) {
                String host = read.getVcenter_ip();
                // Entries are grouped by vCenter IP; within a host, zone names are kept once and
                // reads are de-duplicated through AvailabilityZoneRead's equals.
                if (map.containsKey(host)) {
                    List<String> hostZones = map.get(host);
                    List<AvailabilityZoneRead> reads = zoneMap.get(host);
                    if (!hostZones.contains(zone_name)) {
                        hostZones.add(zone_name);
                    }
                    if (!reads.contains(read)) {
                        reads.add(read);
                    }
                } else {
                    List<String> hostZones = new ArrayList<String>();
                    List<AvailabilityZoneRead> reads = new ArrayList<AvailabilityZoneRead>();
                    if (!hostZones.contains(zone_name)) {
                        hostZones.add(zone_name);
                    }
                    if (!reads.contains(read)) {
                        reads.add(read);
                    }

                    map.put(host, hostZones);
                    zoneMap.put(host, reads);
                }
            }
        }

        // Output order follows HashMap iteration, not the order of the input map.
        Set<String> set = map.keySet();
        Iterator<String> it = set.iterator();
        while (it.hasNext()) {
            String host = it.next();
            List<String> hostZones = map.get(host);
            List<AvailabilityZoneRead> availabilityZoneReads = zoneMap.get(host);
            VCAvailabilityZone item = new VCAvailabilityZone();
            item.setHost(host);
            item.setAvailabilityZones(hostZones);
            item.setAvailabilityZoneReads(availabilityZoneReads);
            results.add(item);
        }

        return results.toArray(new VCAvailabilityZone[results.size()]);
    }

    public static LdapValidatorInfo[] getTempLdapInfo() {
        String content = LdapMultiDomainStoreUtil.readContent("multi_ldap_domains");
        // Blank store content gives an empty array, so callers always have an array to copy from.
        if (content.trim().length() > 0) {
            try {
                LdapValidatorInfo[] list =
                        (LdapValidatorInfo[]) JsonParseUtil.convertStringToObject(content,
                                LdapValidatorInfo[].class);
                return list;
            } catch (IOException e) {
                // unreadable content is treated as an empty list
            }
        }
        return new LdapValidatorInfo[0];
    }

    public static boolean addTempLdapListInfo(String itemArray) {
        LdapValidatorInfo[] array = OpenstackUtil.getTempLdapInfo();
        ArrayList<LdapValidatorInfo> list = new ArrayList<LdapValidatorInfo>();
        if (array.length > 0) {
            Collections.addAll(list, array);
        }
        try {
            // Only input containing "[" is parsed as an array; anything else leaves the list
            // unchanged, but it is still written back.
            if (itemArray != null && itemArray.length() > 0 && itemArray.contains("[")) {
                LdapValidatorInfo temp_list[] =
                        (LdapValidatorInfo[]) JsonParseUtil.convertStringToObject(itemArray,
                                LdapValidatorInfo[].class);
                for (int i = 0; i < temp_list.length; i++) {
                    // New ids continue after the existing count, e.g. with two stored entries the
                    // added ones get id_2 and id_3; entries added here are marked invalid.
                    temp_list[i].id = "id_" + String.valueOf(array.length + i);
                    temp_list[i].status = "invalid";

                    list.add(temp_list[i]);
                }
            }

            // The whole list, old and new entries, is serialised and replaces the stored content.
            String newContent = JsonParseUtil.convertObjectToString(list);
            LdapMultiDomainStoreUtil.saveContentToStore("multi_ldap_domains", newContent, false);
            return true;
        } catch (IOException e) {
            return false;
        }

    }

    public static boolean addTempLdapInfo(LdapValidatorInfo item) {
        LdapValidatorInfo[] array = OpenstackUtil.getTempLdapInfo();
        ArrayList<LdapValidatorInfo> list = new ArrayList<LdapValidatorInfo>();
        if (array.length > 0) {
            Collections.addAll(list, array);
        }

        // The passed item is changed in place: it gets the next positional id and is marked valid.
        item.id = "id_" + String.valueOf(array.length);
        item.status = "valid";
        list.add(item);

        try {
            String newContent = JsonParseUtil.convertObjectToString(list);
            LdapMultiDomainStoreUtil.saveContentToStore("multi_ldap_domains", newContent, false);
            return true;
        } catch (IOException e) {
            return false;
        }

    }

    public static boolean removeTempLdapInfo(String id) {
        LdapValidatorInfo[] array = OpenstackUtil.getTempLdapInfo();
        ArrayList<LdapValidatorInfo> list = new ArrayList<LdapValidatorInfo>();
        int k = 0;
        // Several ids can be given comma-separated; no trimming happens, so "id_0, id_1" does not
        // match id_1 because of the space.
        List<String> listIds = Arrays.asList(id.split(","));
        for (int i = 0; i < array.length; i++) {
            if (!listIds.contains(array[i].id)) {
                // Survivors are renumbered from id_0 in order, keeping ids contiguous so the add
                // methods can derive the next id from the count; e.g. removing id_1 from
                // id_0,id_1,id_2 leaves id_0 and id_1.
                array[i].id = "id_" + k;
                list.add(array[i]);
                k++;
            }
        }

        try {
            String newContent = JsonParseUtil.convertObjectToString(list);
            LdapMultiDomainStoreUtil.saveContentToStore("multi_ldap_domains", newContent, false);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean updateTempLdapInfo(String id, LdapValidatorInfo info) {
        LdapValidatorInfo[] array = OpenstackUtil.getTempLdapInfo();
        ArrayList<LdapValidatorInfo> list = new ArrayList<LdapValidatorInfo>();
        for (int i = 0; i < array.length; i++) {
            // Every entry with a matching id is replaced by the passed info, which keeps that id
            // and is marked valid; an unknown id rewrites the list unchanged.
            if (id.equals(array[i].id)) {
                info.id = id;
                info.status = "valid";
                list.add(info);
            } else {
                list.add(array[i]);
            }
        }
        try {
            String newContent = JsonParseUtil.convertObjectToString(list);
            LdapMultiDomainStoreUtil.saveContentToStore("multi_ldap_domains", newContent, false);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
