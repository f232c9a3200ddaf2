/*
 * Mutable holder for the current game role: the SDK user id, role id, name, level, server id and
 * an extra string, each set on its own through a setter. Role name, level and ext have no getters,
 * so outside code sees them only through toString.
 */
package com.evrania.sdk.entity;

/**
 * Description : 当前登录的游戏角色
 */
public class R2GameRoleInfo {

    private String r2Uid;
    private String roleId;
    private String roleName;
    private String level;
    private String serverId;
    private String ext;

    public String getR2Uid() {
        return r2Uid;
    }

    public void setR2Uid(String r2Uid) {
        this.r2Uid = r2Uid;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * Level is kept as text, not a number, so no range is checked.
     */
    public void setLevel(String level) {
        this.level = level;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    @Override
    public String toString() {
        return "R2GameRoleInfo{r2Uid=" + r2Uid + ", roleId=" + roleId + ", roleName=" + roleName
                + ", level=" + level + ", serverId=" + serverId + ", ext=" + ext + "}";
    }
}
