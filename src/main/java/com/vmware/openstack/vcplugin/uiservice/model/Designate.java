/*
 * Holds the DNS service settings for one cluster. These are whether the feature is on, its type,
 * and connection details for a DNS server, an rndc host, a pdns API endpoint and an infoblox WAPI
 * service, plus a name-server group. Each accessor stores and returns its value as given. Nothing
 * checks that the fields fit the chosen designate_type or that the ports are numeric. The fields
 * have package access, so other classes in the model package can also reach them directly, without
 * the accessors.
 */
package com.vmware.openstack.vcplugin.uiservice.model;

public class Designate {

   /**
    * Names the cluster these settings belong to; nothing here checks that such a cluster exists.
    */
   String clusterName;

   String designate_type;

   /**
    * A Boolean wrapper, so null (never set) stays distinct from false. Unboxing a null into a
    * boolean throws NullPointerException.
    */
   Boolean designate_enabled;

   String designate_dns_server;

   /**
    * Ports are kept as strings, so any text is accepted; code that parses them must handle empty
    * or non-numeric values.
    */
   String designate_dns_port;

   String designate_rndc_host;

   String designate_rndc_port;

   /**
    * This key, the pdns API key and the infoblox password are held as strings and returned
    * unchanged by their getters.
    */
   String designate_rndc_key;

   String designate_pdns_api_endpoint;

   String designate_pdns_api_key;

   String designate_infoblox_wapi_url;

   String designate_infoblox_password;

   String designate_infoblox_username;

   String designate_ns_group;

   public String getClusterName() {
      return clusterName;
   }

   public void setClusterName(String clusterName) {
      this.clusterName = clusterName;
   }

   public String getDesignate_type() {
      return designate_type;
   }

   public void setDesignate_type(String designate_type) {
      this.designate_type = designate_type;
   }

   public Boolean getDesignate_enabled() {
      return designate_enabled;
   }

   public void setDesignate_enabled(Boolean designate_enabled) {
      this.designate_enabled = designate_enabled;
   }

   public String getDesignate_dns_server() {
      return designate_dns_server;
   }

   public void setDesignate_dns_server(String designate_dns_server) {
      this.designate_dns_server = designate_dns_server;
   }

   public String getDesignate_dns_port() {
      return designate_dns_port;
   }

   public void setDesignate_dns_port(String designate_dns_port) {
      this.designate_dns_port = designate_dns_port;
   }

   public String getDesignate_rndc_host() {
      return designate_rndc_host;
   }

   public void setDesignate_rndc_host(String designate_rndc_host) {
      this.designate_rndc_host = designate_rndc_host;
   }

   public String getDesignate_rndc_port() {
      return designate_rndc_port;
   }

   public void setDesignate_rndc_port(String designate_rndc_port) {
      this.designate_rndc_port = designate_rndc_port;
   }

   public String getDesignate_rndc_key() {
      return designate_rndc_key;
   }

   public void setDesignate_rndc_key(String designate_rndc_key) {
      this.designate_rndc_key = designate_rndc_key;
   }

   public String getDesignate_pdns_api_endpoint() {
      return designate_pdns_api_endpoint;
   }

   public void setDesignate_pdns_api_endpoint(String designate_pdns_api_endpoint) {
      this.designate_pdns_api_endpoint = designate_pdns_api_endpoint;
   }

   public String getDesignate_pdns_api_key() {
      return designate_pdns_api_key;
   }

   public void setDesignate_pdns_api_key(String designate_pdns_api_key) {
      this.designate_pdns_api_key = designate_pdns_api_key;
   }

   public String getDesignate_infoblox_wapi_url() {
      return designate_infoblox_wapi_url;
   }

   public void setDesignate_infoblox_wapi_url(String designate_infoblox_wapi_url) {
      this.designate_infoblox_wapi_url = designate_infoblox_wapi_url;
   }

   public String getDesignate_infoblox_password() {
      return designate_infoblox_password;
   }

   public void setDesignate_infoblox_password(String designate_infoblox_password) {
      this.designate_infoblox_password = designate_infoblox_password;
   }

   public String getDesignate_infoblox_username() {
      return designate_infoblox_username;
   }

   public void setDesignate_infoblox_username(String designate_infoblox_username) {
      this.designate_infoblox_username = designate_infoblox_username;
   }

   public String getDesignate_ns_group() {
      return designate_ns_group;
   }

   public void setDesignate_ns_group(String designate_ns_group) {
      this.designate_ns_group = designate_ns_group;
   }

}
