// Stand-in for the BPMini reporting SDK's role information (the outside SDK can't be had).
package com.bp.sdkmini;

public class BPMiniRoleInfo {
	String roleId;
	String roleName;
	int roleLevel;
	int serverId;
	String serverName;

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
}
