/*
 * Builds validation errors for directory lookups, certificates, networks, IP addresses,
 * datastores, cluster upgrades and Infoblox settings. Each static factory calls the public
 * constructor with the fixed category "VALIDATION", a message id equal to its own name, and its
 * arguments as details in parameter order. The factories only return the exception, so the caller
 * must throw it. All but one pass a null cause.
 */
package com.vmware.openstack.exception;

public class ValidationException extends BddException {

   /**
    * Fixed serialization version, so serialized instances of this class stay readable while its
    * serializable shape is unchanged.
    */
   private static final long serialVersionUID = 1L;

   /**
    * Implicitly calls BddException's no-argument constructor, so no category, message id, details
    * or cause are passed.
    */
   public ValidationException() {
   }

   /**
    * Every factory funnels through here and the category is always "VALIDATION". Details is a
    * varargs array, so a factory that passes no details yields an empty array rather than null.
    */
   public ValidationException(Throwable e, String messageId, Object... details) {
      super(e, "VALIDATION", messageId, details);
   }

   public static ValidationException DOMAIN_NAME_MISSING() {
      // Passes no details, so the details array is empty.
      return new ValidationException(null, "DOMAIN_NAME_MISSING");
   }

   public static ValidationException COMMUNICATION_ERROR(String domainName) {
      // The domain name is the only detail.
      return new ValidationException(null, "COMMUNICATION_ERROR", domainName);
   }

   public static ValidationException INVALID_CREDENTIALS() {
      return new ValidationException(null, "INVALID_CREDENTIALS");
   }

   public static ValidationException AUTHENTICATION_FAILURE(String domainName) {
      return new ValidationException(null, "AUTHENTICATION_FAILURE", domainName);
   }

   public static ValidationException USER_NOT_FOUND(String domainName) {
      return new ValidationException(null, "USER_NOT_FOUND", domainName);
   }

   public static ValidationException TOO_MANY_USERS(String domainName) {
      return new ValidationException(null, "TOO_MANY_USERS", domainName);
   }

   public static ValidationException TOO_MANY_OBJECTS(String objectClassName, int objectNumber) {
      // The int count is autoboxed to an Integer detail after the class name. For example
      // ("group", 500) becomes details ["group", 500].
      return new ValidationException(null, "TOO_MANY_OBJECTS", objectClassName, objectNumber);
   }

   public static ValidationException ATTRIBUTE_MISMATCH(String attrName, String objectClass) {
      // Details keep parameter order, with the attribute name first and the object class second.
      return new ValidationException(null, "ATTRIBUTE_MISMATCH", attrName, objectClass);
   }

   public static ValidationException GROUPS_NOT_FOUND() {
      return new ValidationException(null, "GROUPS_NOT_FOUND");
   }

   public static ValidationException SEARCH_ERROR(String detail) {
      return new ValidationException(null, "SEARCH_ERROR", detail);
   }

   public static ValidationException UNTRUSTED_CERTIFICATE(String domainName, String sigAlgoName) {
      // Two details, domain name then signature algorithm name.
      return new ValidationException(null, "UNTRUSTED_CERTIFICATE", domainName, sigAlgoName);
   }

   public static ValidationException UNABLE_TO_ADD_ROOT_CERTIFICATE(String ssoErrorCode) {
      return new ValidationException(null, "UNABLE_TO_ADD_ROOT_CERTIFICATE", ssoErrorCode);
   }

   public static ValidationException NO_CERTIFICATE_PROVIDED(String domainName) {
      return new ValidationException(null, "NO_CERTIFICATE_PROVIDED", domainName);
   }

   public static ValidationException NO_ACCESSIBLE_SERVERS(String detail) {
      return new ValidationException(null, "NO_ACCESSIBLE_SERVERS", detail);
   }

   public static ValidationException INACCESSIBLE_DC(String domainName) {
      return new ValidationException(null, "INACCESSIBLE_DC", domainName);
   }

   public static ValidationException VM_ALREADY_EXISTED_IN_CLUSTER(String vmName) {
      return new ValidationException(null, "VM_ALREADY_EXISTED_IN_CLUSTER", vmName);
   }

   public static ValidationException L3_GATEWAY_SERVICE_NOT_FOUND(String gatewayServiceId) {
      return new ValidationException(null, "L3_GATEWAY_SERVICE_NOT_FOUND", gatewayServiceId);
   }

   public static ValidationException TRANSPORT_ZONE_NOT_FOUND(String detail) {
      return new ValidationException(null, "TRANSPORT_ZONE_NOT_FOUND", detail);
   }

   public static ValidationException VM_ALREADY_EXISTED_IN_DATASTORE(String vmName, int datastoreNum) {
      // The datastore number is autoboxed to an Integer and follows the VM name.
      return new ValidationException(null, "VM_ALREADY_EXISTED_IN_DATASTORE", vmName, datastoreNum);
   }

   public static ValidationException IMAGES_ALREADY_EXISTED_IN_DATASTORE(String detail) {
      return new ValidationException(null, "IMAGES_ALREADY_EXISTED_IN_DATASTORE", detail);
   }

   public static ValidationException PUBLIC_VIP_WITHIN_EXTERNAL_NETWORK(String publicVIP, String networkCidr,
         String networkGateway) {
      // Three details in the order VIP, CIDR, gateway. Swapping the arguments changes what each
      // position holds.
      return new ValidationException(null, "PUBLIC_VIP_WITHIN_EXTERNAL_NETWORK", publicVIP, networkCidr,
            networkGateway);
   }

   public static ValidationException IP_WITHIN_MANAGEMENT_NETWORK(String ipName, String networkName, String ip,
         String networkCidr) {
      // Four details in the order ipName, networkName, ip, networkCidr. Any consumer that reads
      // details by position depends on this order.
      return new ValidationException(null, "IP_WITHIN_MANAGEMENT_NETWORK", ipName, networkName, ip, networkCidr);
   }

   public static ValidationException FAILED_TO_INSTALL_CERT() {
      return new ValidationException(null, "FAILED_TO_INSTALL_CERT");
   }

   /**
    *
    * @param networkLabel the network label
    * @param requiredNum the number of required ip address
    * @param availableNum the number of available ip address
    * @return the validation exception
    */
   public static ValidationException INSUFFICIENT_IP_ADDRESS(String networkLabel, long requiredNum, long availableNum) {
      // Both counts are autoboxed to Long. For example ("mgmt", 10, 4) yields details ["mgmt",
      // 10L, 4L], so the network label stays first.
      return new ValidationException(null, "INSUFFICIENT_IP_ADDRESS", networkLabel, requiredNum, availableNum);
   }

   public static ValidationException IP_ADDRESS_ALREADY_IN_USE(String ipLists, String network) {
      // The IP list is passed as one string detail, followed by the network.
      return new ValidationException(null, "IP_ADDRESS_ALREADY_IN_USE", ipLists, network);
   }

   public static ValidationException CLUSTER_ALREADY_UPDATED_VERSION(String omsVersion, String clusterVersion) {
      // Takes the same two arguments in the same order as the upgrade-path factory below, so only
      // the message id tells the two cases apart.
      return new ValidationException(null, "CLUSTER_ALREADY_UPDATED_VERSION", omsVersion, clusterVersion);
   }

   public static ValidationException CLUSTER_UPGRADE_PATH_NOT_SUPPORTED(String omsVersion, String clusterVersion) {
      return new ValidationException(null, "CLUSTER_UPGRADE_PATH_NOT_SUPPORTED", omsVersion, clusterVersion);
   }

   public static ValidationException CLUSTER_PLAN_FAILED(Throwable throwable) {
      // The only factory that records a cause. It passes the given throwable and no details.
      return new ValidationException(throwable, "CLUSTER_PLAN_FAILED");
   }

   public static ValidationException FAILED_TO_VALIDATE_IP_ADDRESSES() {
      return new ValidationException(null, "FAILED_TO_VALIDATE_IP_ADDRESSES");
   }

   public static ValidationException FAILED_TO_VALIDATE_SYSLOG_SERVER_HOST_ADDRESS() {
      return new ValidationException(null, "FAILED_TO_VALIDATE_SYSLOG_SERVER_HOST_ADDRESS");
   }

   public static ValidationException UNSUPPORTED_DEPLOYMENT_TYPE(String deploymentType) {
      // The rejected deployment type is the only detail.
      return new ValidationException(null, "UNSUPPORTED_DEPLOYMENT_TYPE", deploymentType);
   }

   public static ValidationException CANNOT_FETCH_CERTIFICATE(String host) {
      return new ValidationException(null, "CANNOT_FETCH_CERTIFICATE", host);
   }

   public static ValidationException CHECK_DEPLOYMENT_TYPE() {
      return new ValidationException(null, "CHECK_DEPLOYMENT_TYPE");
   }

   public static ValidationException MULTI_DOMAIN_MAX(String domainMax) {
      // The limit is passed as a String detail, not a number.
      return new ValidationException(null, "MULTI_DOMAIN_MAX", domainMax);
   }

   public static ValidationException KEYSTONE_DOMAIN_NAME_EXISTED(String keystoneDomainName) {
      return new ValidationException(null, "KEYSTONE_DOMAIN_NAME_EXISTED", keystoneDomainName);
   }

   public static ValidationException INVALID_INFOBLOX_WAPI_URL(String infobloxWapiURL) {
      // The URL is carried as given, as the single detail.
      return new ValidationException(null, "INVALID_INFOBLOX_WAPI_URL", infobloxWapiURL);
   }

   public static ValidationException FAILED_TO_VALIDATE_INFOBLOX_EXCEPTION(String cause) {
      // Carries the cause as a String detail rather than as a Throwable, so the cause argument
      // stays null.
      return new ValidationException(null, "FAILED_TO_VALIDATE_INFOBLOX_EXCEPTION", cause);
   }
}
