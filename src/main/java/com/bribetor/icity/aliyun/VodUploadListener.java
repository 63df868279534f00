/*
 * Reports video upload progress, then the video id or an error.
 */
package com.bribetor.icity.aliyun;

public interface VodUploadListener {

    void onProgress(long uploadedSize, long totalSize);

    void onSucceed(String vid, String imageUrl);

    void onFail(String errorCode, String errorMessage);
}
