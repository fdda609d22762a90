/*
 * Holds a certificate's readable details as seven text properties, each with a getter and setter,
 * with no checks or conversion between them.
 */
package com.vmware.openstack.apitypes;

/**
 * The readable details of an X.509 certificate; fingerprints are colon separated upper-case hex.
 */
public class CertificateRead {

   private String subject;
   private String issuer;
   private String sha1;
   private String md5;
   /**
    * The issue and expiry times are kept as text. Nothing here parses them, so their format is
    * whatever the setter was given.
    */
   private String issuedOn;
   private String expiresOn;
   /**
    * Held as text like the other fields, and it reads as null until set.
    */
   private String signature;

   public String getSubject() {
      return subject;
   }

   public void setSubject(String subject) {
      this.subject = subject;
   }

   public String getIssuer() {
      return issuer;
   }

   public void setIssuer(String issuer) {
      this.issuer = issuer;
   }

   public String getSha1() {
      return sha1;
   }

   public void setSha1(String sha1) {
      this.sha1 = sha1;
   }

   public String getMd5() {
      return md5;
   }

   public void setMd5(String md5) {
      this.md5 = md5;
   }

   public String getIssuedOn() {
      return issuedOn;
   }

   public void setIssuedOn(String issuedOn) {
      this.issuedOn = issuedOn;
   }

   public String getExpiresOn() {
      return expiresOn;
   }

   public void setExpiresOn(String expiresOn) {
      this.expiresOn = expiresOn;
   }

   public String getSignature() {
      return signature;
   }

   public void setSignature(String signature) {
      this.signature = signature;
   }
}
