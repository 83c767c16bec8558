/*
 * Collects a repair request's fields (reporter name, phone, address, title, content, type,
 * community id) and an attachment list before submission. Strings default to empty and type to 0,
 * and the list is created once and returned directly, so callers add attachments to it in place.
 */
package com.meldevo.wificlient.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 报修信息（repairsSet），附件先逐个上传再提交
 */
public class RepairInfo {

	private String repairName = "";
	private String phoneNumber = "";
	private String address = "";
	private String title = "";
	private String content = "";
	// 报修类型（公共/个人）
	private int type;
	private String communityId = "";
	/**
	 * Never reassigned, so every getAttachments call sees the same list.
	 */
	private List<Attachment> attachments = new ArrayList<Attachment>();

	public RepairInfo() {

	}

	public String getRepairName() {
		return repairName;
	}

	public void setRepairName(String repairName) {
		this.repairName = repairName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCommunityId() {
		return communityId;
	}

	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}

	/**
	 * 不会为 null，附件直接加到这个列表里
	 */
	public List<Attachment> getAttachments() {
		return attachments;
	}

}
