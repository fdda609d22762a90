/*
 * Carries LDAP or Active Directory identity settings together with the results of validating them.
 * The settings cover connection and bind details, user and group search bases, filters and
 * attribute names, AD domains, sites and controllers, and certificates. The results are the
 * status, warning and validated flag. All fields are public and are read and written directly,
 * without accessors.
 */
package com.vmware.openstack.vcplugin.uiservice.model;

import com.vmware.openstack.apitypes.CertificateRead;

import java.util.List;
import java.util.Map;

public class LdapValidatorInfo {

   public String type;
   public String ldap_certificate;
   /**
    * Boolean wrappers, here and below, keep null (unset) apart from false.
    */
   public Boolean ldap_use_tls;
   public String ldap_url;
   public String ldap_user;
   public String ldap_password;
   public String ldap_query_scope;
   public String ldap_user_tree_dn;
   public String ldap_user_filter;
   public String ldap_group_tree_dn;
   public String ldap_group_filter;
   public String admin_user;
   public String admin_password;
   public String ldap_user_objectclass;
   public String ldap_user_id_attribute;
   public String ldap_user_name_attribute;
   public String ldap_user_mail_attribute;
   public String ldap_user_pass_attribute;
   public String ldap_user_enabled_attribute;
   public String ldap_group_objectclass;
   public String ldap_group_id_attribute;
   public String ldap_group_name_attribute;
   public String ldap_group_member_attribute;
   public String ldap_group_desc_attribute;
   /**
    * The only field with a default, so a new object reports "valid" until something changes it.
    */
   public String status = "valid";
   public String warning;
   public Boolean force_ldaps;
   public CertificateRead[] ldap_certificate_reads;
   public String validation_type;

   public String ad_domain_names;
   public String ad_domain_controllers;
   public String ad_site;
   public String ldap_keystone_domain_name;

   public String id;
   public String keystone_backend;
   /**
    * Declared in C-style array syntax, which gives the same type as String[].
    */
   public String ldap_certificates[];
   /**
    * Each user or group is a map of strings to strings; no keys are fixed here.
    */
   public List<Map<String, String>> users;
   public List<Map<String, String>> groups;
   public String ldap_admin_user;
   public Boolean validated;
   public String ldap_load_balanced_url;
   public Boolean ldap_auto_load_balancing_enabled;
   public String ad_sites[];
   public String domain_controllers[];
   public String ldap_tls_req_cert;
   public String ldap_alias_dereferencing;
   public Boolean ldap_chase_referrals;
   public Boolean ad_use_global_catalog;

}
