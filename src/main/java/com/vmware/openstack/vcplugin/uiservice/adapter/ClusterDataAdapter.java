/*
 * Answers vSphere Web Client data queries for the vmware_openstack:Cluster type by turning cluster
 * records fetched through ClusterRestClient into Cluster model objects and then into result items.
 * getData runs each QuerySpec in turn. Each query is validated, its requested property names are
 * collected, and its constraint tree is walked to build result items, which are finally cut to the
 * requested page. Every lookup calls getAll again and rebuilds the uid-to-Cluster map, so no
 * cluster state is cached between or within queries. The only shared state is the static URI
 * resolver, which the constructor registers for the "cr" scheme, and the injected REST client,
 * which must be set before any query runs.
 */
package com.vmware.openstack.vcplugin.uiservice.adapter;

import com.vmware.openstack.apitypes.ClusterRead;
import com.vmware.openstack.apitypes.NodeRead;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.ClusterMutationProvider;
import com.vmware.openstack.vcplugin.uiservice.model.Cluster;
import com.vmware.openstack.vcplugin.uiservice.model.ModelObject;
import com.vmware.openstack.vcplugin.uiservice.model.NodeReadInfo;
import com.vmware.openstack.vcplugin.uiservice.rest.ClusterRestClient;
import com.vmware.openstack.vcplugin.uiservice.util.OpenstackUtil;
import com.vmware.vise.data.Constraint;
import com.vmware.vise.data.PropertySpec;
import com.vmware.vise.data.ResourceSpec;
import com.vmware.vise.data.query.CompositeConstraint;
import com.vmware.vise.data.query.DataProviderAdapter;
import com.vmware.vise.data.query.ObjectIdentityConstraint;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.QuerySpec;
import com.vmware.vise.data.query.RelationalConstraint;
import com.vmware.vise.data.query.RequestSpec;
import com.vmware.vise.data.query.Response;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;
import com.vmware.vise.data.query.ResultSpec;
import com.vmware.vise.data.query.type;
import com.vmware.vise.data.uri.ResourceTypeResolverRegistry;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

@type("vmware_openstack:Cluster")
public class ClusterDataAdapter implements DataProviderAdapter {
	/**
	 * Static helpers shared by all instances. UNSUPPORTED_PROPERTY_FLAG is compared by identity in
	 * createResultItem. It lets a property whose value is null still be returned, while a property
	 * name the adapter does not know is left out.
	 */
	private static final Log _logger = LogFactory.getLog(ClusterDataAdapter.class);

	private static final String CLUSTER_TYPE = "vmware_openstack:Cluster";
	/**
	 * Used together with the cluster name to build each Cluster id, so every cluster's uid depends
	 * only on its name.
	 */
	private static final String SERVER_ID = "openstack";

	private static final ModelObjectUriResolver _uriResolver = new ModelObjectUriResolver();

	private static final Object UNSUPPORTED_PROPERTY_FLAG = new Object();

	private static final String CLUSTER_NAME = "name";
	private static final String CLUSTER_STATUS = "status";
	private static final String CLUSTER_INSTANCE_NUM = "instanceNum";
	private static final String CLUSTER_NODEGROUPS = "nodeGroups";
	private static final String CLUSTER_RESOURCE_POOLS = "resourcePools";
	private static final String CLUSTER_ATTRIBUTES = "attributes";
	private static final String CLUSTER_ICON = "primaryIconId";
	private static final String CLUSTER_VERSION = "version";
	private static final String CLUSTER_ENABLEUPGRADE = "enableUpgrade";
	private static final String CLUSTER_DEPLOYMENT_TYPE = "deploymentType";
	
	private ClusterRestClient _clusterRestClient;

	public ClusterRestClient getClusterRestClient() {
		return _clusterRestClient;
	}

	public void setClusterRestClient(ClusterRestClient value) {
		_logger.debug("Set the ClusterRestClient");
		_clusterRestClient = value;
	}

	/**
	 * If the resolver cannot be registered because of an UnsupportedOperationException, the error
	 * is only logged and the adapter is still constructed.
	 */
	public ClusterDataAdapter(ResourceTypeResolverRegistry typeResolverRegistry) {
		if (typeResolverRegistry == null) {
			_logger.error("ClusterDataAdapter constructor arguments must be non-null.");
			throw new IllegalArgumentException("ClusterDataAdapter constructor arguments must be non-null.");
		}
		try {
			typeResolverRegistry.registerSchemeResolver("cr", _uriResolver);
		} catch (UnsupportedOperationException ex) {
			_logger.error("UnsupportedOperationException when registe the ClusterDataAdapter");
		}
	}

	public Response getData(RequestSpec request) throws Exception {
		_logger.debug("Start to do getData...");
		if (request == null) {
			_logger.debug("request must be non-null");
			throw new IllegalArgumentException("request must be non-null.");
		}

		// Results are added in the same order as querySpecs, so the response's result sets line up
		// one-to-one with the request's queries.
		QuerySpec[] querySpecs = request.querySpec;
		List<ResultSet> results = new ArrayList<ResultSet>(querySpecs.length);

		try {
			for (QuerySpec qs : querySpecs) {
				results.add(processQuery(qs));
			}
		} catch (Exception e) {
			_logger.error("Get data by ClusterDataAdapter error: " + e.getMessage());
			// Any failure in any query aborts the whole request, and the partial results are
			// discarded rather than returned.
			throw OpenstackUtil.getOpenstackServiceException(e);
		}
		Response response = new Response();
		response.resultSet = results.toArray(new ResultSet[] {});
		return response;
	}

	private ResultSet processQuery(QuerySpec qs) throws Exception {
		ResultSet rs = new ResultSet();

		if (!validateQuerySpec(qs)) {
			// An invalid query is reported inside its own ResultSet instead of being thrown, so
			// the other queries in the same request still run.
			rs.error = new IllegalArgumentException("ClusterDataAdapter.invalidQuerySpec");
			return rs;
		}

		String[] requestedProperties = convertPropertySpec(qs.resourceSpec.propertySpecs);

		List<ResultItem> items = processConstraint(qs.resourceSpec.constraint, requestedProperties);
		// The total is counted before paging, so it reports all matches even when
		// adjustResultItems returns fewer.
		rs.totalMatchedObjectCount = items != null ? items.size() : 0;
		_logger.info("rs.totalMatchedObjectCount =" + rs.totalMatchedObjectCount);

		rs.items = adjustResultItems(items, qs.resultSpec);
		rs.queryName = qs.name;
		_logger.info("rs.queryName =" + rs.queryName);
		return rs;
	}

	private ResultItem[] adjustResultItems(List<ResultItem> items, ResultSpec resultSpec) {
		// A null maxResultCount, or a value of -1, means no limit. Example: with 10 items and max
		// 20, the length stays 10.
		int maxResultCount = resultSpec.maxResultCount != null ? resultSpec.maxResultCount.intValue() : -1;
		int returnedItemsLength = maxResultCount != -1 && maxResultCount <= items.size() ? maxResultCount
				: items.size();

		int offset = resultSpec.offset != null ? resultSpec.offset.intValue() : 0;
		// offset 1 equals the first item with index 0
		int startIndex = Math.min(offset <= 1 ? 0 : (offset - 1), items.size());
		int endIndex = Math.min(startIndex + returnedItemsLength, items.size());
		// A window past the end is cut there. Example: 10 items, max 5, offset 8 gives items
		// at index 7 to 9.
		List<ResultItem> adjustedList = items.subList(startIndex, endIndex);

		return adjustedList.toArray(new ResultItem[adjustedList.size()]);

	}

	private String[] convertPropertySpec(PropertySpec[] pSpecs) {
		// A set drops duplicate names across property specs but does not keep their order. A null
		// spec array yields an empty array, so no properties are returned.
		Set<String> properties = new HashSet<String>();
		if (pSpecs != null) {
			for (PropertySpec pSpec : pSpecs) {
				for (String property : pSpec.propertyNames) {
					properties.add(property);
				}
			}
		}
		return properties.toArray(new String[] {});
	}

	private List<ResultItem> processConstraint(Constraint constraint, String[] requestedProperties) throws Exception {
		List<ResultItem> items = null;
		if (constraint instanceof ObjectIdentityConstraint) {
			ObjectIdentityConstraint oic = (ObjectIdentityConstraint) constraint;
			items = processObjectIdentityConstraint(oic, requestedProperties);
		} else if (constraint instanceof CompositeConstraint) {
			CompositeConstraint cc = (CompositeConstraint) constraint;
			items = processCompositeConstraint(cc, requestedProperties);
		} else if (constraint instanceof RelationalConstraint) {
		} else if (constraint.getClass().getSimpleName().equals(Constraint.class.getSimpleName())) {
			items = processSimpleConstraint(constraint, requestedProperties);
		}
		
		if (items == null) {
			items = new ArrayList<ResultItem>();
		}
		return items;
	}

	private List<ResultItem> processCompositeConstraint(CompositeConstraint cc, String[] requestedProperties)
			throws Exception {
		List<ResultItem> items = new ArrayList<ResultItem>();
		// Results of the nested constraints are concatenated without regard to how they are
		// combined and without removing duplicates, so the same cluster can appear more than once.
		for (Constraint constraint : cc.nestedConstraints) {
			items.addAll(processConstraint(constraint, requestedProperties));
		}

		return items;
	}

	private List<ResultItem> processSimpleConstraint(Constraint constraint, String[] requestedProperties)
			throws Exception {
		List<ResultItem> items = new ArrayList<ResultItem>();
		// Every cluster is fetched, and then createResultItem fetches the full list again for each
		// match. The cost therefore grows with the number of clusters times the number of matches.
		Map<String, ModelObject> clusters = wrapCluster(Arrays.asList(_clusterRestClient.getAll(false)));

		for (Map.Entry<String, ModelObject> entry : clusters.entrySet()) {
			URI objectUri = entry.getValue().getUtil().getUri(_uriResolver);

			if (objectUri == null) {
				continue;
			}
			String resourceType = _uriResolver.getResourceType(objectUri);

			// Every wrapped Cluster should resolve to the adapter's type, so this check normally
			// keeps all clusters whose URI resolves.
			if (!resourceType.equals(constraint.targetType)) {
				continue;
			}

			ResultItem ri = createResultItem(entry.getValue().getUtil().getUri(_uriResolver), requestedProperties);

			if (ri != null) {
				items.add(ri);
			}
		}
		return items;
	}

	private List<ResultItem> processObjectIdentityConstraint(ObjectIdentityConstraint constraint,
			String[] requestedProperties) throws Exception {

		List<ResultItem> items = new ArrayList<ResultItem>();
		// The cast cannot fail here, because validateSourceObject already required the target to
		// be a URI that the resolver accepts.
		URI objectUri = (URI) constraint.target;
		ResultItem ri = createResultItem(objectUri, requestedProperties);

		if (ri != null) {
			items.add(ri);
		}
		return items;
	}

	private boolean validateQuerySpec(QuerySpec qs) {

		if (qs == null) {
			return false;
		}

		ResourceSpec resourceSpec = qs.resourceSpec;
		if (resourceSpec == null) {
			return false;
		}

		return validateConstraint(resourceSpec.constraint);
	}

	private boolean validateConstraint(Constraint constraint) {
		if (constraint == null) {
			return false;
		}

		if (constraint instanceof ObjectIdentityConstraint) {

			return validateSourceObject(((ObjectIdentityConstraint) constraint).target);

		} else if (constraint instanceof CompositeConstraint) {

			CompositeConstraint cc = (CompositeConstraint) constraint;
			for (Constraint c : cc.nestedConstraints) {
				if (!validateConstraint(c)) {
					return false;
				}
			}
			return true;

		} else if (constraint instanceof RelationalConstraint) {

			return false;

		} else if (Constraint.class.equals(constraint.getClass())) {

			// A plain Constraint is accepted only for the cluster type, so a query for every
			// object of another type fails validation.
			return CLUSTER_TYPE.equals(constraint.targetType);

		}
		return false;
	}

	private boolean validateSourceObject(Object o) {

		return o != null && _uriResolver.isValid(toURI(o));

	}

	private URI toURI(Object target) {

		if (!(target instanceof URI)) {
			return null;
		}
		return (URI) target;

	}

	private ResultItem createResultItem(URI objectUri, String[] requestedProperties) throws Exception {

		/*
		 * get an appropriate object corresponding to the requested ID
		 */
		Map<String, ModelObject> clusters = wrapCluster(Arrays.asList(_clusterRestClient.getAll(false)));

		// The map is keyed by the uid taken from each cluster's URI. A URI for a cluster that no
		// longer exists returns null and produces no item.
		ModelObject object = clusters.get(_uriResolver.getUid(objectUri));

		if (object == null) {
			return null;
		}

		/*
		 * get property values for the requested properties
		 */
		try {
			ResultItem ri = new ResultItem();
			ri.resourceObject = objectUri;
			ArrayList<PropertyValue> propValArr = new ArrayList<PropertyValue>(requestedProperties.length);

			for (int i = 0; i < requestedProperties.length; i++) {
				String requestedProperty = requestedProperties[i];
				Object value = getProperty((Cluster) object, requestedProperty);

				/*
				 * add to result only the properties for which we have value
				 */
				if (value != UNSUPPORTED_PROPERTY_FLAG) {
					PropertyValue pv = new PropertyValue();
					pv.resourceObject = objectUri;
					pv.propertyName = requestedProperty;
					pv.value = value;
					propValArr.add(pv);
				}
			}

			ri.properties = propValArr.toArray(new PropertyValue[] {});

			return ri;
		} catch (Exception ex) {
			return null;
		}
	}

	private Map<String, ModelObject> wrapCluster(List<ClusterRead> clusterReadList) {
		Map<String, ModelObject> items = Collections.synchronizedMap(new HashMap<String, ModelObject>(clusterReadList
				.size()));
		for (ClusterRead item : clusterReadList) {
			Cluster cluster = new Cluster(_uriResolver.createId(SERVER_ID, item.getName()));
			cluster.setName(item.getName());
			// getStatus() must be non-null, because its enum name is what becomes the Cluster
			// status string.
			cluster.setStatus(item.getStatus().name());
			cluster.setInstanceNum(item.getInstanceNum());
			cluster.setNodeGroups(item.getNodeGroups());
			cluster.setResourcePools(item.getResourcePools());
			cluster.setVersion(item.getVersion());
			if(item.getAttributes() != null){
				if(item.getAttributes().containsKey("plan") && item.getAttributes().get("plan") != null){
				    ObjectMapper objectMapper = new ObjectMapper();
				    try {
						// The plan attribute holds NodeRead JSON. It is rewritten in place in the
						// fetched record's own attribute map as NodeReadInfo JSON. If parsing
						// fails, the stack trace is printed and the original string is kept.
						NodeRead[] list = objectMapper.readValue(item.getAttributes().get("plan"), NodeRead[].class);
						if(list != null){
							List<NodeReadInfo> rlist = ClusterMutationProvider.transforNodeReadToNodeReadInfo(list);
							item.getAttributes().put("plan", objectMapper.writeValueAsString(rlist));
						}
					} catch (JsonGenerationException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The deployment type is set only when the key is present. Clusters without an
				// attribute map default to LARGE with an empty attribute map.
				if(item.getAttributes().containsKey("deployment_type")){
					cluster.setDeploymentType(item.getAttributes().get("deployment_type"));
				}
				cluster.setAttributes(item.getAttributes());
			} else {
				cluster.setDeploymentType("LARGE");
				cluster.setAttributes(new HashMap<String, String>());
			}
			// Upgrade is offered only when the comparison of the management server's patch build
			// and version against this cluster's build, version and deployment type is positive.
			if(OpenstackUtil.compareVersionAndBulid(OpenstackUtil.getManagementServerPatchBuildNumber(),  item.getBuildNumber(),OpenstackUtil.getManagementServerPatchVersion(),item.getVersion(),cluster.getDeploymentType()) > 0){
				cluster.setEnableUpgrade("yes");
			} else cluster.setEnableUpgrade("no");
			cluster.setBuildNumber(item.getBuildNumber());
			URI objectUri = cluster.getUtil().getUri(_uriResolver);
			String uid = _uriResolver.getUid(objectUri);
			// A later cluster whose name gives the same uid replaces the earlier one in the map.
			items.put(uid, cluster);
		}
		return items;
	}

	private Object getProperty(Cluster cluster, String propertyName) {
		assert (cluster != null);

		/*
		 * Return requested property value
		 */
		if (CLUSTER_NAME.equals(propertyName)) {
			return cluster.getName();
		} else if (CLUSTER_STATUS.equals(propertyName)) {
			return cluster.getStatus();
		} else if (CLUSTER_INSTANCE_NUM.equals(propertyName)) {
			return cluster.getInstanceNum();
		} else if (CLUSTER_NODEGROUPS.equals(propertyName)) {
			return cluster.getNodeGroups();
		} else if (CLUSTER_RESOURCE_POOLS.equals(propertyName)) {
			return cluster.getResourcePools();
		} else if (CLUSTER_ICON.equals(propertyName)) {
			// The icon id is the same fixed string for every cluster and is not read from the
			// cluster.
			return "com_acme_openstackui:clustersicon";
		} else if (CLUSTER_VERSION.equals(propertyName)) {
			return cluster.getVersion();
		} else if (CLUSTER_ATTRIBUTES.equals(propertyName)) {
			return cluster.getAttributes();
		} else if (CLUSTER_DEPLOYMENT_TYPE.equals(propertyName)) {
			return cluster.getDeploymentType();
		} else if (CLUSTER_ENABLEUPGRADE.equals(propertyName)) {
			// This value is computed again from the current management server patch build and
			// version, rather than read from the enableUpgrade field set in wrapCluster.
			if (OpenstackUtil.compareVersionAndBulid(OpenstackUtil.getManagementServerPatchBuildNumber(), 
					cluster.getBuildNumber(),OpenstackUtil.getManagementServerPatchVersion(), cluster.getVersion(),cluster.getDeploymentType()) > 0) {
				return "yes";
			} else {
				return "no";
			}
		} else {
			return UNSUPPORTED_PROPERTY_FLAG;
		}
	}

}
