/*
 * Receives one OSS upload's byte progress, then success with the caller's index and object name,
 * or the failure's exceptions.
 */
package com.bribetor.icity.aliyun;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

public interface OssObjectUploadListener {

    public void onProgress(long currentSize, long totalSize);

    public void onSuccess(int index, String ossObjectName);

    public void onFail(ClientException clientException, ServiceException serviceException);
}
