/*
 * Maps datastore form specs to the REST client's datastore calls. add builds a DatastoreAdd from
 * the spec and reports true once the client call returns. remove deletes by the spec's name and
 * hands the spec itself back as the result.
 */
package com.vmware.openstack.vcplugin.uiservice.adapter.mutation;

import com.vmware.openstack.apitypes.Datastore;
import com.vmware.openstack.apitypes.DatastoreAdd;
import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.DatastoreSpec;
import com.vmware.openstack.vcplugin.uiservice.model.OperationResult;
import com.vmware.openstack.vcplugin.uiservice.rest.DatastoreRestClient;

import java.net.URI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DatastoreMutationProvider {
   private static final Log _logger = LogFactory.getLog(DatastoreMutationProvider.class);
   private final DatastoreRestClient _datastoreRestClient;

   public DatastoreMutationProvider(DatastoreRestClient datastoreRestClient) {
      _datastoreRestClient = datastoreRestClient;
   }

   public OperationResult add(DatastoreSpec spec) throws Exception {
      OperationResult result = new OperationResult();
      _datastoreRestClient.add(spec2DatastoreAdd(spec));
      result.result = true;
      return result;
   }

   public OperationResult remove(URI uri, DatastoreSpec spec) throws Exception {
      OperationResult result = new OperationResult();
      _datastoreRestClient.delete(spec.name);
      result.result = spec;
      return result;
   }

   /**
    * A null or empty type leaves the type unset. A string that matches no DatastoreType constant
    * exactly (valueOf is case-sensitive) is logged and also left unset, so the add still goes
    * ahead without a type.
    */
   private static DatastoreAdd spec2DatastoreAdd(DatastoreSpec spec) {
      DatastoreAdd datastore = new DatastoreAdd();
      datastore.setName(spec.name);

      if (spec.type != null && spec.type.length() > 0) {
         try {
            datastore.setType(Datastore.DatastoreType.valueOf(spec.type));
         } catch (Exception e) {
            _logger.error("Invalid datastore type:" + spec.type + e.getMessage());
         }
      }
      datastore.setSpec(spec.spec);
      return datastore;
   }

}
