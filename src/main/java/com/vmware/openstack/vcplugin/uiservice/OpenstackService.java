/*
 * Declares the operations a UI service layer offers: certificate checks, connection and input
 * validation, log server settings, patches, LDAP settings, vCenter inventory queries and several
 * ParmSpec-driven providers. All but four methods report through a ConnectionResult. The
 * exceptions are serviceCall, which pairs a ServiceRequest with a ServiceResponse,
 * validateJSONStr, which returns a ValidationResult, and the NSX-V and vCenter certificate checks,
 * which return a CertificateRead. The interface holds no state and fixes no call order. Whether a
 * method may throw a checked exception differs from one declaration to the next, so callers must
 * check each signature.
 */
package com.vmware.openstack.vcplugin.uiservice;

import com.vmware.openstack.apitypes.CertificateRead;
import com.vmware.openstack.vcplugin.uiservice.exception.OpenstackServiceException;
import com.vmware.openstack.vcplugin.uiservice.model.CertSpec;
import com.vmware.openstack.vcplugin.uiservice.model.ClusterPlanNodes;
import com.vmware.openstack.vcplugin.uiservice.model.ComputeVcenterServer;
import com.vmware.openstack.vcplugin.uiservice.model.ConnectionResult;
import com.vmware.openstack.vcplugin.uiservice.model.Designate;
import com.vmware.openstack.vcplugin.uiservice.model.LdapValidatorInfo;
import com.vmware.openstack.vcplugin.uiservice.model.ParmSpec;
import com.vmware.openstack.vcplugin.uiservice.model.ServiceRequest;
import com.vmware.openstack.vcplugin.uiservice.model.ServiceResponse;
import com.vmware.openstack.vcplugin.uiservice.model.ValidationResult;

public interface OpenstackService {
	/**
	 * This is the only operation that takes a ServiceRequest and returns a ServiceResponse instead
	 * of taking typed arguments, and it may throw any Exception.
	 */
	ServiceResponse serviceCall(ServiceRequest request) throws Exception;
	
	ConnectionResult testConnection(String serverIP, String serverGuid, boolean isTest) throws Exception;
	
	ConnectionResult checkSSLCertificate(String host) throws Exception;
	
	/**
	 * Unlike checkSSLCertificate and checkLdapCertificate, this returns the certificate itself as
	 * a CertificateRead rather than a ConnectionResult.
	 */
	CertificateRead checkNSXVCertificate(String host) throws Exception;
	
	ConnectionResult checkLdapCertificate(String host) throws Exception;

	/**
	 * This is the only method declared to throw OpenstackServiceException specifically, and its
	 * port arrives as a String, so any numeric checking is left to the implementation.
	 */
	CertificateRead checkVcServerCertificate(String host, String port) throws OpenstackServiceException;
	
	/**
	 * This method declares no checked exception, so an implementation cannot throw one and has to
	 * report such failures in the returned ConnectionResult or wrap them as unchecked.
	 */
	ConnectionResult validateVcServerCertificate(String host, String username, String password, boolean iscomputevc);
	
	ConnectionResult changeDNS(String dns1, String dns2, String name);
	
	ConnectionResult checkLdapInput(LdapValidatorInfo ldapValidate);
	
	ConnectionResult saveSSLCertificate(boolean isTest) throws Exception;
	
	ValidationResult validateJSONStr(String str) throws Exception;
	
	ConnectionResult doAutoConnectionOmsServer() throws Exception;
	
	ConnectionResult doNodeReadsList(ClusterPlanNodes nodes) throws Exception;
	
	ConnectionResult doLogInsightServerInfo() throws Exception;
	
	ConnectionResult fetchServerLogFileLink(String name) throws Exception;
	
	ConnectionResult modifyLogInsightServerInfo(String ip, String port, String protocol, String msgtag, String clusterName) throws Exception;
	
	ConnectionResult validateVcIP(String vcip, String username, String password) throws Exception;
	
	/**
	 * Unlike validateVcIP, this variant takes an extra port argument as a String.
	 */
	ConnectionResult validateComputeVcenterServerIp(String vcip, String username, String password, String port) throws Exception;
	
	ConnectionResult validateVcUserAndPassword(String user, String pwd) throws Exception;
	
	ConnectionResult lookupServerIpByHostname(String name) throws Exception;
	
	ConnectionResult fetchClusterCreateProfile(String name) throws Exception;
	
	ConnectionResult fetchVcServerIp() throws Exception;
	
	ConnectionResult fetchVcServerInfo(ComputeVcenterServer server) throws Exception;

	ConnectionResult validatingSyslogServerAddressAndPort(String host, String port);
	
	ConnectionResult fetchPatchList() throws Exception;
	
	ConnectionResult uploadPatchFile(String patch) throws Exception;
	
	/**
	 * patchApply and patchRevert take the same three arguments, identifying a patch by name and
	 * version plus a separate file name.
	 */
	ConnectionResult patchApply(String patchName, String patchVersion, String realFileName) throws Exception;
	
	ConnectionResult patchRevert(String patchName, String patchVersion, String realFileName) throws Exception;

	ConnectionResult saveMismatchBuildNumber(String build);
	
	ConnectionResult fetchPatchVersion();

	/**
	 * The flag is a boxed Boolean, so callers may pass null and implementations have to handle
	 * that case.
	 */
	ConnectionResult saveCEIPConfig(Boolean isJoinCEIP);
	
	ConnectionResult queryCEIPConfig(Boolean includeAuditFile);

	ConnectionResult removeCeilometer(final String clusterName);

	ConnectionResult listHorizonDeployment(String clusterName);

	ConnectionResult addHorizonDeployment(String clusterName, String title, String endPoint);

	ConnectionResult delHorizonDeployment(String clusterName, String title);
    
    ConnectionResult certValidation(CertSpec input);

    ConnectionResult fetchChangeLogInsightServerInfoTask();
    
    ConnectionResult checkipstatus(String ipaddress);
	
	ConnectionResult checkComputeVcenterServerSSLCertificate(String host);
	
	ConnectionResult configureComputeVcenterServer(ComputeVcenterServer server);
	
	ConnectionResult queryDataCenters(String host);

	ConnectionResult queryDataCentersByVcenterHosts(String hosts);

	ConnectionResult queryDatastoresByVcenter(String host);
	
	ConnectionResult queryDatastoresByVcenterAddresses(String hosts);

	/**
	 * The cluster is identified by a managed object reference string rather than by a cluster
	 * name.
	 */
	ConnectionResult queryDatastoresByVcenterAndCluster(String host,
			String clusterMoref);

	ConnectionResult queryNetworksByVcenter(String host);
	
	ConnectionResult queryNetworksByVcenterAndCluster(String host, String cluster);
	
	ConnectionResult querySwitchesByVcenterAndCluster(String host, String cluster);

	ConnectionResult getDeploymentTemplate(String deploymentType);
	
	ConnectionResult addLDAPInfo(String clusterName, LdapValidatorInfo model);
	
	ConnectionResult importLDAPInfoFromTemplateJson(String fileContent);
	
	ConnectionResult delLDAPInfo(String clusterName, String id);
	
	ConnectionResult getLDAPInfo(String clusterName);
	
	ConnectionResult updateIdentSource(String clusterName);
	
	/**
	 * The admin credentials are passed as plain Strings alongside the cluster name.
	 */
	ConnectionResult updateIdentityDatabase(String clusterName, String admin_user, String admin_password);
	
	ConnectionResult updateLDAPInfo(String clusterName, String id, LdapValidatorInfo model);
	
	ConnectionResult fetchOMSConfiguration();

	ConnectionResult fetchVIOLicense();
	
	ConnectionResult queryVCAvailabilityZoneList(String clusterName);
	
	ConnectionResult userDataSave(String openstack_vm_ip, String openstack_serverObjectRef, String openstack_vmname);
	
	ConnectionResult userDataGet(String keystr);

	/**
	 * These provider methods all take a ParmSpec and return a ConnectionResult, so what each one
	 * reads from the spec is decided by the implementation.
	 */
	ConnectionResult clusterProvider(ParmSpec input);

	ConnectionResult certificateProvider(ParmSpec input);

	ConnectionResult clusterUpgradeProvider(ParmSpec spec);

	ConnectionResult datastoreProvider(ParmSpec input);

	ConnectionResult networkProvider(ParmSpec input);

	ConnectionResult validatorProvider(ParmSpec input);

	ConnectionResult designateConfigure(Designate designate);
	
	ConnectionResult queryEdgeClusters(ParmSpec input);
}
