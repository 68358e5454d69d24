package com.mobile.chopstick.portal.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to a resource backup request: where to upload, and the ids of the
 * resources it wants uploaded.
 */
public class BackupInfo {

	private String uploadUrl;
	/**
	 * Starts empty rather than null, so it can be iterated unset. The setter stores whatever list
	 * it is given, null included.
	 */
	private List<String> resourceIdList = new ArrayList<String>();

	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	public List<String> getResourceIdList() {
		return resourceIdList;
	}

	public void setResourceIdList(List<String> resourceIdList) {
		this.resourceIdList = resourceIdList;
	}
}
