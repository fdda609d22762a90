/*
 * Answers vSphere Client data-service queries for the vmware_openstack:ComputeVcenterServer type.
 * It fetches compute vCenter servers through the injected ClusterRestClient and returns them as
 * result items carrying the requested properties. getData checks each QuerySpec, turns its
 * constraint (identity, composite or plain type constraint) into items, then trims them by the
 * result spec's offset and maximum count. Every lookup queries the server list again, wraps each
 * entry into a ComputeVcenterServer keyed by the uid of its resolver URI, and reads properties
 * through a fixed name table. The client must be set before any query runs, and the static
 * resolver is shared by all instances.
 */
package com.vmware.openstack.vcplugin.uiservice.adapter;

import com.vmware.openstack.vcplugin.uiservice.exception.OpenstackServiceException;
import com.vmware.openstack.vcplugin.uiservice.model.ComputeVcenterServer;
import com.vmware.openstack.vcplugin.uiservice.model.ModelObject;
import com.vmware.openstack.vcplugin.uiservice.model.VcenterServerRead;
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

@type(value = "vmware_openstack:ComputeVcenterServer")
public class ComputeVcenterServerDataAdapter implements DataProviderAdapter {
    private static final Log _logger = LogFactory.getLog(ComputeVcenterServerDataAdapter.class);

    private static final String COMPUTE_VCENTER_SERVER_TYPE = "vmware_openstack:ComputeVcenterServer";

    /**
     * First argument to the resolver's createId for every wrapped server, paired with that
     * server's hostname.
     */
    private static final String SERVER_ID = "openstack";

    /**
     * Static, so the resolver registered in the constructor is the same one every instance uses to
     * build, parse and check URIs.
     */
    private static final ModelObjectUriResolver _uriResolver = new ModelObjectUriResolver();

    /**
     * Sentinel that getProperty returns for names it does not know. createResultItem compares it
     * by identity, so it can never be mistaken for a real property value.
     */
    private static final Object UNSUPPORTED_PROPERTY_FLAG = new Object();

    // Supported compute vCenter server property names
    private static final String COMPUTE_VCENTER_SERVER_NAME = "name";
    private static final String COMPUTE_VCENTER_SERVER_HOSTNAME = "hostname";
    private static final String COMPUTE_VCENTER_SERVER_PORT = "port";
    private static final String COMPUTE_VCENTER_SERVER_USERNAME = "username";
    private static final String COMPUTE_VCENTER_SERVER_PASSWORD = "password";
    private static final String COMPUTE_VCENTER_SERVER_THUMBPRINT = "thumbprint";
    private static final String COMPUTE_VCENTER_SERVER_MANAGEMENT = "management";
    private static final String COMPUTE_VCENTER_SERVER_UUID = "uuid";

    /**
     * Injected through the setter and dereferenced by processSimpleConstraint and
     * createResultItem, so it must be set before the first query arrives.
     */
    private ClusterRestClient _clusterRestClient;
    public ClusterRestClient getClusterRestClient() {
        return _clusterRestClient;
    }

    public void setClusterRestClient(ClusterRestClient value) {
        _logger.debug("Set the ClusterRestClient");
        this._clusterRestClient = value;
    }

    /**
     * Rejects a null registry, then registers the shared resolver for the "cr" URI scheme. If the
     * registry refuses with UnsupportedOperationException, the error is only logged and
     * construction still succeeds.
     */
    public ComputeVcenterServerDataAdapter(ResourceTypeResolverRegistry typeResolverRegistry) {
        if (typeResolverRegistry == null) {
            _logger.error("ComputeVcenterServerDateAdapter constructor arguments must be non-null.");
            throw new IllegalArgumentException(
                    "ComputeVcenterServerDateAdapter constructor arguments must be non-null.");
        }
        try {
            // 注册自定义的提供数据的获取
            typeResolverRegistry.registerSchemeResolver(
                    "cr", _uriResolver);
        } catch (UnsupportedOperationException e) {
            _logger.error("UnsupportedOperationException when register the ComputeVcenterServerDateAdapter");
        }
    }

    /**
     * Builds one ResultSet per QuerySpec, in the same order as the request. An invalid spec
     * becomes a ResultSet carrying an error, but an OpenstackServiceException from any spec aborts
     * the whole request and is rethrown after conversion by OpenstackUtil.
     */
    @Override
    public Response getData(RequestSpec request) throws IllegalArgumentException, OpenstackServiceException {
        _logger.debug("Start to do getData...");
        if (request == null) {
            _logger.debug("request must be non-null");
            throw new IllegalArgumentException("request must be non-null.");
        }

        QuerySpec[] querySpecs = request.querySpec;
        List<ResultSet> results = new ArrayList<ResultSet>(querySpecs.length);

        try {
            for (QuerySpec qs : querySpecs) {
                results.add(processQuery(qs));
            }
        } catch (OpenstackServiceException e) {
            _logger.error("Get data by adapter error: " + e.getMessage());
            _logger.error("Exception", e);
            throw OpenstackUtil.getOpenstackServiceException(e);
        }

        Response response = new Response();
        response.resultSet = results.toArray(new ResultSet[0]);
        return response;
    }

    /**
     * totalMatchedObjectCount is taken before paging, so it counts every match even when
     * adjustResultItems later cuts the returned items by maxResultCount or offset.
     */
    private ResultSet processQuery(QuerySpec qs) throws OpenstackServiceException {
        ResultSet rs = new ResultSet();

        if (!validateQuerySpec(qs)) {
            rs.error = new IllegalArgumentException("ComputeVcenterServerDateAdapter.invalidQuerySpec");
            return rs;
        }

        // Property names from all PropertySpecs are merged into one array without duplicates.
        String[] requestedProperties = convertPropertySpec(qs.resourceSpec.propertySpecs);

        List<ResultItem> items = processConstraint(qs.resourceSpec.constraint, requestedProperties);
        rs.totalMatchedObjectCount = (items != null) ? items.size() : 0;
        _logger.info("rs.totalMatchedObjectCount =" + rs.totalMatchedObjectCount);
        rs.items = adjustResultItems(items, qs.resultSpec);
        rs.queryName = qs.name;
        _logger.info("rs.queryName =" + rs.queryName);
        return rs;
    }

    /**
     * A null maxResultCount becomes -1, meaning all items. An offset of 0 or 1 starts at index 0;
     * any larger offset starts at offset - 1. Example: 10 items, maxResultCount 3 and offset 5
     * give length 3, start 4 and end 7, so indices 4 to 6 are returned. Start and end are clamped
     * to the list size, so offset 20 on 10 items yields an empty array.
     */
    private ResultItem[] adjustResultItems(List<ResultItem> items, ResultSpec resultSpec) {
        int maxResultCount = resultSpec.maxResultCount != null ? resultSpec.maxResultCount : -1;
        int returnedItemsLength = (maxResultCount == -1 || maxResultCount > items.size()) ? items.size()
                : maxResultCount;
        int offset = resultSpec.offset != null ? resultSpec.offset : 0;
        int startIndex = Math.min(offset <= 1 ? 0 : (offset - 1), items.size());
        int endIndex = Math.min(startIndex + returnedItemsLength, items.size());

        List<ResultItem> adjustedList = items.subList(startIndex, endIndex);

        return adjustedList.toArray(new ResultItem[adjustedList.size()]);
    }

    /**
     * The HashSet drops duplicate names and does not keep the request's order. Null pSpecs give an
     * empty array, which createResultItem treats as no properties requested.
     */
    private String[] convertPropertySpec(PropertySpec[] pSpecs) {
        Set<String> properties = new HashSet<String>();

        if (pSpecs != null) {
            for (PropertySpec pSpec : pSpecs) {
                for (String property : pSpec.propertyNames) {
                    properties.add(property);
                }
            }
        }

        return properties.toArray(new String[0]);
    }

    /**
     * Dispatches on the constraint kind, and composite constraints recurse back here through
     * processCompositeConstraint. RelationalConstraint, and any class whose simple name is not
     * Constraint, produce no items.
     */
    private List<ResultItem> processConstraint(Constraint constraint, String[] requestedProperties)
            throws OpenstackServiceException {
        List<ResultItem> items = null;
        if (constraint instanceof ObjectIdentityConstraint) {
            ObjectIdentityConstraint oic = (ObjectIdentityConstraint) constraint;
            items = processObjectIdentityConstraint(oic, requestedProperties);
        } else if (constraint instanceof CompositeConstraint) {
            CompositeConstraint cc = (CompositeConstraint) constraint;
            items = processCompositeConstraint(cc, requestedProperties);
        } else if (!(constraint instanceof RelationalConstraint) &&
                // a plain type constraint, matched by its simple class name
                constraint.getClass().getSimpleName().equals(Constraint.class.getSimpleName())) {
            items = processSimpleConstraint(constraint, requestedProperties);
        }
        // always return a list, never null
        if (items == null) {
            items = new ArrayList<ResultItem>();
        }
        return items;
    }

    /**
     * Concatenates the results of the nested constraints, so the composite acts as a union. An
     * object matched by two nested constraints appears twice, and no field of the composite other
     * than nestedConstraints is read.
     */
    private List<ResultItem> processCompositeConstraint(CompositeConstraint cc, String[] requestedProperties)
            throws OpenstackServiceException {
        List<ResultItem> items = new ArrayList<ResultItem>();
        for (Constraint constraint : cc.nestedConstraints) {
            items.addAll(processConstraint(constraint, requestedProperties));
        }
        return items;
    }

    /**
     * Returns every server whose resolver URI has the constraint's target type. Any exception from
     * the REST call, including unchecked ones, is converted through OpenstackUtil. Items come out
     * in the HashMap's iteration order, not the order of the REST list.
     */
    private List<ResultItem> processSimpleConstraint(Constraint constraint, String[] requestedProperties)
            throws OpenstackServiceException {

        List<ResultItem> items = new ArrayList<ResultItem>();

        // Query the compute vCenter servers and wrap them into model objects.
        Map<String, ModelObject> vcenterServers;
        try {
            vcenterServers = wrapVcenterList(Arrays.asList(_clusterRestClient.queryComputeVCenterServerList()));
        } catch (Exception e) {
            _logger.error("processSimpleConstraint error: " + e.getMessage());
            _logger.error("processSimpleConstraint exception", e);
            throw OpenstackUtil.getOpenstackServiceException(e);
        }
        for (Map.Entry<String, ModelObject> entry : vcenterServers.entrySet()) {
            URI objectUri = entry.getValue().getUtil().getUri(_uriResolver);
            // skip if can't get the uri
            if (objectUri == null) {
                continue;
            }
            // skip if the resource type is not same
            String resourceType = _uriResolver.getResourceType(objectUri);
            _logger.info("resourceType=" + resourceType);
            _logger.info("constraint.targetType=" + constraint.targetType);

            if (!resourceType.equals(constraint.targetType)) {
                continue;
            }

            // createResultItem queries the server list again and looks the URI up by uid, so each
            // matching server costs one more REST call. If the server is missing from that second
            // list, null comes back and is skipped.
            ResultItem ri = createResultItem(entry.getValue().getUtil().getUri(_uriResolver), requestedProperties);
            _logger.info("processSimpleConstraint items ee=" + ri);
            if (ri != null) {
                items.add(ri);
            }
        }
        _logger.info("processSimpleConstraint itemssize=" + items.size());
        return items;
    }

    /**
     * validateSourceObject has already accepted the target as a URI the resolver considers valid,
     * so the cast holds. An unknown uid yields an empty list, not an error.
     */
    private List<ResultItem> processObjectIdentityConstraint(ObjectIdentityConstraint constraint,
                                                             String[] requestedProperties) throws OpenstackServiceException {
        List<ResultItem> items = new ArrayList<ResultItem>();
        URI objectUri = (URI) constraint.target;
        ResultItem ri = createResultItem(objectUri, requestedProperties);

        if (ri != null) {
            items.add(ri);
        }
        return items;
    }

    /**
     * A false result makes processQuery return a ResultSet with an error set instead of throwing,
     * so the other queries in the request still run.
     */
    private boolean validateQuerySpec(QuerySpec qs) {
        if (qs == null || qs.resourceSpec == null) {
            return false;
        }

        return validateConstraint(qs.resourceSpec.constraint);
    }

    /**
     * A composite passes only if every nested constraint passes, so an empty composite passes. A
     * plain constraint must be exactly of class Constraint and target the ComputeVcenterServer
     * type. Relational and all other constraint kinds are rejected.
     */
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
            return COMPUTE_VCENTER_SERVER_TYPE.equals(constraint.targetType);
        } else {
            return false;
        }
    }

    /**
     * A null or non-URI target fails before the resolver is consulted.
     */
    private boolean validateSourceObject(Object target) {
        if (target == null || !(target instanceof URI)) {
            return false;
        }

        // We are only interested in ComputeVcenterServers being
        // handled by this plugin
        return _uriResolver.isValid((URI) target);

    }


    /**
     * Returns null when the URI's uid is not among the fetched servers. Each requested property is
     * read through getProperty, and null values and unsupported names are left out, so properties
     * can hold fewer entries than were requested. With no properties requested, properties stays
     * unset. OpenstackServiceException and RestException are rethrown after conversion; other
     * exceptions pass through unchanged.
     */
    private ResultItem createResultItem(URI objectUri, String[] requestedProperties) throws OpenstackServiceException {
        ResultItem ri = null;
        try {
            Map<String, ModelObject> vcenterList = wrapVcenterList(Arrays.asList(_clusterRestClient.queryComputeVCenterServerList()));
            ModelObject object = vcenterList.get(_uriResolver.getUid(objectUri));
            if (object != null) {
                ri = new ResultItem();
                ri.resourceObject = objectUri;
                if (requestedProperties != null && requestedProperties.length > 0) {
                    ArrayList<PropertyValue> propValArr = new ArrayList<PropertyValue>(requestedProperties.length);
                    for (int i = 0; i < requestedProperties.length; i++) {
                        String requestedProperty = requestedProperties[i];
                        // The cast holds because wrapVcenterList stores only ComputeVcenterServer
                        // objects.
                        Object value = getProperty((ComputeVcenterServer) object, requestedProperty);
                        if (value == null) {
                            continue;
                        }
                        if (value != UNSUPPORTED_PROPERTY_FLAG) {
                            PropertyValue pv = new PropertyValue();
                            pv.resourceObject = objectUri;
                            pv.propertyName = requestedProperties[i];
                            pv.value = value;
                            propValArr.add(pv);
                        }
                    }
                    ri.properties = propValArr.toArray(new PropertyValue[0]);
                }
            } else { // Object not found
                return null;
            }
        } catch (OpenstackServiceException e) {
            _logger.error("OpenstackServiceException createResultItem getAll error: " + e.getMessage());
            throw OpenstackUtil.getOpenstackServiceException(e);
        } catch (RestException e) {
            _logger.error("RestException createResultItem getAll error: " + e.getMessage());
            throw OpenstackUtil.getOpenstackServiceException(e);
        }
        return ri;
    }


    /**
     * Builds each id from SERVER_ID and the hostname, copies the REST fields, and keys the map by
     * the uid the resolver extracts from the object's URI. If two entries give the same uid, the
     * later one replaces the earlier. The name is set from the hostname, as the REST record
     * supplies no separate name here.
     */
    private Map<String, ModelObject> wrapVcenterList(List<VcenterServerRead> vcenterServerReadList) {
        Map<String, ModelObject> items = Collections.synchronizedMap(new HashMap<String, ModelObject>(vcenterServerReadList.size()));
        for (VcenterServerRead item : vcenterServerReadList) {
            ComputeVcenterServer vcenterServer = new ComputeVcenterServer(
                    _uriResolver.createId(SERVER_ID, item.getHostname()));
            vcenterServer.setName(item.getHostname());
            vcenterServer.setHostname(item.getHostname());
            vcenterServer.setAction(item.getAction());
            vcenterServer.setUsername(item.getUsername());
            vcenterServer.setPassword(item.getPassword());
            vcenterServer.setPort(item.getPort());
            vcenterServer.setThumbprint(item.getThumbprint());
            vcenterServer.setManagement(item.isManagement());
            vcenterServer.setUuid(item.getUuid());
            URI objectUri = vcenterServer.getUtil().getUri(_uriResolver);
            String uid = _uriResolver.getUid(objectUri);
            items.put(uid, vcenterServer);
        }
        return items;
    }


    /**
     * Example: "name" and "hostname" both return the hostname, while "foo" returns
     * UNSUPPORTED_PROPERTY_FLAG. A known name whose getter returns null yields null, which
     * createResultItem also drops.
     */
    private Object getProperty(ComputeVcenterServer vcenterServer, String propertyName) {
        assert (vcenterServer != null);
        // Starting from the sentinel makes any name not matched below report as unsupported rather
        // than as null.
        Object value = UNSUPPORTED_PROPERTY_FLAG;

        if (COMPUTE_VCENTER_SERVER_NAME.equals(propertyName)) {
            value = vcenterServer.getHostname();
        } else if (COMPUTE_VCENTER_SERVER_HOSTNAME.equals(propertyName)) {
            value = vcenterServer.getHostname();
        } else if (COMPUTE_VCENTER_SERVER_USERNAME.equals(propertyName)) {
            value = vcenterServer.getUsername();
        } else if (COMPUTE_VCENTER_SERVER_PASSWORD.equals(propertyName)) {
            value = vcenterServer.getPassword();
        } else if (COMPUTE_VCENTER_SERVER_THUMBPRINT.equals(propertyName)) {
            value = vcenterServer.getThumbprint();
        } else if (COMPUTE_VCENTER_SERVER_UUID.equals(propertyName)) {
            value = vcenterServer.getUuid();
        } else if (COMPUTE_VCENTER_SERVER_MANAGEMENT.equals(propertyName)) {
            value = vcenterServer.isManagement();
        } else if (COMPUTE_VCENTER_SERVER_PORT.equals(propertyName)) {
            value = vcenterServer.getPort();
        }

        return value;
    }
}
