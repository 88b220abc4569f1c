package cn.drarara.city.client.entity;

/**
 * 用户头像附件
 */
public class Attachment extends BaseObject {

	private String userId;
	private String attachmentUrl;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAttachmentUrl() {
		return attachmentUrl;
	}

	public void setAttachmentUrl(String attachmentUrl) {
		this.attachmentUrl = attachmentUrl;
	}
}
