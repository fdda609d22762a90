/*
 * Gathers the shared string and number constants for this package: relative URL path segments,
 * base URL pieces, message text, table headings, numeric status and error codes, separators, and
 * fixed value sets such as actions, deployment types, TLS versions and backend names. The class
 * has no methods and no state beyond its static fields. Most path values carry no leading or
 * trailing slash, so forming a path needs URL_PATH_SEPARATOR or a base that already ends in one.
 */
package com.vmware.openstack.vcplugin.uiservice.rest;

public class Constants {
    public static final String DEFAULT_PORT = ":8443";
    /**
     * These are the classic Spring Security form-login and logout processing paths; they have no
     * leading slash, so /oms/ plus this value gives /oms/j_spring_security_check.
     */
    public static final String REST_PATH_LOGIN = "j_spring_security_check";
    public static final String REST_PATH_LOGOUT = "j_spring_security_logout";
    public static final String REST_PATH_DATACENTER = "datacenter";
    public static final String REST_PATH_DATACENTERS = "datacenters";
    public static final String REST_PATH_CLUSTER = "cluster";
    public static final String REST_PATH_CLUSTERS = "clusters";
    public static final String REST_PATH_CLUSTERS_PLAN = "plan";
    public static final String REST_PATH_CLUSTERS_SCALEOUT = "scaleout";
    /**
     * Holds the same text as REST_PATH_CONFIG below, so both names produce the identical path
     * segment.
     */
    public static final String REST_PATH_CLUSTER_CONFIG = "config";
    public static final String REST_PATH_VC_CONFIG = "vcconf";
    public static final String REST_PATH_NETWORK = "network";
    public static final String REST_PATH_NETWORKS = "networks";
    public static final String REST_PATH_DVS = "dvs";
    public static final String DNS_CHANGE = "async";
    public static final String REST_PATH_DATASTORES = "datastores";
    public static final String REST_PATH_DATASTORE = "datastore";
    public static final String REST_PATH_CONFIG = "config";
    public static final String REST_PATH_BUNDLES = "bundles";
    public static final String REST_PATH_PROFILE = "profile";
    public static final String REST_PATH_ACTION_RETRY = "retry";
    public static final String REST_PATH_SPEC = "spec";
    public static final String REST_PATH_NODEGROUP = "nodegroup";
    public static final String REST_PATH_VCCHECK = "verifyvccredential";
    public static final String REST_PATH_COMPUTE_VCCHECK = "authvc";
    public static final String REST_PATH_SERVICES = "services";
    public static final String REST_PATH_UPGRADE = "upgrade";
    public static final String REST_PATH_UPGRADE_PROVISION = "provision";
    public static final String REST_PATH_UPGRADE_PROVISION_RETRY = "provisionRetry";
    public static final String REST_PATH_UPGRADE_CONFIGURE = "configure";
    public static final String REST_PATH_UPGRADE_SWITCH = "switch";
    public static final String REST_PATH_UPGRADE_SWITCHES = "switches";
    public static final String REST_PATH_UPGRADE_RESTORE = "restore";
    public static final String REST_PATH_UPGRADE_RECLAIM = "reclaim";
    public static final String REST_PATH_UPGRADE_STATUS = "status";
    public static final String REST_PATH_DEPLOYMENT_TEMPLATE = "deploymenttemplate";
    public static final String REST_PATH_UNCONFIG_CEILOMETER = "unconfigceilometer";
    public static final String REST_PATH_CONFIG_CEILOMETER = "ceilometer";
    public static final String REST_PATH_SHARED_EDGE_CLUSTER_WITH_NOVA = "allowsharededgecluster";
    public static final String REST_PATH_ALLOW_MULTI_VC = "multivc";
    public static final String NSXV_CERT_CHECK = "nsx-certificate";
    public static final String LDAP_CERT_CHECK = "ldap-certificate";
    public static final String VC_CERT_CHECK = "vc-certificate";
    public static final String CHECK_CERT_VC = "checkvccert";
    public static final String LDAP_PROTOCOL_PREFIX = "ldap://";
    public static final String LDAP_PROTOCOL_SSL_PREFIX = "ldaps://";
    public static final String CEIP_URL = "datacollector";
    public static final String CEIP_PFILE = "phauditfile";
    /**
     * Ends in "action=", so an action value is appended straight on; for example,
     * ACTION_CLUSTER_STOP gives services/ceilometer?action=stop.
     */
    public static final String CEILO_STARTSTOP = "services/ceilometer?action=";
    public static final String IP_STATUS = "checkipstatus";
    public static final String PROPERTY_FILE = "cli.properties";
    public static final String PROPERTY_HOST = "host";
    public static final String HTTPS_CONNECTION_PREFIX = "https://";
    public static final String HTTPS_CONNECTION_SUFFIX = "/oms/api/";
    /**
     * Appended to HTTPS_CONNECTION_LOGIN_SUFFIX, this gives /oms/api/, the same text as
     * HTTPS_CONNECTION_SUFFIX.
     */
    public static final String HTTPS_CONNECTION_API = "api/";
    public static final String HTTPS_CONNECTION_LOGIN_SUFFIX = "/oms/";
    /**
     * Values such as validators/idp contain an inner slash, so one constant spans two path
     * segments.
     */
    public static final String LDAP_PATH = "validators/idp";
    public static final String LDAP_UPDATE = "keystonebackend";
    public static final String LDAP_IDENTITY_UPDATE = "configkeystonedomains";
    public static final String IDENTITY_API = "keystonedomains";
    /**
     * Spans two segments, unlike the single-segment IDENTITY_API above.
     */
    public static final String IDENTITY_APIS = "keystone/domains";
    public static final String NSXV_PATH = "validators/nsxv";
    public static final String NSXT_PATH = "validators/nsxt";
    public static final String QUERY_EDGE_CLUSTERS = "edgeClusters";
    public static final String DESIGNATE_PATH = "validators/designate";
    public static final String DEPLOYMENT_PATH = "validators/deployment";
    public static final String CONF_PATH = "conf";
    public static final String VALI_SYSLOG = "validateSyslogServerConfig";
    public static final String VCIP_PATH = "vcip";
    public static final String VC_INFO_PATH = "vcinfo";
    public static final String UPLOAD_PATCH = "uploadpatch";
    public static final String QUERY_PATCHES = "querypatches";
    public static final String APPLY_PATCH = "applypatch";
    public static final String REVERT_PATCH = "revertpatch";
    public static final String QUERY_COMPUTE_VCENTER_SERVER = "queryComputeVcenterServers";
    public static final String QUERY_COMPUTE_VC_CERT = "query-compute-vc-certificate";
    public static final String COMPUTE_VC_SERVER = "vc";
    public static final String COMPUTE_VC_SERVER_ZONES = "availabilityzones";
    public static final String VIO_SOLUTION_LICENSE_EXPIRED_PATH = "license";
    public static final String CONFIG_TASKS = "config_tasks";
    public static final String CONFIG_ENABLE_DESIGNATE = "enable_designate";
    public static final String CONFIG_DISABLE_DESIGNATE = "unconfig_designate";
    public static final String CONNECT_SUCCESS = "Connected";
    public static final String CONNECT_FAILURE = "Cannot connect to the host";
    public static final String CONNECT_UNAUTHORIZATION_CONNECT = "The connection is refused, may be invalid username or invalid password, try to reconnect!";
    public static final String CONNECT_SESSION_TIME_OUT = "Session timeout, run connect again!";
    public static final String DISCONNECT_FAILURE = "Diconnect failed";
    public static final String FORMAT_TABLE_COLUMN_NAME = "NAME";
    public static final String FORMAT_TABLE_COLUMN_STATUS = "STATUS";
    public static final String FORMAT_TABLE_COLUMN_IP = "IP";
    public static final String FORMAT_TABLE_COLUMN_TASK = "TASK";
    public static final int FORMAT_COLUMN_DISTANCE = 2;
    public static final String PARAM_PROMPT_CONTINUE_MESSAGE = "Are you sure you want to continue (Y/N)? ";
    public static final String OUTPUT_OP_RESULT_FAIL = "failed";
    /**
     * Starts with a question mark, so it fits only onto a path that has no query string yet.
     */
    public static final String QUERY_DETAIL = "?details=true";
    public static final String PROPERTY_FILE_HOST_COMMENT = "update host information";
    public static final String PROPERTY_FILE_HOST_FAILURE = "cannot update the host information";
    public static final String HTTP_VERB_ERROR = "Mismatched http verb";
    public static final String REST_PATH_TASKS = "tasks";
    public static final String REST_PATH_GETTASK = "task";
    public static final String DEFAULT_VENDOR = "Apache";
    public static final String OUTPUT_LOG_INFO = "you can get task failure details from openstack server log at: ";
    /**
     * Two wildcard patterns are held in one string, separated by a comma.
     */
    public static final String COMMON_LOG_FILE_PATH = "/opt/oms/logs/openstack*,/opt/oms/logs/ironfan*";
    public static final String CONNECT_UNAUTHORIZATION_OPT = "The connection is refused, may be overtime session, try to reconnect!";
    public static final String NEED_CONNECTION = "No OpenStack Manager server can be found, connect to one first.";
    public static final String CONNECT_CHECK_LOGIN = "You are not logged in, run connect first!";
    public static final String OUTPUT_INDENT = "  ";
    /**
     * The key and the cluster action values below are all lowercase except scaleOut, so a
     * case-sensitive comparison must keep its capital O.
     */
    public static final String ACTION_KEY = "action";
    public static final String ACTION_KEY_ATTRIBUTES = "attributes";
    public static final String ACTION_KEY_HOSTNAMES = "hostnames";
    public static final String ACTION_CLUSTER_START = "start";
    public static final String ACTION_CLUSTER_RESTART = "restart";
    public static final String ACTION_CLUSTER_PAUSE = "pause";
    public static final String ACTION_CLUSTER_PATCH = "patch";
    public static final String ACTION_CLUSTER_STOP = "stop";
    public static final String ACTION_CLUSTER_RESIZE = "resize";
    public static final String ACTION_CLUSTER_RETRY = "retry";
    public static final String ACTION_CLUSTER_SCALE = "scale";
    public static final String ACTION_CLUSTER_SCALE_OUT = "scaleOut";
    public static String OMS_MGMT_EXTENTION_KEY = "mgmtExtensionKey";
    public static String OMS_MGMT_REF_ID = "mgmtRefId";
    public static String OMS_SERVER_GUID = "serverGuid";
    public static String DEFAULT_NULL_IP = "N/A";
    /**
     * 514 is the standard syslog port.
     */
    public static final int SYSLOG_SERVER_DEFAULT_PORT = 514;
    public static final int SYSLOG_SERVER_SOCKET_TIMEOUT = 5000;
    /**
     * 3000 milliseconds is three seconds.
     */
    public static final int HTTPS_CONNECTION_TIME_OUT_MILLS = 3000;
    /**
     * 200 and 500 are the HTTP OK and internal server error codes, while the failure codes below
     * are negative, so they can never equal any HTTP status.
     */
    public static final int CONNECTION_SUCCESS = 200;
    public static final int CONNECTION_SERVER_ERROR = 500;
    /**
     * Each negative code is distinct: -1 through -8, then -10 and -11 further down.
     */
    public static final int CONNECTION_ERROR_SSO = -1;
    public static final int CONNECTION_ERROR_VERSION = -2;
    public static final int CONNECTION_ERROR_URL = -3;
    public static final int CONNECTION_ERROR_SERVER = -4;
    public static final int CONNECTION_ERROR_CERTIFICATE = -5;
    public static final int CONNECTION_ERROR_OTHER = -6;
    public static final int CONNECTION_ERROR_VC_TO_SERVER = -7;
    public static final int CONNECTION_ERROR_VC_SESSION = -8;
    public static final int CONNECTION_ERROR = -10;
    public static final int TEST_CONNECTION_SUCCESS = 1;
    public static final int JSON_STRING_CONVERT_TO_OBJECT_ERROR = -11;
    public static final String CERT_PATH = "openstack/cert-alias";
    public static final String VMIP_PATH = "openstack/vm-ip";
    public static final String KEY_CERT = "openstack_cert_alias";
    public static final String KEY_VMIP = "openstack_vm_ip";
    public static final String KEY_SOR = "openstack_serverObjectRef";
    public static final String KEY_NAME = "openstack_vmname";
    public static final String SERVER_OBJECT_REF_KEY = "value";
    public static final String DB_DATA_SEPARATOR = "#";
    public static final String URL_PATH_SEPARATOR = "/";
    /**
     * Passed as a regular expression, for example to String.split, a lone dot matches any
     * character, so it must first be quoted with Pattern.quote or escaped.
     */
    public static final String DOTS_SEPARATOR = ".";
    /**
     * The literal holds a single backslash character; the doubling is only Java source syntax.
     */
    public static final String ESCAPE_CHARACTER = "\\";
    public static final String COLON_PATH_SEPARATOR = ":";
    /**
     * These three-character markers, like the comma and semicolon below, contain no regex-special
     * characters, so String.split takes them literally.
     */
    public static final String ERROR_MESSAG_SEPARATOR = "<->";
    public static final String ERROR_MESSAG_PARAM_SEPARATOR = "<@>";
    public static final String IP_SPLIT = ",";
    public static final String IPRANGE_SPLIT = ";";
    /**
     * The patch actions are upper-case words, unlike the lowercase cluster actions above.
     */
    public static final String PATCH_ACTION_APPLY = "APPLY";
    public static final String PATCH_ACTION_STAGE = "STAGE";
    public static final String PATCH_ACTION_REVERT = "REVERT";
    public static final String PATCH_ACTION_DOWNLOAD = "DOWNLOAD";
    public static final String PATCH_ACTION_NONE = "NONE";
    public static final String PATCH_ACTION_UNSTAGE = "UNSTAGE";
    /**
     * Bounded by # on both sides, which is the same character as DB_DATA_SEPARATOR, so a string
     * that holds the placeholder splits into extra parts on that separator.
     */
    public static final String VERSION_PLACEHOLDER = "#PLUGIN_UI_VERSION#";
    /**
     * These are the strings "yes" and "no", not booleans.
     */
    public static final String UPGRADE_ENABLE = "yes";
    public static final String UPGRADE_DISABLE = "no";
    public static final String REST_PATH_HORIZON = "/horizon";
    /**
     * Anchored at both ends, it needs one or more letters, digits, underscores, dots or hyphens;
     * inside the brackets the dot and the trailing hyphen are literal. For example, "vio-1.a_b"
     * matches, "my cluster" fails on the space, and an empty name fails.
     */
    public static final String clusterNameRegExp = "^[a-zA-Z0-9_.-]+$";
    public static final String PTACH_UPLOAD_FOLDER = "OpenstackPatchFileTemp";
    public static final String NO_TASK = "noTask";
    public static final String DEPLOYMENT_TYPE_SINGLEVM = "SINGLEVM";
    public static final String DEPLOYMENT_TYPE_MEDIUM = "MEDIUM";
    public static final String DEPLOYMENT_TYPE_LARGE = "LARGE";
    public static final String DEPLOYMENT_TYPE_PARAM_NAME = "deployment_type";
    /**
     * 443 is the standard HTTPS port.
     */
    public static final int COMPUTE_VC_DEFAULT_PORT = 443;
    public static final String ACTION_ADD = "add";
    public static final String ACTION_EDIT = "edit";
    public static final String ACTION_REMOVE = "remove";
    public static final String ACTION_ADD_IPRANGE = "addIPRange";
    public static final String ACTION_REMOVE_IPRANGE = "removeIPRange";
    /**
     * These are the protocol names Java's JSSE accepts, for example in SSLContext.getInstance or
     * setEnabledProtocols.
     */
    public static final String TLS_v1 = "TLSv1";
    public static final String TLS_v1_1 = "TLSv1.1";
    public static final String TLS_v1_2 = "TLSv1.2";
    public static final String NEUTRON_BACKEND_DVS = "dvs";
    public static final String NEUTRON_BACKEND_NSXV = "nsxv";
    /**
     * NEUTRON_BACKEND_NSXT holds nsxv3 while NEUTRON_BACKEND_NSX3 holds nsxt, so choose by the
     * value needed, not by the constant's name.
     */
    public static final String NEUTRON_BACKEND_NSXT = "nsxv3";
    public static final String NEUTRON_BACKEND_NSX3 = "nsxt";
    public static final String LDAP_INFO_STATUS_VALID = "valid";
    public static final String LDAP_INFO_STATUS_INVALID = "invalid";
    public static final String KEYSTONE_BACKEND = "keystone_backend";
    public static final String KEYSTONE_BACKEND_SQL = "sql";
    public static final String KEYSTONE_BACKEND_LDAP = "ldap";
    public static final String KEYSTONE_BACKEND_LIST_KEY = "multi_identity_sources";
    /*
     * spec classname constants.
     */
    public static final String ClusterAdditionSpec = "ClusterAdditionSpec";
    public static final String ClusterPowerSpec = "ClusterPowerSpec";
    public static final String ClusterCeilometerEditSpec = "ClusterCeilometerEditSpec";
    public static final String ClusterNodePowerSpec = "ClusterNodePowerSpec";
    public static final String ClusterPausePatchSpec = "ClusterPausePatchSpec";
    public static final String ClusterScaleSpec = "ClusterScaleSpec";
    public static final String ClusterRemoveNovaDatastoreSpec = "ClusterRemoveNovaDatastoreSpec";
    public static final String ClusterRemoveGlanceDatastoreSpec = "ClusterRemoveGlanceDatastoreSpec";
    public static final String PasswordSpec = "PasswordSpec";
    public static final String ClusterRemoveNovaNodeSpec = "ClusterRemoveNovaNodeSpec";
    public static final String SSLCertCreateSpec = "SSLCertCreateSpec";
    public static final String SSLCertUpdateSpec = "SSLCertUpdateSpec";
    public static final String ClusterUpgradeSpec = "ClusterUpgradeSpec";
    public static final String DatastoreSpec = "DatastoreSpec";
    public static final String LdapSpec = "LdapSpec";

    public static final String NetworkSpec = "NetworkSpec";
    public static final String ValidatorSpec = "ValidatorSpec";
    public static final String DESIGNATE = "designate";
    public static final String DESIGNATE_TYPE_INFOBLOX = "infoblox";
    public static final String DESIGNATE_TYPE_BIND9 = "bind9";
    public static final String DESIGNATE_TYPE_POWERDNS = "powerdns";
}
