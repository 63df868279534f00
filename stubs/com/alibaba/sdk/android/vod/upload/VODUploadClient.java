// Plain stand-in for Aliyun VOD upload's VODUploadClient.
package com.alibaba.sdk.android.vod.upload;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

public interface VODUploadClient {

	void init(VODUploadCallback callback);

	void addFile(String filePath, VodInfo vodInfo);

	void start();

	void setUploadAuthAndAddress(UploadFileInfo info, String uploadAuth, String uploadAddress);
}
