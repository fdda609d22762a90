/*
 * Passes a cluster upgrade request straight to the cluster REST client and wraps the reply in an
 * OperationResult, with no checking or mapping of the spec on the way.
 */
package com.vmware.openstack.vcplugin.uiservice.adapter.mutation;

import com.vmware.openstack.vcplugin.uiservice.adapter.mutation.specs.ClusterUpgradeSpec;
import com.vmware.openstack.vcplugin.uiservice.model.OperationResult;
import com.vmware.openstack.vcplugin.uiservice.rest.ClusterRestClient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClusterUpgradeMutationProvider {
    private final ClusterRestClient _restClient;

    private static final Log _logger = LogFactory.getLog(ClusterUpgradeMutationProvider.class);

    public ClusterUpgradeMutationProvider(ClusterRestClient restClient) {
        _restClient = restClient;
    }

    /**
     * Cluster name, action and data pass through unchanged. The result is the server's answer.
     */
    public OperationResult add(ClusterUpgradeSpec spec) throws Exception {
        OperationResult result = new OperationResult();
        // Any exception from the client reaches the caller and no result object is returned.
        result.result = _restClient.upgradeByAction(spec.getClusterName(), spec.getAction(), spec.getData());
        return result;
    }

}
