package com.vmware.openstack.vcplugin.uiservice.adapter;

import com.vmware.openstack.apitypes.NetworkRead;
import com.vmware.openstack.vcplugin.uiservice.model.ModelObject;
import com.vmware.openstack.vcplugin.uiservice.model.Network;
import com.vmware.openstack.vcplugin.uiservice.rest.NetworkRestClient;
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

/**
 * Network data adapter.
 */
@type(NetworkDataAdapter.NETWORK_TYPE)
public class NetworkDataAdapter implements DataProviderAdapter {

   private static final Log _logger = LogFactory.getLog(NetworkDataAdapter.class);
   public static final String NETWORK_TYPE = "vmware_openstack:Network";
   private static final String SERVER_ID = "openstack";
   private final static ModelObjectUriResolver _uriResolver = new ModelObjectUriResolver();
   /**
    * This is an identity sentinel, not null, because null is a legitimate property value. It is
    * compared with == in createResultItem.
    */
   private static final Object UNSUPPORTED_PROPERTY_FLAG = new Object();
   private final static String NETWORK_NAME = "name";
   private final static String NETWORK_PORTGROUP = "portGroup";
   private final static String NETWORK_ISDHCP = "isDhcp";
   private final static String NETWORK_DNS1 = "dns1";
   private final static String NETWORK_DNS2 = "dns2";
   private final static String NETWORK_ALLIPBLOCKS = "allIpBlocks";
   private final static String NETWORK_FREEIPBLOCKS = "freeIpBlocks";
   private final static String NETWORK_ASSIGNEDIPBLOCKS = "assignedIpBlocks";
   private final static String NETWORK_GATEWAY = "gateway";
   private final static String NETWORK_NETMASK = "netmask";
   private final static String NETWORK_IPALLOCENTRIES = "ipAllocEntries";
   private NetworkRestClient _networkRestClient;   
   
   public NetworkRestClient getNetworkRestClient() {
      return _networkRestClient;
   }

   public void setNetworkRestClient(NetworkRestClient value) {
      _logger.info("Set the NetworkRestClient");
      _networkRestClient = value;
      
   }
   /**
    * @param typeResolverRegistry registry the URI resolver is registered with
    */
   public NetworkDataAdapter(ResourceTypeResolverRegistry typeResolverRegistry) {
      // The registry is required because registration happens in the constructor.
      if (typeResolverRegistry == null) {
         _logger.error("NetworkDataAdapter constructor "
               + "arguments must be non-null.");
         throw new IllegalArgumentException("NetworkDataAdapter constructor arguments must be non-null.");
      }
      try {
         // This registers the shared static resolver for the "cr" scheme, so URIs it creates can
         // be resolved back through the registry.
         typeResolverRegistry.registerSchemeResolver("cr", _uriResolver);
      } catch (UnsupportedOperationException e) {
         // Registering the scheme resolver may be unsupported; the error is only logged.
         _logger.error("UnsupportedOperationException when registe the NetworkDataAdapter");
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * com.vmware.vise.data.query.DataProviderAdapter#getData(com.vmware.vise.
    * data.query.RequestSpec)
    */ 
   @Override
   public Response getData(RequestSpec request) throws Exception {
      _logger.info("Start to do getData...");
      if (request == null) {
         _logger.error("request must be non-null");
         throw new IllegalArgumentException("request must be non-null.");
      }

      QuerySpec[] querySpecs = request.querySpec;
      List<ResultSet> results = new ArrayList<ResultSet>(
            querySpecs.length);
      // Any exception from any query aborts the whole request and is rethrown in the OpenStack
      // service form. Results already built are discarded.
      try {
         for (QuerySpec qs : querySpecs) {
            results.add(processQuery(qs));
         }
      } catch (Exception e) {
         _logger.error("Get data by adapter error: "+e.getMessage());
         throw OpenstackUtil.getOpenstackServiceException(e);
      }      
      
      Response response = new Response();
      response.resultSet = results.toArray(new ResultSet[0]);
      return response;
   }
   
   /**
    * Process a single query.
    * 
    * @param qs
    * @return
    */
   private ResultSet processQuery(QuerySpec qs) throws Exception {

      ResultSet rs = new ResultSet();

      // An invalid spec does not throw. The error goes into this query's ResultSet, so the other
      // queries in the same request still return their results.
      if (!validateQuerySpec(qs)) {
         rs.error = new IllegalArgumentException(
               "NetworkDataAdapter.invalidQuerySpec");
         return rs;
      }

      // Translates PropertySpec set into target-specific data structure for
      // later use
      String[] requestedProperties = convertPropertySpec(qs.resourceSpec.propertySpecs);

      // Walk through the constraint tree to find target object
      List<ResultItem> items = processConstraint(qs.resourceSpec.constraint,
            requestedProperties);
      // This counts every match before paging, so it can be larger than the number of items
      // returned.
      rs.totalMatchedObjectCount = (items != null ? items.size() : 0);

      // Post-process the ResultItems and returned proeprties
      rs.items = adjustResultItems(items, qs.resultSpec);
      rs.queryName = qs.name;

      return rs;
   }

   /**
    * Adjust the final returned result items.
    * 
    * @param items
    * @param resultSpec
    * @return
    */
   private ResultItem[] adjustResultItems(List<ResultItem> items,
         ResultSpec resultSpec) {

      int maxResultCount = (resultSpec.maxResultCount != null ? resultSpec.maxResultCount
            .intValue() : -1);

      // calculates the size of returned items
      int returnedItemsLength = (maxResultCount != -1 && maxResultCount <= items
            .size()) ? maxResultCount : items.size();

      // calculates the offset index
      int offset = (resultSpec.offset != null) ? resultSpec.offset.intValue()
            : 0;
      // Offsets 0 and 1 both start at the first item, and larger offsets count from one. For
      // example, offset 3 with maxResultCount 4 over 10 items gives subList(2, 6), which is items
      // 3 to 6.
      int startIndex = Math.min((offset <= 1) ? 0 : (offset - 1), items.size());

      // calculates the end index, exclusive of the element at this index and
      // cut at the end of the list
      int endIndex = Math.min(startIndex + returnedItemsLength, items.size());

      // subList returns a view of the specified range,
      // which is copied into an array.
      // If the window runs past the end, the shorter tail is returned. For example, offset 8
      // with limit 4 over 10 items gives subList(7, 10).
      List<ResultItem> adjustedList = items.subList(startIndex, endIndex);
      return adjustedList.toArray(new ResultItem[adjustedList.size()]);
   }

   /**
    * Translate PropertySpec set into target-specific data structure for later
    * use, a string array in this case.
    * 
    * @param pSpecs
    * @return
    */
   private String[] convertPropertySpec(PropertySpec[] pSpecs) {

      // The set removes names requested more than once but does not keep request order. Null
      // pSpecs give an empty array, so items come back with no properties.
      Set<String> properties = new HashSet<String>();
      if (pSpecs != null) {
         for (PropertySpec pSpec : pSpecs)
            for (String property : pSpec.propertyNames) {
               properties.add(property);
            }
      }
      return properties.toArray(new String[0]);
   }

   /**
    * Dispatcher method to process the constraint recursively
    * 
    * @param constraint -
    *           constraint to be supported
    * @param requestedProperties -
    *           temp string array which translates the PropertySpec[].
    * @return the ResultItem list which matches to the given constraint
    */
   private List<ResultItem> processConstraint(Constraint constraint,
         String[] requestedProperties) throws Exception {
      List<ResultItem> items = null;

      if (constraint instanceof ObjectIdentityConstraint) {
         ObjectIdentityConstraint oic = (ObjectIdentityConstraint) constraint;
         items = processObjectIdentityConstraint(oic, requestedProperties);
      } else if (constraint instanceof CompositeConstraint) {
         CompositeConstraint cc = (CompositeConstraint) constraint;
         items = processCompositeConstraint(cc, requestedProperties);
      } else if (constraint instanceof RelationalConstraint) {
         // not implemented
      } else if (constraint.getClass().getSimpleName()
            .equals(Constraint.class.getSimpleName())) {
         items = processSimpleConstraint(constraint, requestedProperties);
      }

      // Unhandled constraint kinds, including RelationalConstraint, yield an empty list rather
      // than null, so callers can call size() and addAll() safely.
      if (items == null) {
         items = new ArrayList<ResultItem>();
      }

      return items;
   }

   /**
    * Try to resolve the Constraint out of a CompositeConstraint which contains
    * a list of constraints.
    * 
    * @param cc
    *           - CompositeConstraint
    * @param requestedProperties
    * @return
    */
   private List<ResultItem> processCompositeConstraint(CompositeConstraint cc,
         String[] requestedProperties) throws Exception {
      List<ResultItem> items = new ArrayList<ResultItem>();

      // Traverse all nested constraints and return the union of all
      // processing results
      for (Constraint constraint : cc.nestedConstraints) {
         items.addAll(processConstraint(constraint,
               requestedProperties));
      }
      return items;
   }

   /**
    * Try to resolve the Constraint out of a Constraint which the targetType is
    * "vmware_openstack:Network"
    * 
    * @param constraint
    * @param requestedProperties
    * @return
    */
   private List<ResultItem> processSimpleConstraint(Constraint constraint,
         String[] requestedProperties) throws Exception {
      List<ResultItem> items = new ArrayList<ResultItem>();

      // Every network is fetched from the REST client, and createResultItem fetches the list again
      // for each match.
      Map<String, ModelObject> networks = wrapNetwork(Arrays
            .<NetworkRead> asList(_networkRestClient.getAll(false)));

      for (Map.Entry<String, ModelObject> entry : networks.entrySet()) {
         URI objectUri = entry.getValue().getUtil().getUri(_uriResolver);

         // Networks that yield no URI are skipped before the type check.
         if (objectUri == null) {
            continue;
         }

         String resourceType = _uriResolver.getResourceType(objectUri);
         if (resourceType.equals(constraint.targetType)) {
            ResultItem ri = createResultItem(entry.getValue().getUtil()
                  .getUri(_uriResolver), requestedProperties);

            if (ri != null) {
               items.add(ri);
            }
         }
      }

      return items;
   }

   /**
    * Try to resolve the Constraint out of a ObjectIdentityConstraint which
    * contains the key of the object.
    * 
    * @param constraint
    * @param requestedProperties
    * @return
    */
   private List<ResultItem> processObjectIdentityConstraint(
         ObjectIdentityConstraint constraint, String[] requestedProperties)
         throws Exception {

      List<ResultItem> items = new ArrayList<ResultItem>();

      // This cast relies on validateSourceObject having accepted only URI targets before
      // processing.
      URI objectUri = (URI) constraint.target;

      ResultItem ri = createResultItem(objectUri, requestedProperties);

      if (ri != null) {
         items.add(ri);
      }
      return items;
   }

   /**
    * Check if QuerySpec is valid. The query spec should meet the following
    * conditions: - ResourceSpec is not null - Constraint is not null - the
    * constraint is an ObjectIdentityConstraint with a valid target, a
    * CompositeConstraint of valid constraints, or a plain Constraint of type
    * "vmware_openstack:Network".
    * 
    * @param qs
    * @return
    */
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
         ObjectIdentityConstraint oic = (ObjectIdentityConstraint) constraint;
         return validateSourceObject(oic.target);
      }
      if (constraint instanceof CompositeConstraint) {
         CompositeConstraint cc = (CompositeConstraint) constraint;
         // A composite is valid only if every nested constraint is valid. An empty composite
         // passes and produces no items.
         for (Constraint c : cc.nestedConstraints) {
            if (!validateConstraint(c)) {
               return false;
            }
         }

         return true;

      }
      if (constraint instanceof RelationalConstraint) {
         // not implemented
         return false;
      }

      // This needs an exact class match, so subclasses of Constraint not handled above are
      // rejected.
      if (Constraint.class.equals(constraint.getClass())) {
         // process based on the parameters
         return NETWORK_TYPE.equals(constraint.targetType);
      }

      return false;
   }

   /**
    * Check if the source object contain the valid kind of value.
    * 
    * @param o
    * @return
    */
   private boolean validateSourceObject(Object o) {
      // Only URI targets can pass. Any other type is handed to the resolver as null.
      return o != null && _uriResolver.isValid(toURI(o));
   }

   private URI toURI(Object target) {
      if (!(target instanceof URI)) {
         return null;
      }

      return (URI) target;
   }

   /**
    * To map the models to the VC models
    * @param objectUri
    * @param requestedProperties
    * @return
    */
   private ResultItem createResultItem(URI objectUri, String[] requestedProperties) throws Exception {

      Map<String, ModelObject> networks = wrapNetwork(Arrays
            .<NetworkRead> asList(_networkRestClient.getAll(false)));

      // The lookup is by uid, so it only finds networks whose URI came from the same resolver and
      // SERVER_ID scheme. An unknown uid returns null, and callers drop that item.
      ModelObject object = networks.get(_uriResolver.getUid(objectUri));

      if (object == null) {
         return null;
      }
      try {
      
         ResultItem ri = new ResultItem();
         ri.resourceObject = objectUri;
   
         ArrayList<PropertyValue> propValArr = new ArrayList<PropertyValue>(
               requestedProperties.length);
         for (int i = 0; i < requestedProperties.length; i++) {
            String requestedProperty = requestedProperties[i];
   
            Object value = getProperty((Network) object, requestedProperty);
            // Unknown property names are left out of the result. A supported property whose value
            // is null is still returned with a null value.
            if (value == UNSUPPORTED_PROPERTY_FLAG) {
               continue;
            }
            PropertyValue pv = new PropertyValue();
            pv.resourceObject = objectUri;
            pv.propertyName = requestedProperty;
            pv.value = value;
            propValArr.add(pv);
         }
         ri.properties = propValArr.toArray(new PropertyValue[0]);
   
         return ri;
      } catch (Exception ex) {
         return null;
      }
   }

   /**
    * Wrap the Network into the map
    * @param networkReadList
    * @return
    */
   private Map<String, ModelObject> wrapNetwork(List<NetworkRead> networkReadList) {
      Map<String, ModelObject> items = Collections
            .synchronizedMap(new HashMap<String, ModelObject>(
                  networkReadList.size()));

      for (NetworkRead item : networkReadList) {
         // The id is built from the network name, so networks sharing a name share one uid. The
         // later one replaces the earlier one in the map.
         Network network = new Network(_uriResolver.createId(SERVER_ID,
               item.getName()));

         network.setName(item.getName());

         network.setPortGroup(item.getPortGroup());
         network.setNetmask(item.getNetmask());
         network.setIpAllocEntries(item.getIpAllocEntries());
         network.setAllIpBlocks(item.getAllIpBlocks());
         network.setAssignedIpBlocks(item.getAssignedIpBlocks());
         network.setDhcp(item.isDhcp());
         network.setDns1(item.getDns1());
         network.setDns2(item.getDns2());
         network.setFreeIpBlocks(item.getFreeIpBlocks());
         network.setGateway(item.getGateway());
         
         final URI objectUri = network.getUtil().getUri(_uriResolver);
         String uid = _uriResolver.getUid(objectUri);
         items.put(uid, network);
      }
      return items;
   }

   /**
    * The property dispatcher definition to map the property where to go
    * @param network
    * @param propertyName
    * @return
    */
   private Object getProperty(Network network, String propertyName) {
      // Callers pass only objects found in the network map, so network is never null here.
      assert (network != null);
      if (NETWORK_NAME.equals(propertyName)) {
         return network.getName();
      } else if (NETWORK_PORTGROUP.equals(propertyName)) {
         return network.getPortGroup();
      } else if (NETWORK_ISDHCP.equals(propertyName)) {
         // The boolean is returned boxed as a Boolean property value.
         return network.isDhcp();
      } else if (NETWORK_DNS1.equals(propertyName)) {
         return network.getDns1();
      } else if (NETWORK_DNS2.equals(propertyName)) {
         return network.getDns2();
      } else if (NETWORK_ALLIPBLOCKS.equals(propertyName)) {
         return network.getAllIpBlocks();
      } else if (NETWORK_FREEIPBLOCKS.equals(propertyName)) {
         return network.getFreeIpBlocks();
      } else if (NETWORK_ASSIGNEDIPBLOCKS.equals(propertyName)) {
         return network.getAssignedIpBlocks();
      } else if (NETWORK_GATEWAY.equals(propertyName)) {
         return network.getGateway();
      } else if (NETWORK_NETMASK.equals(propertyName)) {
         return network.getNetmask();
      } else if (NETWORK_IPALLOCENTRIES.equals(propertyName)) {
         return network.getIpAllocEntries();
      }
      return UNSUPPORTED_PROPERTY_FLAG;
   }

}
