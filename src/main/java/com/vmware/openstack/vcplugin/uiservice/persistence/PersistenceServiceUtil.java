/*
 * Loads and saves one UserData record as JSON text in the openstack_oms_connect_info.tmp store,
 * with FileDbUtils handling the file and JsonParseUtil handling the conversion. Saving first loads
 * the current record and overlays only the non-blank fields of the new one, so both methods share
 * that one file and every save begins with a query.
 */
package com.vmware.openstack.vcplugin.uiservice.persistence;

import com.vmware.openstack.vcplugin.uiservice.model.UserData;
import com.vmware.openstack.vcplugin.uiservice.util.FileDbUtils;
import com.vmware.openstack.vcplugin.uiservice.util.JsonParseUtil;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @Description: the persistence service util class
 */
public class PersistenceServiceUtil {
    private static final Log _logger = LogFactory.getLog(PersistenceServiceUtil.class);

    /**
     * query system user data
     */
    public static UserData queryUserData() {
        UserData userData = null;
        String content = FileDbUtils.readDbFileContent("openstack_oms_connect_info.tmp").trim();
        // Content of two characters or fewer is skipped; for example "{}" has length 2, so the
        // method returns null rather than an object whose fields are all null.
        if (content.length() > 2 && content.contains("{")) {
            try {
                userData = (UserData) JsonParseUtil.convertStringToObject(content, UserData.class);
            } catch (IOException e) {
                _logger.error("Filed to read user data.");
                userData = null;
            }
        }
        return userData;
    }
    
    /**
     * save or update system user data
     */
    public static void saveOrUpdateUserData(UserData userData) {
        String content = null;
        if(userData != null) {
            try {
                UserData oldUserData = queryUserData();
                if(oldUserData != null) {
                    // A field is copied only if it is non-null and non-blank once trimmed; for
                    // example, an ip of two spaces keeps the stored ip. The copied value itself is
                    // not trimmed.
                    if(userData.getOms_ip() != null && userData.getOms_ip().trim().length() > 0) {
                        oldUserData.setOms_ip(userData.getOms_ip());
                    }
                    if(userData.getOms_thumbprint() != null && userData.getOms_thumbprint().trim().length() > 0) {
                        oldUserData.setOms_thumbprint(userData.getOms_thumbprint());
                    }
                    if(userData.getOms_vc_objectRef() != null && userData.getOms_vc_objectRef().trim().length() > 0) {
                        oldUserData.setOms_vc_objectRef(userData.getOms_vc_objectRef());
                    }
                    if(userData.getOms_vm_name() != null && userData.getOms_vm_name().trim().length() > 0) {
                        oldUserData.setOms_vm_name(userData.getOms_vm_name());
                    }
                } else {
                    // With nothing readable on file, the given object is stored whole, including
                    // its blank fields.
                    oldUserData = userData;
                }
                content = JsonParseUtil.convertObjectToString(oldUserData);
            } catch (IOException e) {
                _logger.error("Filed to save user data.");
                content = null;
            }
            // Content is still null after a conversion failure, so the file keeps its old text
            // instead of being overwritten.
            if (content != null) {
                FileDbUtils.saveDbFileContent("openstack_oms_connect_info.tmp", content, false);
            }
        }
    }
}
