/*
 * Gson mapping of server-wide chat settings: permission flags, the default notification type and a
 * file size limit.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;

public class SettingVo {
	@SerializedName("allow_ds_upload")
	public boolean allowDsUpload;

	@SerializedName("allow_guest")
	public boolean allowGuest;

	@SerializedName("allow_encryption")
	public boolean allowEncryption;

	@SerializedName("allow_read_status")
	public boolean allowReadStatus;

	/**
	 * The JSON key is notify_type; binding follows the annotation, so the field can be renamed
	 * without changing parsing.
	 */
	@SerializedName("notify_type")
	public String defaultNotificationType;

	@SerializedName("file_size_limit")
	public int fileSizeLimit;
}
