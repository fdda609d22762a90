/*
 * Refuses to accept any server certificate itself and hands the details back to the caller
 * instead. For a non-empty chain it takes the first certificate, computes its MD5, SHA-1 and
 * SHA-256 fingerprints, and collects subject, issuer, validity dates and signature into a
 * CertificateInfo. It throws that CertificateInfo inside a CertificateTrustException so a user can
 * decide whether to accept the certificate. An empty chain ends in a plain CertificateException,
 * and the client check only logs. Every fingerprint and the signature go through the private
 * toHexString, so all of them share one format.
 */
package com.vmware.openstack.vcplugin.uiservice.certificate;

import com.vmware.openstack.vcplugin.uiservice.model.CertificateInfo;
import com.vmware.openstack.vcplugin.uiservice.rest.CertificateTrustException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

import javax.net.ssl.X509TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Trust Manager to do trust decision for compute vcenter certificate
 *
 */
public class ComputeVcenterSSLTrustedManager implements X509TrustManager {

   private static final Log logger = LogFactory
         .getLog(ComputeVcenterSSLTrustedManager.class);

   @Override
   public void checkClientTrusted(X509Certificate[] chain, String authType)
         throws CertificateException {
      logger.info("checkClientTrusted.................");
   }

   /**
    * Rejects the first certificate of the chain with its details, so that the user can decide
    * whether to accept it.
    */
   @Override
   public void checkServerTrusted(X509Certificate[] chain, String authType)
         throws CertificateException {
      String errorMsg = "";
      MessageDigest sha1 = null;
      MessageDigest sha256 = null;
      MessageDigest md5 = null;
      String md5Fingerprint="";
      String sha1Fingerprint="";
      String sha256Fingerprint="";
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

      try {
         // If an algorithm is not available, getInstance throws NoSuchAlgorithmException; the
         // catch below turns it into a CertificateException that keeps the original as its cause.
         sha1 = MessageDigest.getInstance("SHA1");
         sha256 = MessageDigest.getInstance("SHA256");
         md5 = MessageDigest.getInstance("MD5");

         // The loop body always throws, so only chain[0] is ever examined. A null chain throws
         // NullPointerException at chain.length.
         for ( int i = 0; i < chain.length; i++) {
            X509Certificate cert = chain[i];
            // Each digest was created fresh above, and digest() resets it, so every fingerprint
            // covers only this certificate's encoded bytes.
            sha1.update(cert.getEncoded());
            sha256.update(cert.getEncoded());
            md5.update(cert.getEncoded());

            // Fingerprint length follows the digest size. MD5 gives 16 bytes and 47 characters,
            // SHA-1 gives 20 bytes and 59 characters, and SHA-256 gives 32 bytes and 95
            // characters.
            md5Fingerprint = toHexString(md5.digest());
            sha1Fingerprint = toHexString(sha1.digest());
            sha256Fingerprint = toHexString(sha256.digest());

            CertificateInfo certificate = new CertificateInfo();
            certificate.setSubject(cert.getSubjectDN().toString());
            certificate.setIssuer(cert.getIssuerDN().toString());
            certificate.setSha1(sha1Fingerprint);
            certificate.setSha256(sha256Fingerprint);
            certificate.setMd5(md5Fingerprint);
            // Both validity dates use the yyyy/MM/dd pattern in the JVM's default time zone, which
            // SimpleDateFormat uses unless told otherwise.
            certificate.setIssuedOn(dateFormat.format(cert.getNotBefore()));
            certificate.setExpiresOn(dateFormat.format(cert.getNotAfter()));
            certificate.setSignature(toHexString(cert.getSignature()));

            throw new CertificateTrustException("Need user to ensure to accept certificate",
                  certificate);
         }
      } catch (NoSuchAlgorithmException e) {
         errorMsg = "SSL Algorithm error: " + e.getMessage();
         throw new CertificateException(errorMsg, e);
      } finally {
         // Only the catch sets errorMsg, so only a missing algorithm is logged here. The trust
         // exception leaves errorMsg empty and passes out without being logged.
         if (!errorMsg.equals("") && errorMsg != null) {
            logger.error(errorMsg);
         }
      }

      logger.info("checkServerTrusted.................");
      // reached only with an empty chain, which holds no certificate to show or trust
      throw new CertificateException("Empty server certificate chain");
   }

   @Override
   public X509Certificate[] getAcceptedIssuers() {
      logger.info("getAcceptedIssuers.................");
      return null;
   }

   private static final char[] HEXDIGITS = "0123456789abcdef".toCharArray();

   /**
    * Writes two hex digits per byte, separates them with colons and uppercases the result. For
    * example, {0x0A, 0xFF} becomes "0a:ff:", then "0a:ff" once the last colon is removed, then
    * "0A:FF". An empty array gives "".
    */
   private static String toHexString(byte[] bytes) {
      StringBuilder sb = new StringBuilder(bytes.length * 3);
      for (int b : bytes) {
         // A byte widens to int with its sign, so 0xFF becomes -1. The mask brings it back to
         // 0..255, so that b >> 4 and b & 15 both index 0..15.
         b &= 0xff;
         sb.append(HEXDIGITS[b >> 4]);
         sb.append(HEXDIGITS[b & 15]);
         sb.append(':');
      }
      // Skipped for empty input, which leaves no trailing colon to remove.
      if (sb.length() > 0) {
         sb.delete(sb.length() - 1, sb.length());
      }

      return sb.toString().toUpperCase();
   }
}
