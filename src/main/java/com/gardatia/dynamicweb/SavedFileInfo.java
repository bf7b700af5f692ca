/*
 * Per-file outcome of an upload. ConfigTest reads the list of these from the savedFileInfos array
 * of the upload answer.
 */
package com.gardatia.dynamicweb;

/**
 * 上传文件的保存信息
 * 
 *
 */
public class SavedFileInfo {
	private long size;
	private String oldName;
	/**
	 * Without name formatting it equals the submitted name; ConfigTest saves keep.txt under
	 * keep.txt.
	 */
	private String newName;
	/**
	 * Explains why a file was not saved, for example "Invalid upload file name." for the names ..
	 * or page.jsp in ConfigTest.
	 */
	private String status;
	/**
	 * ConfigTest fetches this path and gets the saved bytes back.
	 */
	private String url;

	/** @return 文件大小 */
	public long getSize() {
		return size;
	}

	/** @param size 文件大小 */
	public void setSize(long size) {
		this.size = size;
	}

	/** @return 原文件名 */
	public String getOldName() {
		return oldName;
	}

	/** @param oldName 原文件名 */
	public void setOldName(String oldName) {
		this.oldName = oldName;
	}

	/** @return 保存的文件名 */
	public String getNewName() {
		return newName;
	}

	/** @param newName 保存的文件名 */
	public void setNewName(String newName) {
		this.newName = newName;
	}

	/** @return 保存状态 */
	public String getStatus() {
		return status;
	}

	/** @param status 保存状态 */
	public void setStatus(String status) {
		this.status = status;
	}

	/** @return 相对于web根目录的访问路径 */
	public String getUrl() {
		return url;
	}

	/** @param url 相对于web根目录的访问路径 */
	public void setUrl(String url) {
		this.url = url;
	}
}
