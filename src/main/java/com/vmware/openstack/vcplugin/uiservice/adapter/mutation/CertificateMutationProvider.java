/*
 * Turns certificate form specs into calls on the certificate REST client and wraps each reply in
 * an OperationResult. add copies the five subject fields of a signing request and asks for a
 * certificate for the named cluster. apply writes the given certificate text to a temporary .crt
 * file, uploads that file for the cluster and returns the task id the client gives back.
 */
package com.vmware.openstack.vcplugin.uiservice.adapter.mutation;

import com.vmware.openstack.apitypes.CertificateSigningRequestInfo;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.SSLCertCreateSpec;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.SSLCertUpdateSpec;
import com.vmware.openstack.vcplugin.uiservice.model.OperationResult;
import com.vmware.openstack.vcplugin.uiservice.rest.SSLCertRestClient;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CertificateMutationProvider {
   private final SSLCertRestClient _certRestClient;

   private static final Log _logger = LogFactory.getLog(CertificateMutationProvider.class);

   public CertificateMutationProvider(SSLCertRestClient restClient) {
      _certRestClient = restClient;
   }

   public OperationResult add(SSLCertCreateSpec spec) throws Exception {
      OperationResult result = new OperationResult();
      CertificateSigningRequestInfo requestInfo = new CertificateSigningRequestInfo();
      requestInfo.setCountryName(spec.countryName);
      requestInfo.setLocalityName(spec.localityName);
      requestInfo.setOrganizationName(spec.organizationName);
      requestInfo.setOrganizationUnitName(spec.organizationUnitName);
      requestInfo.setStateName(spec.stateName);
      result.result = _certRestClient.generateCertificate(spec.clusterName, requestInfo);
      return result;
   }

   public OperationResult apply(URI uri, SSLCertUpdateSpec spec) throws Exception {
      OperationResult result = new OperationResult();
      FileOutputStream fout = null;
      BufferedOutputStream bout = null;
      // createTempFile uses spec.name as the file prefix, so a name shorter than three characters
      // throws IllegalArgumentException and a null name throws NullPointerException, both before
      // any stream is opened.
      File file = File.createTempFile(spec.name, ".crt");
      fout = new FileOutputStream(file);
      bout = new BufferedOutputStream(fout);
      try {
         bout.write(spec.data.getBytes("utf-8"));
         // The buffer must be flushed before the upload, or the file on disk may still be short or
         // empty when the client reads it.
         bout.flush();
         String taskid = _certRestClient.uploadCertificate(spec.clusterName, file);
         result.result = taskid;
      } finally {
         // Close failures are swallowed, so the task id is still returned; the sent file is
         // deleted whether the upload worked or not.
         try {
            if (bout != null)
               bout.close();
            if (fout != null)
               fout.close();
         } catch (Exception e) {
         }
         file.delete();
      }
      return result;
   }

}
