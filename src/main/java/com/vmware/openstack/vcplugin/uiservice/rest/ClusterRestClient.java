/*
 * Maps each UI-service operation on OpenStack clusters, vCenter servers, certificates, patches,
 * LDAP identity sources, syslog and CEIP settings to a relative REST path and an HTTP verb, then
 * hands both to the shared RestClient, which performs the call. The only state is that RestClient
 * reference, which must be set through setRestClient before the other methods run, because they
 * call through it. Most methods pass straight through. A few also process the reply: they turn
 * task URLs into task IDs, certificate text into CertificateRead, a title-to-endpoint map into
 * HyperItem entries, or a template into pretty-printed JSON. Paths are built by plain string
 * concatenation, so values reach the URL as given unless ServiceUrlUtil.encode is called.
 */
package com.vmware.openstack.vcplugin.uiservice.rest;

import com.vmware.openstack.apitypes.CertificateRead;
import com.vmware.openstack.apitypes.ClusterCreate;
import com.vmware.openstack.apitypes.ClusterRead;
import com.vmware.openstack.apitypes.NetworkAdd;
import com.vmware.openstack.apitypes.NodeGroupRead;
import com.vmware.openstack.apitypes.NodeRead;
import com.vmware.openstack.apitypes.ResourceScale;
import com.vmware.openstack.apitypes.TaskRead;
import com.vmware.openstack.apitypes.VcInfo;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.HyperItem;
import com.vmware.openstack.vcplugin.uiservice.exception.OpenstackServiceException;
import com.vmware.openstack.vcplugin.uiservice.model.AboutInfo;
import com.vmware.openstack.vcplugin.uiservice.model.ComputeVcenterServer;
import com.vmware.openstack.vcplugin.uiservice.model.LdapValidatorInfo;
import com.vmware.openstack.vcplugin.uiservice.model.LicenseStatusRead;
import com.vmware.openstack.vcplugin.uiservice.model.PatchData;
import com.vmware.openstack.vcplugin.uiservice.model.SysLogServer;
import com.vmware.openstack.vcplugin.uiservice.model.VcDatacenterRead;
import com.vmware.openstack.vcplugin.uiservice.model.VcDatastoreRead;
import com.vmware.openstack.vcplugin.uiservice.model.VcenterServerRead;
import com.vmware.openstack.vcplugin.uiservice.util.OpenstackUtil;
import com.vmware.openstack.vcplugin.uiservice.util.ServiceUrlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class ClusterRestClient {

   /**
    * Injected transport that every request method delegates to; it stays null until setRestClient
    * is called, and any request made before then throws NullPointerException.
    */
   private RestClient _restClient;

   public RestClient getRestClient() {
      return _restClient;
   }

   public void setRestClient(RestClient value) {
      _restClient = value;
   }

   /**
    * Submits a new cluster spec with a POST to the collection path "clusters"; no response body is
    * returned to the caller.
    */
   public void create(ClusterCreate clusterCreate) throws Exception {
      String path = "clusters";
      HttpMethod httpverb = HttpMethod.POST;
      _restClient.createObjectWithVoid(clusterCreate, path, httpverb);
   }

   /**
    * Sends an untyped deployment spec for server-side validation with a POST; Void.class is the
    * type passed to RestClient, and whatever RestClient returns is handed back unchanged.
    */
   public Object validateDeploymentSpec(Object spec) throws Exception {
		String path = "validators/deployment";
		HttpMethod httpverb = HttpMethod.POST;
		return _restClient.validateRetryDeploymentSpec(Void.class, path, spec, httpverb);
	}

   /**
    * The edit path takes the cluster name from the spec itself, so a spec named "c1" is PUT to
    * clusters/c1/edit.
    */
   public void editClusterDeploymentProcess(ClusterCreate clusterCreate) throws Exception {
      String path = "clusters/" + clusterCreate.getName() + "/" + "edit";
      HttpMethod httpverb = HttpMethod.PUT;
      _restClient.createPutObject(clusterCreate, path, httpverb);
   }

   /**
    * Same endpoint and verb as create, but it accepts any body object instead of a ClusterCreate.
    */
   public void createObject(Object clusterCreate) throws Exception {
      String path = "clusters";
      HttpMethod httpverb = HttpMethod.POST;
      _restClient.createObjectWithVoid(clusterCreate, path, httpverb);
   }

   /**
    * Asks the server to plan node placement for a spec without creating it; the async flag is
    * forwarded so RestClient can choose how to wait.
    */
   public NodeRead[] getAllPlanProposedConfiguration(ClusterCreate clusterSpec, Boolean async) throws Exception {
      String path = "clusters/plan";
      HttpMethod httpverb = HttpMethod.PUT;
      return _restClient.getAllObjectsByPut(NodeRead[].class, path, httpverb, async, clusterSpec);
   }

   /**
    * Both addNovaClusters and addController PUT the list of node maps to the same scaleout path,
    * for example cluster/c1/nodegroup/compute/scaleout for cluster "c1" and group "compute".
    */
   public void addNovaClusters(List<Map<String, String>> item, String clusterName, String nodeGroup, Boolean async)
           throws Exception {
      String path = "cluster/" + clusterName + "/nodegroup/" + nodeGroup + "/" + "scaleout";
      HttpMethod httpverb = HttpMethod.PUT;
      _restClient.createPutObject(item, path, httpverb);
   }

   public void addController(List<Map<String, String>> item, String clusterName, String nodeGroup, Boolean async)
           throws Exception {
      String path = "cluster/" + clusterName + "/nodegroup/" + nodeGroup + "/" + "scaleout";
      HttpMethod httpverb = HttpMethod.PUT;
      _restClient.createPutObject(item, path, httpverb);
   }

   /**
    * Shares the cluster/{name}/config path with modifyPasswords and configCluster; the body shape
    * decides what the server changes.
    */
   public void addDatastoresForNovaGlance(Map<String, List<Map<String, Object>>> item, String clusterName, Boolean async) throws Exception {
      String path = "cluster/" + clusterName + "/" + "config";
      HttpMethod httpverb = HttpMethod.PUT;
      _restClient.createPutObject(item, path, httpverb);
   }

   public void modifyPasswords(Map item, String clusterName) throws Exception {
      String path = "cluster/" + clusterName + "/" + "config";
      HttpMethod httpverb = HttpMethod.PUT;
      _restClient.createPutObject(item, path, httpverb);
   }

   /**
    * Pushes a list of vCenter settings for the cluster to its vcconf path.
    */
   public void modifyVCAttr(List<VcInfo> item, String clusterName) throws Exception {
      String path = "cluster/" + clusterName + "/" + "vcconf";
      HttpMethod httpverb = HttpMethod.PUT;
      _restClient.createPutObject(item, path, httpverb);
   }

   /**
    * Removal is sent as a PUT with a map body rather than a DELETE, and the path uses the plural
    * "clusters" prefix.
    */
   public void deleteDatastoresForNova(Map<String, String> item, String clusterName) throws Exception {
      String path = "clusters/" + clusterName + "/novadatastore";
      _restClient.createPutObject(item, path, HttpMethod.PUT);
   }

   /**
    * Mirrors deleteDatastoresForNova for the Glance datastore path.
    */
   public void deleteDatastoresForGlance(Map<String, String> item, String clusterName) throws Exception {
      String path = "clusters/" + clusterName + "/glancedatastore";
      _restClient.createPutObject(item, path, HttpMethod.PUT);
   }

   /**
    * The instance name is not appended here; it is handed to deleteObject together with the node
    * path.
    */
   public void deleteNovaNode(String clusterName, String nodeGroup, String instanceName) throws Exception {
      String path = "cluster/" + clusterName + "/nodegroup/" + nodeGroup + "/node";
      _restClient.deleteObject(instanceName, path, HttpMethod.DELETE);
   }

   /**
    * Plans a resize of one node group to instanceNum instances and returns the proposed nodes
    * without applying them.
    */
   public NodeRead[] getAllPlanProposedNovaClusterVmConfiguration(int instanceNum, String clusterName, String nodeGroup, Boolean async)
           throws Exception {
      String path = "cluster/" + clusterName + "/nodegroup/" + nodeGroup + "/" + "plan";
      HttpMethod httpverb = HttpMethod.PUT;
      return _restClient.getAllObjectsByPutInstanceNum(NodeRead[].class, path, httpverb, async, instanceNum);
   }

   /**
    * Uses the same plan request as getAllPlanProposedConfiguration but reads the reply as a single
    * NodeGroupRead.
    */
   public NodeGroupRead getAllPlanProposedNodeGroupReadConfiguration(ClusterCreate clusterSpec, Boolean async) throws Exception {
      String path = "clusters/plan";
      HttpMethod httpverb = HttpMethod.PUT;
      return _restClient.getAllObjectsByPut(NodeGroupRead.class, path, httpverb, async, clusterSpec);
   }

   /**
    * Writes the full spec to the cluster's config path through update rather than createPutObject.
    */
   public void configCluster(ClusterCreate clusterCreate) throws Exception {
      String clusterName = clusterCreate.getName();
      String relativePath = "cluster/" + clusterName + "/" + "config";
      HttpMethod httpverb = HttpMethod.PUT;
      _restClient.update(clusterCreate, relativePath, httpverb);
   }

   /**
    * The name is URL-encoded and passed to getObject separately from the base path "cluster", so
    * RestClient places it in the URL.
    */
   public ClusterRead get(String clusterName, Boolean async) throws Exception {
      String relativePath = "cluster";
      HttpMethod httpverb = HttpMethod.GET;
      clusterName = ServiceUrlUtil.encode(clusterName);
      return _restClient.getObject(clusterName, ClusterRead.class, relativePath, httpverb, async);
   }

   /**
    * Fetches the stored creation spec synchronously, because async is fixed to false.
    */
   public ClusterCreate getSpec(String clusterName) throws Exception {
      String relativePath = "cluster/" + clusterName + "/" + "spec";
      HttpMethod httpverb = HttpMethod.GET;
      clusterName = ServiceUrlUtil.encode(clusterName);
      return _restClient.getObjectByPath(ClusterCreate.class, relativePath, httpverb, false);
   }

   /**
    * Lists every cluster from the "clusters" collection.
    */
   public ClusterRead[] getAll(Boolean async) throws RestException, OpenstackServiceException {
      String path = "clusters";
      HttpMethod httpverb = HttpMethod.GET;
      return _restClient.getAllObjects(ClusterRead[].class, path, httpverb, async);
   }

   /**
    * taskId is what goes to RestClient.actionOps together with the base path "cluster" and the
    * action map.
    */
   public void actionOps(String taskId, String clusterName, Map<String, String> item) throws Exception {
      String path = "cluster";
      HttpMethod httpverb = HttpMethod.PUT;
      _restClient.actionOps(taskId, path, httpverb, item);
   }

   /**
    * Passes the cluster name as both taskId and clusterName, so the cluster name becomes the
    * identifier sent with the action.
    */
   public void actionOps(String clusterName, Map<String, String> item) throws Exception {
      actionOps(clusterName, clusterName, item);
   }

   /**
    * The request body is just the integer instanceNum, sent with a PUT to the group's instancenum
    * path.
    */
   public void resize(String clusterName, String nodeGroup, int instanceNum) throws Exception {
      String path = "cluster/" + clusterName + "/" + "nodegroup" + "/" + nodeGroup + "/instancenum";
      HttpMethod httpverb = HttpMethod.PUT;
      _restClient.update(instanceNum, path, httpverb);
   }

   /**
    * The path comes from the ResourceScale fields; cluster "c1" with group "compute" gives
    * cluster/c1/nodegroup/compute/scale.
    */
   public void scale(ResourceScale resourceScale) throws Exception {
      String path = "cluster/" + resourceScale.getClusterName() + "/" + "nodegroup" + "/" + resourceScale.getNodeGroupName() + "/" + "scale";
      HttpMethod httpverb = HttpMethod.PUT;
      _restClient.update(resourceScale, path, httpverb);
   }

   /**
    * Triggers Ceilometer setup with a POST that carries a null body.
    */
   public void configCeilometer(String clusterName) throws Exception {
      String path = "clusters/" + clusterName + "/" + "ceilometer";
      _restClient.postObjectVoid(path, null);
   }

   /**
    * Deletes a whole cluster by passing its name, unencoded, to deleteObject with the base path
    * "cluster".
    */
   public void delete(String clusterName) throws Exception {
      String path = "cluster";
      HttpMethod httpverb = HttpMethod.DELETE;
      _restClient.deleteObject(clusterName, path, httpverb);
   }

	/**
	 * Reads the current syslog server settings from "conf"; item is passed through to RestClient
	 * unchanged.
	 */
	public SysLogServer getLogInsightServerInfo(Object item) throws Exception {
		String path = "conf";
		HttpMethod httpverb = HttpMethod.GET;
		return _restClient.getLogInsightServerInfo(SysLogServer.class,path, item, httpverb);
	}
	/**
	 * Fetches a cluster's saved profile as a ClusterCreate from clusters/{name}/profile.
	 */
	public ClusterCreate fetchClusterCreateProfile(Object item,String clusterName) throws Exception {
		String path = "clusters/"+clusterName+"/"+"profile";
		HttpMethod httpverb = HttpMethod.GET;
		return _restClient.fetchClusterCreateProfile(ClusterCreate.class,path, item, httpverb);
	}

	/**
	 * POSTs to "bundles" and returns the server's reply as a string, which callers use as the log
	 * bundle link.
	 */
	public String fetchServerLogFileLink(Object item) throws Exception {
		String path = "bundles";
		HttpMethod httpverb = HttpMethod.POST;
		return _restClient.fetchServerLogFileLink(String.class,path, item, httpverb);
	}
	/**
	 * The vCenter address goes in the query string, while the user and password go in a map body;
	 * the server's verdict is returned as a Boolean.
	 */
	public Boolean  validateVcIP(String vc,String vcUser,String vcPassword) throws Exception{
		String path = "verifyvccredential?vcenter_ip="+vc;
		HttpMethod httpverb = HttpMethod.POST;
		Map<String,String> params=new HashMap<String,String>();
		params.put("vcenter_user", vcUser);
		params.put("vcenter_password", vcPassword);
		return _restClient.validateVcIP(Boolean.class, path, httpverb, params);
	}

	/**
	 * The port string is converted with new Integer, so the map holds an Integer such as 443 for
	 * "443"; a non-numeric or null port throws NumberFormatException before any request is sent.
	 */
	public void validateComputeVcenterServerIp(String vc, String vcUser, String vcPassword, String port)
			throws  RestException, OpenstackServiceException {
		String path = "authvc";
		HttpMethod httpverb = HttpMethod.POST;
		Map<String,Object> params=new HashMap<String,Object>();
		params.put("hostname", vc);
		params.put("username", vcUser);
		params.put("password", vcPassword);
		params.put("port", new Integer(port).intValue());
		_restClient.validateComputeVcenterServerIp(Void.class, path, httpverb, params);
		return;
	}

	/**
	 * All four settings go into the query string as given. The reply is a task URL, which
	 * OpenstackUtil turns into a task ID that getTaskByID can poll.
	 */
	public String modifyLogInsightServerInfo(Object item,String ip,String port,String protocol,String msgtag) throws Exception {
		String path = "conf?syslogserver="+ip+"&syslogserverport="+port+"&syslogserverprotocol="+protocol+"&syslogservertag="+msgtag;
		HttpMethod httpverb = HttpMethod.PUT;
		String taskUrl= _restClient.modifyLogInsightServerInfo(path, item, httpverb);
		return OpenstackUtil.getTaskIdFromTaskUrl(taskUrl);
	}

	/**
	 * Checks whether the syslog address and port are usable before they are saved, and returns the
	 * server's text reply.
	 */
	public String validatingSyslogServerAddressAndPort(String syslogserverip,
					String syslogserverport) throws RestException,
					OpenstackServiceException {
		String path = "validateSyslogServerConfig?syslogserver=" + syslogserverip+ "&syslogserverport=" + syslogserverport;
		HttpMethod httpverb = HttpMethod.POST;
		return _restClient.validatingSyslogServerAddressAndPort(String.class, path,httpverb);
}

	/**
	 * Reuses RestClient.fetchServerLogFileLink only as a generic string GET against "vcip".
	 */
	public String fetchVcServerIp(Object item) throws Exception {
		String path = "vcip";
		HttpMethod httpverb = HttpMethod.GET;
		return _restClient.fetchServerLogFileLink(String.class,path, item, httpverb);
	}

	/**
	 * Copies the host, user and password from the ComputeVcenterServer into a map and POSTs it to
	 * "vcinfo" to read the server's AboutInfo.
	 */
	public AboutInfo fetchVcServerInfo(ComputeVcenterServer vcserver) throws Exception {
		String path = "vcinfo";
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("hostname", vcserver.getHostname());
        params.put("username", vcserver.getUsername());
        params.put("password", vcserver.getPassword());
		HttpMethod httpverb = HttpMethod.POST;
		return _restClient.fetchVcServerInfo(AboutInfo.class,path, params, httpverb);
	}


	public CertificateRead getCertificate(String serverIP)throws  RestException, OpenstackServiceException {
		String path = "nsx-certificate?host="+serverIP;
		if(serverIP.toLowerCase().startsWith("ldap://")){
			path = "ldap-certificate?serverURL="+serverIP+"&useStartTLS=true";
		}else if (serverIP.toLowerCase().startsWith("ldaps://")){
			path = "ldap-certificate?serverURL="+serverIP+"&useStartTLS=false";
		}
		HttpMethod httpverb = HttpMethod.GET;
		return _restClient.getCertificate(CertificateRead.class, path, httpverb);

	}

	/**
	 * Same LDAP routing as getCertificate but with no NSX fallback, and the reply is read as an
	 * array of certificates.
	 */
	public CertificateRead[] getLDAPCertificate(String serverIP)throws  RestException, OpenstackServiceException {
		String path = "";
		if(serverIP.toLowerCase().startsWith("ldap://")){
			path = "ldap-certificate?serverURL="+serverIP+"&useStartTLS=true";
		}else if (serverIP.toLowerCase().startsWith("ldaps://")){
			path = "ldap-certificate?serverURL="+serverIP+"&useStartTLS=false";
		}
		HttpMethod httpverb = HttpMethod.GET;
		return _restClient.getCertificate(CertificateRead[].class, path,httpverb);
	}

	/**
	 * Host and port are added only when neither is null or the literal text "null"; only the host
	 * is encoded. A null reply gives null, and otherwise the text is parsed into a
	 * CertificateRead.
	 */
	public CertificateRead getVcCertificate(String host, String port,HashMap<String, Object> params)throws  RestException, OpenstackServiceException{
		 String path = "vc-certificate";
		 if (host != null && !host.equals("null") && port != null && !port.equals("null")){
			 path = path+"?host=" + ServiceUrlUtil.encode(host) + "&port=" + port;
		 }

		 HttpMethod httpverb = HttpMethod.GET;
		 String result = _restClient.getVcCertificate(String.class, path, params, httpverb);
		 CertificateRead rtn = null;
		 if (result != null) {
			 rtn = OpenstackUtil.getCertObject(result);
		 }
		 return rtn;
	}

	/**
	 * POSTs the item to "checkvccert" through the same getVcCertificate call and returns the raw
	 * string reply.
	 */
	public String validateVcServerCertificate(Object item)throws  RestException, OpenstackServiceException{
		String path = "checkvccert";
		HttpMethod httpverb = HttpMethod.POST;
		return _restClient.getVcCertificate(String.class,path, item, httpverb);

	}
	/**
	 * Uploads the patch file with a POST to "uploadpatch" and returns RestClient's string result.
	 */
	public String uploadPatchFile(File patchFile) throws Exception{
		String path = "uploadpatch";
		HttpMethod httpverb = HttpMethod.POST;
		return _restClient.uploadPatchFile(path, patchFile, httpverb);
	}

	/**
	 * Lists the patches known to the server, with no query object.
	 */
	public PatchData[] queryPatchList(  ) throws Exception{
		String path = "querypatches";
		HttpMethod httpverb = HttpMethod.GET;
		return _restClient.queryPatchList(PatchData[].class, path, httpverb, null);
	}

	/**
	 * Like patchRevert, the reply is a task URL that is reduced to a task ID for polling with
	 * getTaskByID.
	 */
	public String patchApply(Object patch) throws Exception{
		String path = "applypatch";
		HttpMethod httpverb = HttpMethod.POST;
		String taskUrl= _restClient.patchApply(String.class, path, patch, httpverb);
		return OpenstackUtil.getTaskIdFromTaskUrl(taskUrl);
	}

	public String patchRevert(Object patch) throws Exception{
		String path = "revertpatch";
		HttpMethod httpverb = HttpMethod.POST;
		String taskUrl = _restClient.patchRevert(String.class, path, patch, httpverb);
		return OpenstackUtil.getTaskIdFromTaskUrl(taskUrl);
	}

	/**
	 * The task ID is appended to "task/" unencoded, and the current task state is read back.
	 */
	public TaskRead getTaskByID(String taskid) throws Exception{
		String path = "task/" + taskid;
		HttpMethod httpverb = HttpMethod.GET;
		return _restClient.getTaskByID(TaskRead.class,path,httpverb);
	}

	/**
	 * Sends an identity provider spec to "validators/idp" and returns the validation result.
	 */
	public LdapValidatorInfo validateLdap(Object item) throws RestException, OpenstackServiceException{
		String path = "validators/idp";
		HttpMethod httpverb = HttpMethod.POST;
		return _restClient.validateLdap(LdapValidatorInfo.class, path, item, httpverb);
	}

	/**
	 * The action name becomes the action query parameter, for example
	 * clusters/c1/services?action=stop, and param is sent as the body.
	 */
	public void nodeActionServicesOps(String name,String action,Object param) throws  RestException, OpenstackServiceException {
		String path = "clusters/" + name+ "/" + "services" + "?" + "action" + "=" + action;
		HttpMethod httpverb = HttpMethod.PUT;
		 _restClient.nodeActionServicesOps(name,path, param, httpverb);
		return ;
	}

	/**
	 * Builds the path and verb from the action. "reclaim" gives POST clusters/c1/reclaim,
	 * "provisionRetry" gives PUT clusters/c1/upgrade/retry, "configure" gives PUT
	 * clusters/c1/upgrade/configure, and any other name such as "start" gives POST
	 * clusters/c1/upgrade/start.
	 */
	public String upgradeByAction(String name,String action,Object param)throws  RestException, OpenstackServiceException{
		String path = "clusters/" + name;
		if(action.equals("reclaim")||action.equals("restore")){
			path += "/" + action;
		}else if(action.equals("provisionRetry")){
			path += "/upgrade/" + "retry";
		}else{
			path += "/upgrade/" + action;
		}
		HttpMethod httpverb = HttpMethod.POST;
		if(action.equals("configure")||action.equals("switch")||action.equals("provisionRetry")){
			httpverb = HttpMethod.PUT;
		}
		return _restClient.upgradeByAction(param, path, httpverb);
	}

	/**
	 * The flag value is sent only in the query string, for example datacollector?enabled=true,
	 * with no body.
	 */
	public void saveCEIPConfig(String val) throws Exception {
		String path = "datacollector"+"?"+"enabled"+"="+val;
		HttpMethod httpverb = HttpMethod.POST;
		_restClient.saveCEIPConfig(path, httpverb);
		return;
	}

	/**
	 * String.valueOf turns a null body into the text "null" instead of returning null.
	 */
	public String queryCEIPConfig() throws Exception {
		String path = "datacollector";
		HttpMethod httpverb = HttpMethod.GET;
		ResponseEntity<Object> result = _restClient.CEIPConfig(path,httpverb);
		return String.valueOf(result.getBody());
	}

	/**
	 * Asks the server to remove Ceilometer setup with a PUT that has no body.
	 */
	public void unconfigCeilometer(String name) throws  RestException, OpenstackServiceException {
		String path = "clusters/" + name + "/" + "unconfigceilometer";
		HttpMethod httpverb = HttpMethod.PUT;
		_restClient.createPutObject(null, path, httpverb);
		return ;
	}

	/**
	 * Reuses the CEIPConfig GET helper for the audit file path and returns the body as text.
	 */
	public String getAuditFile() throws Exception{
		String path = "phauditfile";
		HttpMethod httpverb = HttpMethod.GET;
		ResponseEntity<Object> result = _restClient.CEIPConfig(path,httpverb);
		return String.valueOf(result.getBody());
	}

	/**
	 * The server returns a map from title to endpoint, and each entry becomes one HyperItem. A
	 * null map gives an empty list, and the order follows HashMap iteration, so it is not
	 * guaranteed.
	 */
	public List<HyperItem> listHorizonDeployment(String clusterName) throws  RestException, OpenstackServiceException{
		String path = "clusters/"+clusterName+"/"+"horizon";
		HttpMethod httpverb = HttpMethod.GET;
		HashMap<String,String> retmap= (HashMap<String,String>)_restClient.getAllObjects(HashMap.class, path,httpverb ,false);
		List<HyperItem> items = new ArrayList<HyperItem>();
		if (retmap!=null){
			for(String title:retmap.keySet()){
				HyperItem hy = new HyperItem();
				hy.title = title;
				hy.endpoint = retmap.get(title);
				items.add(hy);
			}
		}
		return items;
	}
	/**
	 * Sends a one-entry map whose key is the title and whose value is the endpoint, the same shape
	 * listHorizonDeployment reads back.
	 */
	public void addHorizonDeployment(String clusterName,String title,String endpoint) throws  RestException, OpenstackServiceException{
		String path = "clusters/"+clusterName+"/"+"horizon";
		HttpMethod httpverb = HttpMethod.POST;
		Map<String,String> map = new HashMap<String,String>();
		map.put(title, endpoint);
		_restClient.createObjectWithVoid(map, path, httpverb);
		return ;
	}
	/**
	 * The title alone identifies the entry to delete under the cluster's horizon path.
	 */
	public void delHorizonDeployment(String clusterName,String title) throws  RestException, OpenstackServiceException{
		String path = "clusters/"+clusterName+"/"+"horizon";
		HttpMethod httpverb = HttpMethod.DELETE;
		_restClient.deleteObject(title, path,httpverb);
		return ;
	}
	/**
	 * Only the two DNS fields of a new NetworkAdd are set before it is PUT to the cluster's async
	 * network path.
	 */
	public void changeDNS(String dnspri,String dnssec,String clusterName)throws  RestException, OpenstackServiceException{
		String path = "network/"+clusterName+"/"+"async";
		HttpMethod httpverb = HttpMethod.PUT;
		NetworkAdd na = new NetworkAdd();
		na.setDns1(dnspri);
		na.setDns2(dnssec);
		_restClient.createPutObject(na, path, httpverb);
		return ;
	}
	public HashMap<String,String> checkipstatus(String publicips) throws  RestException, OpenstackServiceException{
		HashMap<String,String> retMap = new HashMap<String,String>();
		if (publicips.indexOf(",")>0){
			String path = "checkipstatus"+"?"+"startip="+publicips.split(",")[0]+"&"+"endip="+publicips.split(",")[1];
			HttpMethod httpverb = HttpMethod.POST;
			retMap = (HashMap<String,String>)_restClient.checkipstatus(HashMap.class, path, httpverb);
		}
		return retMap;
	}

	/**
	 * Like getVcCertificate, but the request targets the compute vCenter query path; a null reply
	 * gives null.
	 */
	public CertificateRead getComputeVcCertificate(HashMap<String, Object> params) throws RestException, OpenstackServiceException {
		String path = "query-compute-vc-certificate";
		HttpMethod httpverb = HttpMethod.GET;
		String result = _restClient.getVcCertificate(String.class, path, params, httpverb);
		CertificateRead rtn = null;
		if (result != null) {
			rtn = OpenstackUtil.getCertObject(result);
		}
		return rtn;
	}

	/**
	 * One POST to "vc" serves both adding and updating a compute vCenter server.
	 */
	public void addOrUpdateComputeVcServer(Object item)throws  RestException, OpenstackServiceException{
		 String path = "vc";
		 HttpMethod httpverb = HttpMethod.POST;
		 _restClient.addComputeVcServer(Void.class, path, item, httpverb);
		 return ;

	}

	/**
	 * Removes a compute vCenter by passing its hostname to deleteObject under "vc".
	 */
	public void removeComputeVcServer(String hostname) throws  RestException, OpenstackServiceException {
		 String path = "vc";
		 HttpMethod httpverb = HttpMethod.DELETE;
		 _restClient.deleteObject(hostname,path,httpverb);
		 return ;
	}

	/**
	 * Reads every registered compute vCenter server, synchronously.
	 */
	public VcenterServerRead[] queryComputeVCenterServerList() throws  RestException, OpenstackServiceException {
		String path = "vc";
		 HttpMethod httpverb = HttpMethod.GET;
		 return _restClient.getAllObjects(VcenterServerRead[].class, path, httpverb, false);
	}

	/**
	 * The reply is read as an untyped Map and cast to Map<String, String> without any check of its
	 * entries.
	 */
	public Map<String, String> queryVCAvailabilityZoneList(String clusterName) throws RestException, OpenstackServiceException {
		String path = "clusters/"+clusterName+"/"+"availabilityzones";
		 HttpMethod httpverb = HttpMethod.GET;
		 Map<String, String> items = (Map<String, String>)_restClient.getAllObjects(Map.class, path, httpverb, false);
		 return items;
	}

	public VcDatacenterRead[] queryDataCenters(String vcServerIP) throws  RestException, OpenstackServiceException {
        String path = "vc/" + vcServerIP + "/" + "datacenters";
        HttpMethod httpverb = HttpMethod.GET;
        return _restClient.queryObjectList(VcDatacenterRead[].class, path, null, httpverb);
	}

	/**
	 * Lists datastores for a whole vCenter; the per-cluster variant below adds a cluster segment
	 * to the path.
	 */
	public VcDatastoreRead[] queryDatastoresByVcenter(String vcServerIP) throws  RestException, OpenstackServiceException {
        String path = "vc/"+vcServerIP+"/"+"datastores";
        HttpMethod httpverb = HttpMethod.GET;
        return _restClient.queryObjectList(VcDatastoreRead[].class, path,null, httpverb);
	}

	public VcDatastoreRead[] queryDatastoresByVcenterAndCluster(String vcServerIP,String clusterName) throws  RestException, OpenstackServiceException {
        String path = "vc/"+vcServerIP+"/cluster/"+clusterName+"/"+"datastores";
        HttpMethod httpverb = HttpMethod.GET;
        return _restClient.queryObjectList(VcDatastoreRead[].class, path,null, httpverb);
	}

	/**
	 * Network entries are returned as plain Objects because no typed read model is used.
	 */
	public Object[] queryNetworksByVcenter(String vcServerIP) throws  RestException, OpenstackServiceException {
        String path = "vc/"+vcServerIP+"/"+"networks";
        HttpMethod httpverb = HttpMethod.GET;
        return _restClient.queryObjectList(Object[].class, path,null, httpverb);
	}

	public Object[] queryNetworksByVcenterAndCluster(String vcServerIP,String clusterName) throws  RestException, OpenstackServiceException {
        String path = "vc/"+vcServerIP+"/cluster/"+clusterName+"/"+"networks";
        HttpMethod httpverb = HttpMethod.GET;
        return _restClient.queryObjectList(Object[].class, path,null, httpverb);
	}
	/**
	 * Reads the distributed switches ("dvs") visible to one cluster of a vCenter.
	 */
	public Object[] querySwitchesByVcenterAndCluster(String vcServerIP,String clusterName) throws RestException, OpenstackServiceException {
        String path = "vc/"+vcServerIP+"/cluster/"+clusterName+"/"+"dvs";
        HttpMethod httpverb = HttpMethod.GET;
        return _restClient.queryObjectList(Object[].class, path,null, httpverb);
	}
	/**
	 * The template is read as a generic object, then serialized again with Jackson's default
	 * pretty printer, so the caller gets indented JSON text.
	 */
	public String getDeploymentTemp(String deployment_type) throws Exception{
		String path = "deploymenttemplate"+"?"+"deployment_type"+"="+deployment_type;
		HttpMethod httpverb = HttpMethod.GET;
		Object rtn = _restClient.getObjectByPath(Object.class, path, httpverb, false);
		ObjectMapper mapper = new ObjectMapper();
		ObjectWriter ow = mapper.writer().withDefaultPrettyPrinter();
		return ow.writeValueAsString(rtn);
	}

	/**
	 * Asks the server to apply the cluster's Keystone domain settings with a PUT that has no body.
	 */
	public void updateIdentSource(String name) throws RestException, OpenstackServiceException {
		String path = "clusters/"+name+"/"+"configkeystonedomains";
		 HttpMethod httpverb = HttpMethod.PUT;
		  _restClient.updateObject(null, path, httpverb);
		  return ;
	}

	/**
	 * The type segment selects which Keystone domain the map updates.
	 */
	public void updateIdentity(HashMap map, String name, String type)  throws RestException, OpenstackServiceException {

		String path = "clusters/"+name+"/"+"keystonedomains"+"/"+type;
		HttpMethod httpverb = HttpMethod.PUT;
		  _restClient.updateObject(map, path, httpverb);
		  return ;
	}

	/**
	 * Reads the cluster's Keystone domain entries as LdapValidatorInfo records.
	 */
	public LdapValidatorInfo[] getLDAPInfo(String name)  throws RestException, OpenstackServiceException {
		String path = "clusters/"+name+"/"+"keystonedomains";
		 HttpMethod httpverb = HttpMethod.GET;
		 return _restClient.getAllObjects(LdapValidatorInfo[].class, path, httpverb, false);
	}

	/**
	 * Adds a Keystone domain by POSTing the spec to the same keystonedomains path that getLDAPInfo
	 * reads.
	 */
	public void addLDAPInfo(String name,Object spec ) throws RestException, OpenstackServiceException {
		String path = "clusters/"+name+"/"+"keystonedomains";
		HttpMethod httpverb = HttpMethod.POST;
		_restClient.createObjectWithVoid(spec, path, httpverb);
		return ;
	}

	/**
	 * Enable and disable both POST the spec to config_tasks, and they differ only in the final
	 * segment.
	 */
	public void enableDesignateConfigure(String name,Object spec ) throws RestException, OpenstackServiceException {
		String path = "clusters/"+name+"/"+"config_tasks"+"/"+"enable_designate";
		HttpMethod httpverb = HttpMethod.POST;
		_restClient.createObjectWithVoid(spec, path, httpverb);
		return ;
	}

	public void disableDesignateConfigure(String name,Object spec ) throws RestException, OpenstackServiceException {
		String path = "clusters/"+name+"/"+"config_tasks"+"/"+"unconfig_designate";
		HttpMethod httpverb = HttpMethod.POST;
		_restClient.createObjectWithVoid(spec, path, httpverb);
		return ;
	}

	/**
	 * A type containing a comma switches to the keystone/domains path. "a,b" gives
	 * clusters/c1/keystone/domains/a,b, while "a" gives clusters/c1/keystonedomains/a.
	 */
	public Object delLDAPInfo(String name,String type) throws RestException, OpenstackServiceException {
		String path = "clusters/"+name+"/"+"keystonedomains"+"/"+type;
		if (type != null && type.contains(",")){
			path = "clusters/"+name+"/"+"keystone/domains"+"/"+type;
		}
		 HttpMethod httpverb = HttpMethod.DELETE;
		 return _restClient.deleteIdentity(Object.class,path, httpverb);
	}

	/**
	 * Returns the server's Boolean for whether NSX edge clusters may be shared with Nova.
	 */
	public Boolean allowSharedEdgeClusterWithNova()  throws OpenstackServiceException  , Exception{
		String path = "allowsharededgecluster";
		HttpMethod httpverb = HttpMethod.GET;
		return _restClient.allowSharedEdgeClusterWithNova(Boolean.class, path, httpverb,null);
	}

	/**
	 * Reuses the same Boolean GET helper, pointed at "multivc".
	 */
	public Boolean allowMultiVc()  throws OpenstackServiceException  , Exception{
		String path = "multivc";
		HttpMethod httpverb = HttpMethod.GET;
		return _restClient.allowSharedEdgeClusterWithNova(Boolean.class, path, httpverb,null);
	}

	/**
	 * The result is cast to LicenseStatusRead, so a reply of any other type throws
	 * ClassCastException.
	 */
	public LicenseStatusRead queryExpiredLicenseInfo()  throws OpenstackServiceException  , Exception{
	    String path = "license";
        HttpMethod httpverb = HttpMethod.GET;
        return (LicenseStatusRead) _restClient.queryExpiredLicenseInfo(LicenseStatusRead.class, path, null, httpverb);
	}

}
