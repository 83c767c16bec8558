/*
 * Holds a feedback message before it is submitted: contact, address, content, community id and a
 * list of attachments. Every string starts empty rather than null, and the list is created once
 * and handed out directly, so callers fill it in place.
 */
package com.meldevo.wificlient.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈（gbookSet），附件先逐个上传再提交
 */
public class Feedback {

	private String contact = "";
	// 地址，提交时作为 tel 发送
	private String address = "";
	private String content = "";
	private String communityId = "";
	/**
	 * Never reassigned, so every getAttachments call returns this same list.
	 */
	private List<Attachment> attachments = new ArrayList<Attachment>();

	public Feedback() {

	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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
