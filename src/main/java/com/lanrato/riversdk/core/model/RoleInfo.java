/*
 * Holds the server id, role id and role name of the current game role as an immutable value.
 */
package com.lanrato.riversdk.core.model;

/**
 * The current game role.
 */
public class RoleInfo {

    private final String serverId;
    private final String roleId;
    private final String roleName;

    /**
     * Arguments are stored as given, nulls included, and no field can change after construction.
     */
    public RoleInfo(String serverId, String roleId, String roleName) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    /** The game reports no level with the role (sqSDKReportServerCode): null. */
    public String getRoleLevel() {
        return null;
    }
}
