/*
 * Holds one attachment string for a post; when it is never set, getAttachment returns null.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 帖子的附件图片
 */
public class Attachment implements Serializable {

	private static final long serialVersionUID = -8960647814055988081L;
	private String attachment;

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}
}
