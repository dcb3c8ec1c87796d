/*
 * Game character data, filled in by setters and turned into a flat map for the order request.
 */
package com.dramerix.sdk.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 角色信息
 */
public class RoleInfo {

    private String roleId;
    private String roleName;
    private String roleLevel;
    private String zoneId;
    private String zoneName;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    /**
     * 角色信息转为Map，下单时作为 role_info 上传
     */
    public Map<String, Object> getJson() {
        // A new map is built on every call, and unset fields go in as null values rather than
        // being left out.
        Map<String, Object> map = new HashMap<>();
        map.put("role_id", roleId);
        map.put("role_name", roleName);
        map.put("role_level", roleLevel);
        // The zone fields are sent under the server_ keys.
        map.put("server_id", zoneId);
        map.put("server_name", zoneName);
        return map;
    }
}
