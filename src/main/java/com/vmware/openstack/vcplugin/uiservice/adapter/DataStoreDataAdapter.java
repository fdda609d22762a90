/*
 * Answers vSphere Client data queries about datastores by fetching every datastore from the REST
 * client and exposing five named properties of each. getData passes each QuerySpec to
 * processQuery, which validates it, gathers the requested property names, resolves the constraint
 * into result items and then pages them by offset and maxResultCount. Constraints are dispatched
 * recursively: identity constraints look up one URI, composite ones concatenate their nested
 * results, plain ones scan all datastores of the target type, and relational ones yield nothing.
 * Each item is built by fetching the datastore list again, keying it by a uid from the shared
 * static URI resolver, and reading properties by name. The REST client must be set through its
 * setter before any query, because the constructor leaves it null.
 */
package com.vmware.openstack.vcplugin.uiservice.adapter;

import com.vmware.openstack.apitypes.DatastoreRead;
import com.vmware.openstack.vcplugin.uiservice.model.DataStore;
import com.vmware.openstack.vcplugin.uiservice.model.ModelObject;
import com.vmware.openstack.vcplugin.uiservice.rest.DatastoreRestClient;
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
 * Data provider for datastores of the Openstack server. This provider doesn't
 * support relational constraints. It supports getting the properties of
 * datastores by object identity, composite or simple constraints.
 */
@type(DataStoreDataAdapter.DATASTORE_TYPE)
public class DataStoreDataAdapter implements DataProviderAdapter {

   private static final Log _logger = LogFactory.getLog(DataStoreDataAdapter.class);
   public static final String DATASTORE_TYPE = "vmware_openstack:DataStore";
   private static final String SERVER_ID = "openstack";
   /**
    * A single static resolver is shared by every instance; it is registered for the "cr" scheme
    * and also builds, validates and parses all datastore URIs.
    */
   private static final ModelObjectUriResolver _uriResolver = new ModelObjectUriResolver();

   /**
    * Sentinel object compared by identity, so a supported property whose value is null is still
    * returned, while an unknown property name is skipped.
    */
   private static final Object UNSUPPORTED_PROPERTY_FLAG = new Object();
   private static final String DATASTORE_NAME = "name";
   private static final String DATASTORE_TYPE_PRO = "type";
   private static final String DATASTORE_TOTALSPACEGB = "totalSpaceGB";
   private static final String DATASTORE_FREESPACEGB = "freeSpaceGB";
   private static final String DATASTORE_DATASTOREREADDETAILS = "datastoreReadDetails";
   /**
    * Stays null until setDatastoreRestClient is called, and processSimpleConstraint and
    * createResultItem dereference it.
    */
   private DatastoreRestClient _datastoreRestClient;

   public DatastoreRestClient getDatastoreRestClient() {
      return _datastoreRestClient;
   }

   public void setDatastoreRestClient(DatastoreRestClient value) {
      _logger.info("Set the DatastoreRestClient");
      this._datastoreRestClient = value;
   }

   /**
    * Rejects a null registry but tolerates a registry that refuses registration: that failure is
    * only logged, and the object is still built.
    */
   public DataStoreDataAdapter(ResourceTypeResolverRegistry typeResolverRegistry) {
      if (typeResolverRegistry == null) {
         _logger.error("DataStoreDataAdapter constructor arguments must be non-null.");
         throw new IllegalArgumentException("DataStoreDataAdapter constructor arguments must be non-null.");
      }
      try {
         typeResolverRegistry.registerSchemeResolver("cr", _uriResolver);
      } catch (UnsupportedOperationException e) {
         _logger.error("UnsupportedOperationException when registe the DataStoreDataAdapter");
      }
   }

   @Override
   public Response getData(RequestSpec request) throws Exception {
      _logger.info("Start to do getData...");
      if (request == null) {
         _logger.error("request must be non-null");
         throw new IllegalArgumentException("request must be non-null.");
      }

      // process each requested query
      QuerySpec[] querySpecs = request.querySpec;
      List<ResultSet> results = new ArrayList<ResultSet>(querySpecs.length);

      // One ResultSet is made per QuerySpec, in request order; an exception from any query
      // discards all results and is rethrown after conversion by OpenstackUtil.
      try {
         for (QuerySpec qs : querySpecs) {
            results.add(processQuery(qs));
         }
      } catch (Exception e) {
         _logger.error("Get data by adapter error: " + e.getMessage());
         throw OpenstackUtil.getOpenstackServiceException(e);
      }

      Response response = new Response();
      response.resultSet = results.toArray(new ResultSet[] {});
      return response;
   }

   private ResultSet processQuery(QuerySpec qs) throws Exception {
      ResultSet rs = new ResultSet();

      // check the querySpec's validity
      if (!validateQuerySpec(qs)) {
         // TODO, create the proper internationalized exception
         rs.error = new IllegalArgumentException("DataStoreDataAdapter.invalidQuerySpec");
         // An invalid spec does not throw; the error travels in its own result set, so the other
         // queries in the same request still return data.
         return rs;
      }

      String[] requestedProperties = convertPropertySpec(qs.resourceSpec.propertySpecs);
      List<ResultItem> items = processConstraint(qs.resourceSpec.constraint, requestedProperties);

      // set result
      rs.totalMatchedObjectCount = (items != null) ? items.size() : 0;
      // totalMatchedObjectCount above counts every match, while items holds only the requested
      // page; items is never null here because processConstraint always returns a list.
      rs.items = adjustResultItems(items, qs.resultSpec);
      rs.queryName = qs.name;

      return rs;
   }

   /**
    * Offset is 1-based, and a null maxResultCount means all items. Example: with 10 items, offset
    * 3 and maxResultCount 4, returnedItemsLength is 4, startIndex 2 and endIndex 6, so the 3rd to
    * 6th items come back. With offset 20, startIndex is clamped to 10 and the page is empty.
    */
   private ResultItem[] adjustResultItems(List<ResultItem> items, ResultSpec resultSpec) {
      // adjust the size of the result
      int maxResultCount = (resultSpec.maxResultCount != null) ? resultSpec.maxResultCount : -1;
      int returnedItemsLength = (maxResultCount != -1)
            ? ((maxResultCount <= items.size()) ? maxResultCount : items.size()) : items.size();

      int offset = resultSpec.offset != null ? resultSpec.offset : 0;
      // offset defaults to 0, both 0 and 1 are considered to be the start from
      // first item of the result set
      int startIndex = Math.min(offset <= 1 ? 0 : offset - 1, items.size());
      // endIndex is clamped to the list size, so a page that would run past the end is shortened
      // rather than failing.
      int endIndex = Math.min(startIndex + returnedItemsLength, items.size());
      List<ResultItem> adjustedList = items.subList(startIndex, endIndex);

      return adjustedList.toArray(new ResultItem[adjustedList.size()]);
   }

   /**
    * process propertySpec to get list of requested properties
    * 
    * @param pSpecs
    * @return
    */
   private String[] convertPropertySpec(PropertySpec[] pSpecs) {
      // The set merges duplicate names across PropertySpecs, and HashSet gives no defined order;
      // if pSpecs is null, items carry no properties.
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

   /**
    * process target object of requested query
    * 
    * @param constraint
    * @param requestedProperties
    * @return
    * @throws Exception
    */
   private List<ResultItem> processConstraint(Constraint constraint, String[] requestedProperties) throws Exception {

      // Stays null for relational or unrecognised constraints and is replaced below by an empty
      // list.
      List<ResultItem> items = null;

      // Both subclasses are tested first; the last branch compares simple class names, so only a
      // plain Constraint reaches processSimpleConstraint, while validateConstraint checks the
      // exact class.
      if (constraint instanceof ObjectIdentityConstraint) {
         // it is ObjectIdentityConstraint handle it the simple way.
         ObjectIdentityConstraint oic = (ObjectIdentityConstraint) constraint;
         items = processObjectIdentityConstraint(oic, requestedProperties);
      } else if (constraint instanceof CompositeConstraint) {
         CompositeConstraint cc = (CompositeConstraint) constraint;
         items = processCompositeConstraint(cc, requestedProperties);
      } else if (constraint instanceof RelationalConstraint) {
         // relational constraints are not supported
      } else if (constraint.getClass().getSimpleName().equals(Constraint.class.getSimpleName())) {
         // similar with simpleConstraint.
         items = processSimpleConstraint(constraint, requestedProperties);
      }

      // Guarantees a non-null list, so callers can call size() and subList without checks.
      if (items == null) {
         items = new ArrayList<ResultItem>();

      }

      return items;
   }

   /**
    * process composite constraint of requested query
    * 
    * @param cc
    * @param requestedProperties
    * @return
    * @throws Exception
    */
   private List<ResultItem> processCompositeConstraint(CompositeConstraint cc, String[] requestedProperties)
         throws Exception {
      // Nested results are concatenated in order with no de-duplication, so a datastore matched by
      // two nested constraints appears twice and is counted twice.
      List<ResultItem> items = new ArrayList<ResultItem>();
      for (Constraint constraint : cc.nestedConstraints) {
         items.addAll(processConstraint(constraint, requestedProperties));
      }
      return items;
   }

   private List<ResultItem> processSimpleConstraint(Constraint constraint, String[] requestedProperties)
         throws Exception {
      List<ResultItem> items = new ArrayList<ResultItem>();

      // Fetches the full list once here, and createResultItem fetches it again for every match, so
      // scanning n datastores makes n + 1 getAll calls.
      Map<String, ModelObject> datastores = wrapDataStore(Arrays.asList(_datastoreRestClient.getAll()));

      for (Map.Entry<String, ModelObject> entry : datastores.entrySet()) {
         URI objectUri = entry.getValue().getUtil().getUri(_uriResolver);
         if (objectUri == null) {
            continue;
         }
         String resourceType = _uriResolver.getResourceType(objectUri);
         // Keeps only URIs whose resolved resource type equals the constraint's targetType, which
         // validation has already required to be DATASTORE_TYPE.
         if (!resourceType.equals(constraint.targetType)) {
            continue;
         }
         // createResultItem looks the datastore up again by uid in a fresh fetch and returns null
         // if it is no longer there; such entries are dropped.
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
      // The cast holds because validateSourceObject accepted the target only after toURI.
      URI objectUri = (URI) constraint.target;
      // An unknown uid yields an empty list rather than an error.
      ResultItem ri = createResultItem(objectUri, requestedProperties);
      if (ri != null) {
         items.add(ri);
      }
      return items;
   }

   private boolean validateQuerySpec(QuerySpec qs) {
      // querySpec must be non-null
      if (qs == null) {
         return false;
      }

      // resourceSpec must be non-null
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

      // validate simple or composite constraint
      if (constraint instanceof ObjectIdentityConstraint) {
         // A target that is not a URI reaches isValid as null, so the resolver decides whether it
         // is accepted.
         return validateSourceObject(((ObjectIdentityConstraint) constraint).target);
      } else if (constraint instanceof CompositeConstraint) {
         CompositeConstraint cc = (CompositeConstraint) constraint;
         // Valid only if every nested constraint is valid; an empty nested list is valid and
         // produces no items.
         for (Constraint c : cc.nestedConstraints) {
            if (!validateConstraint(c)) {
               return false;
            }
         }
         return true;
      } else if (constraint instanceof RelationalConstraint) {
         // Rejected here, so the empty relational branch in processConstraint is never reached
         // through processQuery.
         return false;
      } else if (Constraint.class.equals(constraint.getClass())) {
         // a plain constraint is only valid for the datastore type
         return DATASTORE_TYPE.equals(constraint.targetType);
      } else {
         return false;
      }
   }

   private boolean validateSourceObject(Object o) {
      // non-null and valid URI
      return o != null && _uriResolver.isValid(toURI(o));
   }

   /**
    * Returns null instead of throwing, so callers must handle non-URI targets themselves.
    */
   private URI toURI(Object target) {
      if (!(target instanceof URI)) {
         return null;
      }
      return (URI) target;
   }

   private ResultItem createResultItem(URI objectUri, String[] requestedProperties) throws Exception {
      // The map is rebuilt on every call; an exception from getAll is thrown before the try below
      // and reaches getData.
      Map<String, ModelObject> datastores = wrapDataStore(Arrays.asList(_datastoreRestClient.getAll()));
      // Looks up by the uid parsed from the URI, matching how wrapDataStore keys its map.
      ModelObject object = datastores.get(_uriResolver.getUid(objectUri));
      if (object == null) {
         return null;
      }

      try {
         ResultItem ri = new ResultItem();
         ri.resourceObject = objectUri;
         ArrayList<PropertyValue> propValArr = new ArrayList<PropertyValue>(requestedProperties.length);

         // Properties follow the order of requestedProperties; unknown names produce no
         // PropertyValue.
         for (int i = 0; i < requestedProperties.length; ++i) {
            String requestedProperty = requestedProperties[i];
            Object value = getProperty((DataStore) object, requestedProperty);
            if (value == UNSUPPORTED_PROPERTY_FLAG) {
               continue;
            }
            PropertyValue pv = new PropertyValue();
            pv.resourceObject = objectUri;
            pv.propertyName = requestedProperty;
            pv.value = value;
            propValArr.add(pv);
         }
         ri.properties = propValArr.toArray(new PropertyValue[] {});
         return ri;

      } catch (Exception ex) {
         return null;
      }
   }

   /**
    * Wraps the datastores read from the server into model objects keyed by uid.
    * 
    * @param datastoreList
    * @return
    */
   private Map<String, ModelObject> wrapDataStore(List<DatastoreRead> datastoreList) {
      // Ids come from the server id and the datastore name, so two datastores with the same name
      // map to one uid, and the later one replaces the earlier.
      Map<String, ModelObject> items = Collections.synchronizedMap(new HashMap<String, ModelObject>(datastoreList.size()));
      for (DatastoreRead item : datastoreList) {
         DataStore datastore = new DataStore(_uriResolver.createId(SERVER_ID, item.getName()));
         datastore.setName(item.getName());
         datastore.setType(item.getType());
         datastore.setTotalSpaceGB(item.getTotalSpaceGB());
         datastore.setDatastoreReadDetails(item.getDatastoreReadDetails());
         datastore.setFreeSpaceGB(item.getFreeSpaceGB());

         // The uid is read back from the generated URI so the keys match the getUid(objectUri)
         // lookups in createResultItem.
         URI objectUri = datastore.getUtil().getUri(_uriResolver);
         String uid = _uriResolver.getUid(objectUri);
         items.put(uid, datastore);
      }
      return items;
   }

   /**
    * Names are matched exactly and case-sensitively; a null return is a real value, and only
    * unmatched names return the sentinel.
    */
   private Object getProperty(DataStore dataStore, String propertyName) {
      // The assertion is checked only when assertions are enabled at runtime.
      assert (dataStore != null);

      if (DATASTORE_NAME.equals(propertyName)) {
         return dataStore.getName();
      }
      if (DATASTORE_TYPE_PRO.equals(propertyName)) {
         return dataStore.getType();
      }
      if (DATASTORE_TOTALSPACEGB.equals(propertyName)) {
         return dataStore.getTotalSpaceGB();
      }
      if (DATASTORE_FREESPACEGB.equals(propertyName)) {
         return dataStore.getFreeSpaceGB();
      }
      if (DATASTORE_DATASTOREREADDETAILS.equals(propertyName)) {
         return dataStore.getDatastoreReadDetails();
      }
      return UNSUPPORTED_PROPERTY_FLAG;
   }
}
