/*
 * Bean with getters and setters over four fields. treeId is also public and starts as the empty
 * string, while the other three start null. getTreeID and setTreeID read and write that same
 * public field.
 */
package com.dallalix.platform2mc.struct;

public class DeviceTree {
	public String treeId = "";
	private String treeName;
	private String treeVersion;
	private String rootId;

	public String getTreeID() {
		return treeId;
	}

	public void setTreeID(String treeId) {
		this.treeId = treeId;
	}

	public String getTreeName() {
		return treeName;
	}

	public void setTreeName(String treeName) {
		this.treeName = treeName;
	}

	public String getTreeVersion() {
		return treeVersion;
	}

	public void setTreeVersion(String treeVersion) {
		this.treeVersion = treeVersion;
	}

	public String getRootId() {
		return rootId;
	}

	public void setRootId(String rootId) {
		this.rootId = rootId;
	}
}
