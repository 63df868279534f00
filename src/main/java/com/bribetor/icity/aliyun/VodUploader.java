/*
 * Uploads one local video through the VOD upload client after first asking the app's own server
 * for upload credentials. startUpload generates a name and sends it with the file size to
 * IcityClient. On success it stores the returned auth, address and video id in fields, then queues
 * the file and starts the client. The client's callback reads those fields back: onUploadStarted
 * hands over the auth and address, and onUploadSucceed reports the stored video id. Errors from
 * both the server request and the client reach the same VodUploadListener.
 */
package com.bribetor.icity.aliyun;

import android.content.Context;

import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.util.AndroidHelper;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.io.File;
import java.util.Map;

public class VodUploader {

    VODUploadClient uploader;
    VodUploadListener listener;
    /**
     * Filled in startUpload's success callback and read later by the upload callback, so each new
     * startUpload overwrites what an earlier one stored.
     */
    private String uploadAuth = "";
    private String uploadAddress = "";
    private String vid;

    public VodUploader(Context context, VodUploadListener listener) {
        OSSLog.disableLog();
        uploader = new VODUploadClientImpl(context.getApplicationContext());
        // The callback field is already set here, because instance field initializers run before
        // the constructor body even though it is declared lower down. The listener is assigned
        // afterwards and is read only when a callback fires.
        uploader.init(callback);
        this.listener = listener;
    }

    /**
     * The file is queued and start() is called only after the server has returned the auth, the
     * address and the videoId.
     */
    public void startUpload(final String filePath) {
        String fileName = getOSSObjectName(filePath);
        // The same generated name serves as the request's file name and as the video title passed
        // below.
        final VodInfo vodInfo = getVodInfo(fileName);
        File file = new File(filePath);
        // File.length() returns 0 for a missing file, so the server is then sent a size of 0.
        IcityClient.getInstance().getAliVideoUploadAuth(fileName, vodInfo.getTitle(), file.length(), new MapResponseCallBack() {
            @Override
            public void onFail(String msg) {
                if (listener != null) {
                    listener.onFail("", msg);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                // Routes transport errors through onFail above, so the listener sees an empty code
                // and a fixed network-error message.
                onFail("网络异常，请稍后重试");
            }

            @Override
            public void onSuccess(Map resMap) {
                // Expects a map under the key data holding uploadAuth, uploadAddress and videoId;
                // each value is turned into a String before being stored.
                Map<String, Object> data = (Map<String, Object>) resMap.get("data");
                uploadAuth = StringHelper.convertToString(data.get("uploadAuth"));
                uploadAddress = StringHelper.convertToString(data.get("uploadAddress"));
                vid = StringHelper.convertToString(data.get("videoId"));
                uploader.addFile(filePath, vodInfo);
                uploader.start();
            }
        });
    }

    private VodInfo getVodInfo(String title) {
        VodInfo vodInfo = new VodInfo();
        vodInfo.setTitle(title);
        // Fixed metadata for every video: category 0, processing on, no watermark, priority 7.
        vodInfo.setDesc("爱城市圈子小视频");
        vodInfo.setCateId(0);
        vodInfo.setIsProcess(true);
        vodInfo.setIsShowWaterMark(false);
        vodInfo.setPriority(7);
        return vodInfo;
    }

    /**
     * Same naming scheme as OssObjectUploader.getOSSObjectName: prefix, millisecond timestamp,
     * random number between 10000 and 99999, optional suffix.
     */
    private String getOSSObjectName(String filePath) {
        String suffix = AndroidHelper.getSuffix(filePath);
        if (StringHelper.isNotBlank(suffix)) {
            return "android-" + TimeHelper.getCurrentCompactTimeToMillisecond() + StringHelper.createRandom(10000, 99999) + "." + suffix;
        } else {
            return "android-" + TimeHelper.getCurrentCompactTimeToMillisecond() + StringHelper.createRandom(10000, 99999);
        }
    }

    VODUploadCallback callback = new VODUploadCallback() {
        @Override
        public void onUploadSucceed(UploadFileInfo uploadFileInfo) {
            OSSLog.logDebug("onsucceed ------------------" + uploadFileInfo.getFilePath());
            OSSLog.logDebug("onsucceed------------------[" + uploadFileInfo.getVodInfo().getCoverUrl());
            if (listener != null) {
                // Reports the video id stored from the server response; the image URL passed here
                // is always empty.
                listener.onSucceed(vid, "");
            }
        }

        @Override
        public void onUploadFailed(UploadFileInfo uploadFileInfo, String code, String message) {
            OSSLog.logError("onfailed ------------------ " + uploadFileInfo.getFilePath() + " " + code + " " + message);
            if (listener != null) {
                listener.onFail(code, message);
            }
        }

        @Override
        public void onUploadProgress(UploadFileInfo uploadFileInfo, long uploadedSize, long totalSize) {
            if (listener != null) {
                listener.onProgress(uploadedSize, totalSize);
            }
        }

        @Override
        public void onUploadTokenExpired() {
            // Token expiry and retry events are only logged; nothing reaches the listener and no
            // new auth is requested here.
            OSSLog.logError("onExpired ------------- ");
        }

        @Override
        public void onUploadRetry(String code, String message) {
            OSSLog.logError("onUploadRetry ------------- ");
        }

        @Override
        public void onUploadRetryResume() {
            OSSLog.logError("onUploadRetryResume ------------- ");
        }

        @Override
        public void onUploadStarted(UploadFileInfo uploadFileInfo) {
            OSSLog.logError("onUploadStarted ------------- ");
            // Supplies the auth and address that startUpload stored before it called start().
            uploader.setUploadAuthAndAddress(uploadFileInfo, uploadAuth, uploadAddress);
        }
    };
}
