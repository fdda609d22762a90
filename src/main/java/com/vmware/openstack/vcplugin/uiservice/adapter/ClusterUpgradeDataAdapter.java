/*
 * Serves vSphere client data queries for clusters of type vmware_openstack:ClusterUpgrade. It
 * builds its answers from the full cluster list returned by ClusterRestClient.getAll. getData runs
 * each QuerySpec through validation, constraint dispatch, property extraction and paging, and
 * returns one ResultSet per spec. Clusters are wrapped into ClusterUpgrade model objects keyed by
 * the uid of their URI. Each lookup fetches the list again rather than caching it. A static URI
 * resolver, shared by all instances and registered in the constructor, turns clusters into URIs
 * and URIs back into uids and resource types.
 */
package com.vmware.openstack.vcplugin.uiservice.adapter;

import com.vmware.openstack.apitypes.ClusterRead;
import com.vmware.openstack.apitypes.NodeRead;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.ClusterMutationProvider;
import com.vmware.openstack.vcplugin.uiservice.exception.OpenstackServiceException;
import com.vmware.openstack.vcplugin.uiservice.model.ClusterUpgrade;
import com.vmware.openstack.vcplugin.uiservice.model.ModelObject;
import com.vmware.openstack.vcplugin.uiservice.model.NodeReadInfo;
import com.vmware.openstack.vcplugin.uiservice.rest.ClusterRestClient;
import com.vmware.openstack.vcplugin.uiservice.rest.RestException;
import com.vmware.openstack.vcplugin.uiservice.util.OpenstackUtil;
import com.vmware.vise.data.Constraint;
import com.vmware.vise.data.PropertySpec;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Data provider bound to the ClusterUpgrade type; setClusterRestClient must be called before
 * getData, because every lookup goes through _clusterRestClient.
 */
@type("vmware_openstack:ClusterUpgrade")
public class ClusterUpgradeDataAdapter
        implements DataProviderAdapter {
    private static final Log _logger = LogFactory
            .getLog(ClusterUpgradeDataAdapter.class);
    /**
     * Must match a plain Constraint's targetType for validateConstraint to accept it.
     */
    private static final String CLUSTER_TYPE = "vmware_openstack:ClusterUpgrade";
    /**
     * Server part passed to createId with each cluster name, so cluster ids depend only on the
     * name.
     */
    private static final String SERVER_ID = "openstack";
    /**
     * Static, so every adapter instance and the registered scheme resolver use the same object.
     */
    private static final ModelObjectUriResolver _uriResolver = new ModelObjectUriResolver();
    /**
     * Sentinel compared by identity in createResultItem, so an unknown property name is told apart
     * from a known property whose value is null.
     */
    private static final Object UNSUPPORTED_PROPERTY_FLAG = new Object();

    private static final String CLUSTER_UPGRADE_NAME = "name";
    private static final String CLUSTER_UPGRADE_STATUS = "status";
    private static final String CLUSTER_UPGRADE_INSTANCE_NUM="instanceNum";
    private static final String CLUSTER_UPGRADE_NODEGROUPS = "nodeGroups";
    private static final String CLUSTER_UPGRADE_RESOURCE_POOLS = "resourcePools";
    private static final String CLUSTER_UPGRADE_ATTRIBUTES = "attributes";
    private static final String CLUSTER_UPGRADE_ICON = "primaryIconId";
    private static final String CLUSTER_UPGRADE_VERSION = "version";
    private static final String CLUSTER_UPGRADE_ENABLEUPGRADE = "enableUpgrade";
    private static final String CLUSTER_UPGRADE_DEPLOYMENT_TYPE= "deploymentType";

    /**
     * Null until the setter runs; queries made before then fail inside the lookup methods.
     */
    private ClusterRestClient _clusterRestClient = null;

  public ClusterRestClient getClusterRestClient(){
    return _clusterRestClient;
  }

  public void setClusterRestClient(ClusterRestClient value){
    _logger.debug("Set the ClusterRestClient");
    _clusterRestClient = value;
  }

    /**
     * Rejects a null registry, then registers the shared resolver for the "cr" scheme; if the
     * registry refuses with UnsupportedOperationException the error is only logged and the adapter
     * is still built.
     */
    public ClusterUpgradeDataAdapter(ResourceTypeResolverRegistry typeResolverRegistry){
        if(typeResolverRegistry == null){
            _logger.error("ClusterUpgradeDataAdapter constructor arguments must be non-null.");
            throw new IllegalArgumentException(
                    "ClusterUpgradeDataAdapter constructor arguments must be non-null.");
        }
        try{
            typeResolverRegistry.registerSchemeResolver("cr",
                    _uriResolver);
        } catch(UnsupportedOperationException e){
            _logger.error("UnsupportedOperationException when register the ClusterUpgradeDataAdapter");
        }
    }

    /**
     * Results keep the order of request.querySpec. An invalid spec yields a ResultSet carrying an
     * error, while an OpenstackServiceException from any spec aborts the whole request.
     */
    @Override
    public Response getData(RequestSpec request)
            throws IllegalArgumentException , OpenstackServiceException{
        _logger.debug("Start to do getData...");
       if (request == null){
            _logger.debug("request must be non-null");
            throw new IllegalArgumentException(
                    "request must be non-null.");
        }
        QuerySpec[] querySpecs = request.querySpec;
        List<ResultSet> results = new ArrayList<ResultSet>(querySpecs.length);
        try{
            for(QuerySpec qs : querySpecs){
                results.add(processQuery(qs));
            }
        } catch(OpenstackServiceException e){
            _logger.error("Get data by adapter error: " + e.getMessage());
            _logger.error("Exception",e);
            throw OpenstackUtil.getOpenstackServiceException(e);
        }
        Response response = new Response();
        response.resultSet = results.toArray(new ResultSet[0]);
        return response;
    }

    /**
     * An invalid spec is answered with an error in its ResultSet, without contacting the REST
     * service.
     */
    private ResultSet processQuery(QuerySpec qs) throws OpenstackServiceException {
        ResultSet rs = new ResultSet();
        if(!validateQuerySpec(qs)){
            rs.error = new IllegalArgumentException(
                    "ClusterUpgradeDataAdapter.invalidQuerySpec");
            return rs;
        }
        String[] requestedProperties = convertPropertySpec(qs.resourceSpec.propertySpecs);
        List<ResultItem> items = processConstraint(qs.resourceSpec.constraint, requestedProperties);
        // Counted before paging, so the total reflects every match even when only a page is
        // returned.
        rs.totalMatchedObjectCount = (items != null) ? items.size() : 0;
     _logger.info("rs.totalMatchedObjectCount ="+rs.totalMatchedObjectCount);
        rs.items= adjustResultItems(items, qs.resultSpec);
        // set the queryName from querySpec to resultSet
        rs.queryName = qs.name;
        _logger.info("rs.queryName ="+rs.queryName);
        return rs;
    }

    /* Applies the offset and maxResultCount of the result spec; a range past
    * the end is cut at the end of the list
    */
    private ResultItem[] adjustResultItems(List<ResultItem> items,
                                           ResultSpec resultSpec) {
        // A null maxResultCount becomes -1, meaning no limit; a limit larger than the list falls
        // back to the list size.
        int maxResultCount = (resultSpec.maxResultCount !=null) ?
                resultSpec.maxResultCount.intValue() : -1;
        int returnedItemsLength = ((maxResultCount != -1) && (maxResultCount
                <= items.size())) ? maxResultCount : items.size();
        // Offset is treated as 1-based: 0 and 1 both start at the first item. For example, with 10
        // items, offset 3 and maxResultCount 4 give startIndex 2 and endIndex 6, which returns the
        // third to sixth items.
        int offset = resultSpec.offset !=null ?
                resultSpec.offset.intValue() : 0;
        int startIndex = Math.min((offset <= 1) ? 0 : (offset-1), items.size());
        int endIndex = Math.min(startIndex + returnedItemsLength, items.size());
        // A range past the end is cut there. For example, with 10 items, offset 10 and
        // maxResultCount 5, only the tenth item comes back.
        List<ResultItem> adjustedList = items.subList(startIndex, endIndex);
        return adjustedList.toArray(new ResultItem[adjustedList.size()]);
    }

    /**
     * Gathers property names from every spec into a set, so duplicates are dropped and the order
     * is not kept; a null array gives an empty result.
     */
    private String[] convertPropertySpec(PropertySpec[] pSpecs){
        Set<String> properties = new HashSet<String>();

        if (pSpecs != null) {
            for (PropertySpec pSpec : pSpecs ) {
                for (String property : pSpec.propertyNames) {
                    properties.add(property);
              }
            }
        }
        return properties.toArray(new String[0]);
    }

    /**
     * Dispatches on the constraint's runtime type. A RelationalConstraint, or any subclass not
     * named here, leaves items null and so yields an empty list.
     */
    @SuppressWarnings("unused")
  private List<ResultItem> processConstraint(Constraint constraint, String[] requestedProperties)
    throws OpenstackServiceException{

    List<ResultItem> items = null;

    if(constraint instanceof ObjectIdentityConstraint){
        ObjectIdentityConstraint oic = (ObjectIdentityConstraint)constraint;
        items = processObjectIdentityConstraint(oic, requestedProperties);
    } else if(constraint instanceof CompositeConstraint){
        CompositeConstraint cc = (CompositeConstraint)constraint;
        items = processCompositeConstraint(cc, requestedProperties);
    } else if(constraint instanceof RelationalConstraint){
        // we not support this type
    } else if(constraint.getClass().getSimpleName().equals(Constraint.class.getSimpleName())){
        // Matches only when the object is exactly a Constraint, compared by simple class name, so
        // subclasses do not reach here.
        items = processSimpleConstraint(constraint, requestedProperties);
    }
    // we create the empty list if no result item found
    if(items == null){
        items = new ArrayList<ResultItem>();
    }
    return items;
  }

   /**
    * Appends the results of each nested constraint in turn without looking at how they are joined,
    * so a cluster matched by two nested constraints is listed twice; an empty nested array gives
    * an empty list.
    */
   private List<ResultItem> processCompositeConstraint(CompositeConstraint cc, String[] requestedProperties)
    throws OpenstackServiceException{
        List<ResultItem> items = new ArrayList<ResultItem>();
        for(Constraint constraint : cc.nestedConstraints){
            items.addAll(processConstraint(constraint, requestedProperties));
        }
        return items;
  }

   /* returning the list of all the clusterUpgrade Resources satisfying
   * the constraint specified by targetType */
    private List<ResultItem> processSimpleConstraint(Constraint constraint,
                                                     String[] requestedProperties) throws OpenstackServiceException {
        List<ResultItem> items = new ArrayList<ResultItem>();
        Map<String, ModelObject> clusters ;
        try {
            // Any failure of the fetch, including a null client, is wrapped into an
            // OpenstackServiceException.
            clusters = wrapCluster(Arrays.asList(_clusterRestClient.getAll(false)));
        } catch (Exception e) {
            _logger.error("processSimpleConstraint error: " + e.getMessage());
            _logger.error("processSimpleConstraint exception",e);
            throw OpenstackUtil.getOpenstackServiceException(e);
        }
        Iterator<Map.Entry<String, ModelObject>> it =clusters.entrySet().iterator();
        ResultItem ri = null;
        while(it.hasNext()){
            Map.Entry<String,ModelObject> entry = it.next();
            URI objectUri = entry.getValue().getUtil().getUri(_uriResolver);
            // A cluster whose URI cannot be built is skipped rather than failing the query.
            if(objectUri == null){
                continue;
            }
            String resourceType = _uriResolver.getResourceType(objectUri);
            if(resourceType.equals(constraint.targetType)){
                // createResultItem fetches the cluster list again, so n matching clusters cost n +
                // 1 getAll calls.
                ri =createResultItem(entry.getValue().getUtil().getUri(_uriResolver),requestedProperties);
                if (ri != null) {
                    items.add(ri);
                }
            }
        }
        return items;
    }
     /* process the ResultItem of the object identified by the constraint
   */
    private List<ResultItem> processObjectIdentityConstraint(ObjectIdentityConstraint constraint,
                                                             String[] requestedProperties) throws OpenstackServiceException {
        List<ResultItem> items = new ArrayList<ResultItem>();
        // The cast relies on validateSourceObject having already checked that the target is a URI;
        // an unknown cluster gives an empty list.
        URI objectUri = (URI)constraint.target;
        ResultItem ri = createResultItem(objectUri, requestedProperties);
        if (ri != null) {
            items.add(ri);
        }
        return items;
  }

    /**
     * A null spec, a null resourceSpec or a null constraint makes the spec invalid.
     */
    private boolean validateQuerySpec(QuerySpec qs){
        if(qs == null || qs.resourceSpec == null){
            return false;
        }
        return validateConstraint(qs.resourceSpec.constraint);
    }

    @SuppressWarnings("unused")
    private boolean validateConstraint(Constraint constraint){
        if(constraint == null){
            return false;
        }

        if(constraint instanceof ObjectIdentityConstraint){
            return validateSourceObject(((ObjectIdentityConstraint)constraint).target);
        } else if(constraint instanceof CompositeConstraint){
            CompositeConstraint cc = (CompositeConstraint)constraint;
            // A composite is valid only if every nested constraint is valid; an empty nested array
            // counts as valid.
            for(Constraint c : cc.nestedConstraints){
                if(!validateConstraint(c)){
                    return false;
                }
            }
            return true;
        } else if(constraint instanceof RelationalConstraint) {
            // Relational constraints are never served by this adapter.
            return false;
        } else if(Constraint.class.equals(constraint.getClass())
                && (CLUSTER_TYPE.equals(constraint.targetType))){
            // A plain Constraint is accepted only for the ClusterUpgrade type; any other
            // Constraint subclass falls to the final false.
            return true;
        } else {
            return false;
        }
    }

    /**
     * The target must be a URI that the shared resolver accepts.
     */
    private boolean validateSourceObject(Object target){
        if((target == null) || (!(target instanceof URI))){
            return false;
        }
        return _uriResolver.isValid((URI)target);
    }

  /**
   * Returns null when the URI's uid matches no current cluster, which callers treat as no match.
   * When no properties are requested, the item has only its resourceObject and no properties
   * array.
   */
  private ResultItem createResultItem(URI objectUri, String[] requestedProperties)
    throws OpenstackServiceException {
    ResultItem ri = null;
    try {
      Map<String, ModelObject> clusters = wrapCluster(Arrays.asList(_clusterRestClient.getAll(false)));
      // The map is keyed by the resolver's uid of each cluster's URI, so the same uid derivation
      // has to be used on both sides.
      ModelObject object = clusters.get(_uriResolver.getUid(objectUri));
      if (object == null) {
        return null;
      }

      ri = new ResultItem();
      ri.resourceObject = objectUri;

      if ((requestedProperties != null) && (requestedProperties.length > 0)) {
        ArrayList<PropertyValue> propValArr = new ArrayList<PropertyValue>(requestedProperties.length);

        for (int i = 0; i < requestedProperties.length; ++i) {
          String requestedProperty = requestedProperties[i];
          Object value = getProperty((ClusterUpgrade)object, requestedProperty);
          // Null values and unsupported names are both dropped, so the item may carry fewer
          // properties than requested.
          if ((value != null) && (value != UNSUPPORTED_PROPERTY_FLAG)) {
            PropertyValue pv = new PropertyValue();
            pv.resourceObject = objectUri;
            pv.propertyName = requestedProperty;
            pv.value = value;
            propValArr.add(pv);
          }
        }
        ri.properties = propValArr.toArray(new PropertyValue[0]);
      }
    } catch (OpenstackServiceException e) {
      // Only OpenstackServiceException and RestException are wrapped here; other exceptions
      // propagate unchanged.
      _logger.error("OpenstackServiceException createResultItem getAll error: " + e.getMessage());
      throw OpenstackUtil.getOpenstackServiceException(e);
    } catch (RestException e) {
      _logger.error("RestException createResultItem getAll error: " + e.getMessage());
      throw OpenstackUtil.getOpenstackServiceException(e);
    }
    return ri;
  }

    /* Wrap the clusters to ModelObjects
    */
    private Map<String, ModelObject> wrapCluster(List<ClusterRead> clusterReadList){
        // A later cluster with the same name produces the same uid and replaces the earlier entry.
        Map<String, ModelObject> items = Collections.synchronizedMap(
                new HashMap<String, ModelObject>(clusterReadList.size()));
        for(ClusterRead item : clusterReadList){
            ClusterUpgrade cluster = new ClusterUpgrade(_uriResolver.createId(SERVER_ID,item.getName()));
            cluster.setName(item.getName());
            // The status is stored as the name of the enum constant.
            cluster.setStatus(item.getStatus().name());
            cluster.setInstanceNum(item.getInstanceNum());
            cluster.setNodeGroups(item.getNodeGroups());
            cluster.setResourcePools(item.getResourcePools());
            cluster.setVersion(item.getVersion());
	    // set the plan to a json string
      if( item.getAttributes()!=null){
        // A non-null "plan" attribute is parsed as a JSON array of NodeRead and rewritten in place
        // as JSON of NodeReadInfo. This changes the ClusterRead's own attribute map. If parsing or
        // writing fails, the error is logged and the original plan string is kept.
        if (item.getAttributes().containsKey("plan")&&(item.getAttributes().get("plan")!=null)){
                ObjectMapper objectMapper = new ObjectMapper();
                try {
                    NodeRead[] list = objectMapper.readValue(item.getAttributes().get("plan"),
                            NodeRead[].class);
                    if (list != null) {
                List<NodeReadInfo> rlist = ClusterMutationProvider.transforNodeReadToNodeReadInfo(list);
                item.getAttributes().put("plan",(objectMapper.writeValueAsString(rlist)));
                    }
                } catch (JsonGenerationException e) {
                    _logger.error("JsonGenerationException error: " + e.getMessage());
                } catch (JsonMappingException e) {
                    _logger.error("JsonMappingException error: " + e.getMessage());
                } catch (IOException e) {
                    _logger.error("IOException error: " + e.getMessage());
                }
            }
        // With attributes present but no deployment_type key, the deployment type is not set here.
        if (item.getAttributes().containsKey("deployment_type")){
            cluster.setDeploymentType(item.getAttributes().get("deployment_type"));
           }
        // The cluster shares the same map instance as the ClusterRead, including the rewritten
        // plan.
        cluster.setAttributes(item.getAttributes());
       }else{
            // A cluster without attributes is treated as a LARGE deployment with an empty
            // attribute map.
            cluster.setDeploymentType("LARGE");
            cluster.setAttributes(new HashMap<String, String>());
        }
            // The deployment type has to be settled before this comparison, because it is passed
            // in. A positive result from comparing the management server's patch build and version
            // with the cluster's marks the cluster as upgradable.
            if(OpenstackUtil.compareVersionAndBulid(OpenstackUtil.getManagementServerPatchBuildNumber(),
                    item.getBuildNumber(),
                    OpenstackUtil.getManagementServerPatchVersion(),
                    item.getVersion(),cluster.getDeploymentType()) > 0){
                cluster.setEnableUpgrade("yes");
            }else{
                cluster.setEnableUpgrade("no");
            }
            cluster.setBuildNumber(item.getBuildNumber());
            URI objectUri = cluster.getUtil().getUri(_uriResolver);
            String uid =_uriResolver.getUid(objectUri);
            items.put(uid,cluster);
        }
        return items;
    }

    /**
     * Maps a requested property name to a value. Unknown names return the sentinel instead of
     * null.
     */
    private Object getProperty(ClusterUpgrade cluster, String propertyName){
        assert(cluster !=null);
        if(CLUSTER_UPGRADE_NAME.equals(propertyName)){
            return cluster.getName();
        }
        if(CLUSTER_UPGRADE_STATUS.equals(propertyName)){
            return cluster.getStatus();
        }
        if(CLUSTER_UPGRADE_INSTANCE_NUM.equals(propertyName)){
            return cluster.getInstanceNum();
        }
        if(CLUSTER_UPGRADE_NODEGROUPS.equals(propertyName)){
            return cluster.getNodeGroups();
        }
        if(CLUSTER_UPGRADE_RESOURCE_POOLS.equals(propertyName)){
            return cluster.getResourcePools();
        }
        // Every cluster reports the same fixed icon id.
        if(CLUSTER_UPGRADE_ICON.equals(propertyName)){
            return "com_acme_openstackui:clustersicon";
        }
        if(CLUSTER_UPGRADE_VERSION.equals(propertyName)){
            return cluster.getVersion();
        }
        if(CLUSTER_UPGRADE_ATTRIBUTES.equals(propertyName)){
            return cluster.getAttributes();
        }
        if(CLUSTER_UPGRADE_DEPLOYMENT_TYPE.equals(propertyName)){
            return cluster.getDeploymentType();
        }
        // Recomputed from the cluster's build number, version and deployment type rather than read
        // from the stored enableUpgrade value; it uses the same comparison as wrapCluster.
        if(CLUSTER_UPGRADE_ENABLEUPGRADE.equals(propertyName)){
            if(OpenstackUtil.compareVersionAndBulid(OpenstackUtil.getManagementServerPatchBuildNumber(),
                    cluster.getBuildNumber(),
                    OpenstackUtil.getManagementServerPatchVersion(),
                    cluster.getVersion(),cluster.getDeploymentType()) > 0){
                return "yes";
            }else{
                return "no";
            }
        }
        // Reached for any name not matched above, including the empty string.
        return UNSUPPORTED_PROPERTY_FLAG;
    }
}
