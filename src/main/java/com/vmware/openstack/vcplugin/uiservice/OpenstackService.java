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

/**
 * Operations behind the plugin UI. Most return a ConnectionResult. Methods declaring "throws
 * Exception" can fail with any checked exception, so every caller must catch or propagate
 * Exception itself.
 */
public interface OpenstackService {
	ServiceResponse serviceCall(ServiceRequest requst) throws Exception;
	
	ConnectionResult testConnection(String protocol, String host, boolean useSSO) throws Exception;
	
	ConnectionResult checkSSLCertificate(String host) throws Exception;
	
	/**
	 * Returns the raw CertificateRead rather than a ConnectionResult, as checkVcServerCertificate
	 * does.
	 */
	CertificateRead checkNSXVCertificate(String host) throws Exception;
	
	ConnectionResult checkLdapCertificate(String host) throws Exception;

	/**
	 * The only method whose checked failure is narrowed to OpenstackServiceException.
	 */
	CertificateRead checkVcServerCertificate(String protocol, String host) throws OpenstackServiceException;
	
	/**
	 * Declares no checked exceptions, so any failure must come back inside the ConnectionResult or
	 * as an unchecked exception. The same holds for every method below without a throws clause.
	 */
	ConnectionResult validateVcServerCertificate(String protocol, String host, String thumbprint, boolean updatedb);
	
	ConnectionResult changeDNS(String host, String primary, String secondary);
	
	ConnectionResult checkLdapInput(LdapValidatorInfo ldapValidate);
	
	ConnectionResult saveSSLCertificate(boolean usePem) throws Exception;
	
	ValidationResult validateJSONStr(String str) throws Exception;
	
	ConnectionResult doAutoConnectionOmsServer() throws Exception;
	
	ConnectionResult doNodeReadsList(ClusterPlanNodes nodes) throws Exception;
	
	ConnectionResult doLogInsightServerInfo() throws Exception;
	
	ConnectionResult fetchServerLogFileLink(String protocol) throws Exception;
	
	ConnectionResult modifyLogInsightServerInfo(String ip, String port, String transport, String thumbprint, String protocol) throws Exception;
	
	ConnectionResult validateVcIP(String ipAddress, String netmask, String gateway) throws Exception;
	
	ConnectionResult validateComputeVcenterServerIp(String name, String ipAddress, String netmask, String gateway) throws Exception;
	
	ConnectionResult validateVcUserAndPassword(String user, String pwd) throws Exception;
	
	ConnectionResult lookupServerIpByHostname(String name) throws Exception;
	
	ConnectionResult fetchClusterCreateProfile(String name) throws Exception;
	
	ConnectionResult fetchVcServerIp() throws Exception;
	
	ConnectionResult fetchVcServerInfo(ComputeVcenterServer server) throws Exception;

	ConnectionResult validatingSyslogServerAddressAndPort(String syslog, String port);
	
	ConnectionResult fetchPatchList() throws Exception;
	
	ConnectionResult uploadPatchFile(String patch) throws Exception;
	
	/**
	 * patchApply and patchRevert take the same three strings in the same order. Keep them aligned
	 * when changing either signature.
	 */
	ConnectionResult patchApply(String replace, String patchName, String password) throws Exception;
	
	ConnectionResult patchRevert(String replace, String patchName, String password) throws Exception;

	ConnectionResult saveMismatchBuildNumber(String build);
	
	ConnectionResult fetchPatchVersion();

	ConnectionResult saveCEIPConfig(Boolean isJoinCEIP);
	
	ConnectionResult queryCEIPConfig(Boolean isJoinCEIP);

	ConnectionResult removeCeilometer(final String mo);

	ConnectionResult listHorizonDeployment(String mo);

	ConnectionResult addHorizonDeployment(String mo, String url, String password);

	ConnectionResult delHorizonDeployment(String mo, String url);
    
    ConnectionResult certValidation(CertSpec input);

    ConnectionResult fetchChangeLogInsightServerInfoTask();
    
    ConnectionResult checkipstatus(String ipaddress);
	
	ConnectionResult checkComputeVcenterServerSSLCertificate(String serverip);
	
	ConnectionResult configureComputeVcenterServer(ComputeVcenterServer server);
	
	ConnectionResult queryDataCenters(String mo);

	ConnectionResult queryDataCentersByVcenterHosts(String mo);

	ConnectionResult queryDatastoresByVcenter(String mo);
	
	ConnectionResult queryDatastoresByVcenterAddresses(String mo);

	ConnectionResult queryDatastoresByVcenterAndCluster(String mo1,
			String selectedCluster);

	ConnectionResult queryNetworksByVcenter(String mo);
	
	ConnectionResult queryNetworksByVcenterAndCluster(String mo, String cluster);
	
	ConnectionResult querySwitchesByVcenterAndCluster(String mo, String cluster);

	ConnectionResult getDeploymentTemplate(String fname);
	
	ConnectionResult addLDAPInfo(String mo, LdapValidatorInfo model);
	
	ConnectionResult importLDAPInfoFromTemplateJson(String fileContent);
	
	ConnectionResult delLDAPInfo(String mo, String ldapdomain);
	
	ConnectionResult getLDAPInfo(String mo);
	
	ConnectionResult updateIdentSource(String mo);
	
	ConnectionResult updateIdentityDatabase(String serverip, String username, String password);
	
	ConnectionResult updateLDAPInfo(String mo, String old, LdapValidatorInfo model);
	
	ConnectionResult fetchOMSConfiguration();

	ConnectionResult fetchVIOLicense();
	
	ConnectionResult queryVCAvailabilityZoneList(String mo);
	
	ConnectionResult userDataSave(String username, String password, String mo);
	
	ConnectionResult userDataGet(String ldapNameMd5);

	/**
	 * The provider methods share one signature: a ParmSpec in and a ConnectionResult out, with no
	 * checked exceptions.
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
