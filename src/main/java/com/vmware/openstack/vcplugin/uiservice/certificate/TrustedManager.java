/*
 * Trust manager that runs no checks at all. Every method only logs, and both check methods return
 * normally for any chain and auth type, even null or empty ones. Because returning is how an
 * X509TrustManager accepts a peer, every handshake passes.
 */
package com.vmware.openstack.vcplugin.uiservice.certificate;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Trust Manager that accepts every certificate and only logs the calls.
 *
 */
public class TrustedManager implements X509TrustManager {

   private static final Log _logger = LogFactory.getLog(TrustedManager.class);

   @Override
   public void checkClientTrusted(X509Certificate[] chain, String authType)
         throws CertificateException {
      _logger.info("checkClientTrusted.................");
   }

   @Override
   public void checkServerTrusted(X509Certificate[] chain, String authType)
         throws CertificateException {
      // No exception is thrown here, whatever the chain holds, so the handshake goes on.
      _logger.info("checkServerTrusted.................");
   }

   @Override
   public X509Certificate[] getAcceptedIssuers() {
      _logger.info("getAcceptedIssuers.................");
      return null;
   }
}
