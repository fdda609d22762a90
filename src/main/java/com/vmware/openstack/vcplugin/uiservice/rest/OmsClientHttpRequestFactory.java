/*
 * Hooks Spring's per-connection setup so HTTPS connections get the plug-in's socket factory and
 * host-name verifier before the request is sent. Plain HTTP connections are left as Spring
 * prepares them.
 */
package com.vmware.openstack.vcplugin.uiservice.rest;

import com.vmware.openstack.vcplugin.uiservice.util.OpenstackUtil;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

import org.springframework.http.client.SimpleClientHttpRequestFactory;

/**
 * Request factory of the RestTemplate: its HTTPS connections to the management server get the
 * same certificate check (OmsSSLTrustedManager, by the stored thumbprint) and host-name handling
 * that OpenstackUtil gives the session handler's own connections.
 */
public class OmsClientHttpRequestFactory extends SimpleClientHttpRequestFactory {

   @Override
   protected void prepareConnection(HttpURLConnection connection, String httpMethod) throws IOException {
      if (connection instanceof HttpsURLConnection) {
         OpenstackUtil.setSSLSocketFactory((HttpsURLConnection) connection, null, false);
         OpenstackUtil.setHostnameVerifier((HttpsURLConnection) connection);
      }
      // Runs after the HTTPS setup so the parent still applies the method and its usual connection
      // settings.
      super.prepareConnection(connection, httpMethod);
   }
}
