/*
 * Signals a certificate error as a CertificateException that also carries a CertificateInfo in the
 * public certInfo field, so whoever catches it can inspect the certificate concerned.
 */
package com.vmware.openstack.vcplugin.uiservice.rest;

import com.vmware.openstack.vcplugin.uiservice.model.CertificateInfo;

import java.security.cert.CertificateException;

public class CertificateTrustException extends CertificateException {
    private static final long serialVersionUID = -6513104348197454008L;
    public CertificateInfo certInfo;

    public CertificateTrustException(final String errorMsg, final CertificateInfo cert) {
        super(errorMsg);
        certInfo = cert;
    }
}
