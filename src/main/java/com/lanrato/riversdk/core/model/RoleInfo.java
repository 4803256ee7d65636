package com.lanrato.riversdk.core.model;

/**
 * The current game role.
 */
public class RoleInfo {

    private final String serverId;
    private final String roleId;
    private final String roleName;
    private String roleLevel;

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

    /** null until set. */
    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }
}
