/*
 * Uploads local image files to an OSS bucket through one shared client. getUploader returns the
 * single instance, and initOSSClient must then build the static OSS client and store the screen
 * size, temp directory and target folder. Only after that can asyncPutObjectFromLocalFile run.
 * Each upload gets a generated object name and is compressed unless it is a gif. It then reports
 * progress, success or failure to an OssObjectUploadListener.
 */
package com.bribetor.icity.aliyun;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bribetor.icity.util.AndroidHelper;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.ImageCompressHelper;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.io.File;

/**
 * 阿里云OSS上传类
 */
public class OssObjectUploader {

    private static final String endpoint = Configuration.getOssEndpoint();
    private static final String accessKeyId = "YOUR_ACCESS_KEY_ID";
    private static final String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";
    private static final String bucket = "icity5";
    /**
     * Static and null until initOSSClient runs; asyncPutObjectFromLocalFile throws
     * NullPointerException while it is still null.
     */
    private static OSS oss;
    private static OSSCredentialProvider credentialProvider;
    private static ClientConfiguration conf;
    private static OssObjectUploader mInstance;
    private int screenWidth;
    private int screenHeight;
    private File tmpDirFile;
    /**
     * Key prefix joined directly in front of each generated name, so it needs its own trailing
     * slash; the four-argument initOSSClient resets it to this default.
     */
    private String folder = "icity-circle/";

    /**
     * Builds the credential provider and client configuration that every later initOSSClient call
     * reuses; the OSS client itself is not created here.
     */
    private OssObjectUploader() {
        credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);

        conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次

        // 关闭控制台Log日志
        OSSLog.disableLog();
    }

    /**
     * 单例
     */
    public static OssObjectUploader getUploader() {
        // Creates the instance only when none is stored yet; later calls return the stored one.
        if (mInstance == null) {
            synchronized (OssObjectUploader.class) {
                mInstance = new OssObjectUploader();
            }
        }
        return mInstance;
    }

    public void initOSSClient(Context context, int screenWidth, int screenHeight, File tmpDirFile) {
        // Passes the application context rather than the given one; calling again replaces the
        // shared static client for every user of the singleton.
        oss = new OSSClient(context.getApplicationContext(), endpoint, credentialProvider, conf);
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.tmpDirFile = tmpDirFile;
        this.folder = "icity-circle/";
    }

    public void initOSSClient(Context context, int screenWidth, int screenHeight, File tmpDirFile, String folder) {
        oss = new OSSClient(context.getApplicationContext(), endpoint, credentialProvider, conf);
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.tmpDirFile = tmpDirFile;
        this.folder = folder;
    }

    public void asyncPutObjectFromLocalFile(final int index, String uploadFilePath, final OssObjectUploadListener listener) {
        if (oss == null) {
            throw new NullPointerException("oss is null!!! Please invoke method initOSSClient!!!");
        }
        // The generated name is the last part of the stored key and is also what onSuccess
        // reports; the folder prefix is not part of the reported name.
        final String fileName = getOSSObjectName(uploadFilePath);
        String fileToUpload = uploadFilePath;
        // Any file whose suffix is not exactly gif is compressed into tmpDirFile against the
        // stored screen size, and that result path is uploaded instead; gif files go up unchanged.
        if (!"gif".equals(AndroidHelper.getSuffix(uploadFilePath))) {
            fileToUpload = ImageCompressHelper.newCompressImage(screenWidth, screenHeight, uploadFilePath, fileName, tmpDirFile);
        }
        PutObjectRequest put = new PutObjectRequest(bucket, folder + fileName, fileToUpload);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                if (listener != null) {
                    listener.onProgress(currentSize, totalSize);
                }
            }
        });

        // Returns at once; the result arrives later through these callbacks, and with a null
        // listener they are simply dropped.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if (listener != null) {
                    listener.onSuccess(index, fileName);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (listener != null) {
                    listener.onFail(clientExcepion, serviceException);
                }
            }
        });
    }

    /**
     * Joins a fixed prefix, a compact millisecond timestamp and a random number between 10000 and
     * 99999, then adds the original suffix if there is one. For example, a path ending in
     * photo.jpg gives android- followed by the timestamp and random digits, then .jpg. A path with
     * no suffix gets no dot.
     */
    public static String getOSSObjectName(String filePath) {
        String suffix = AndroidHelper.getSuffix(filePath);
        if (StringHelper.isNotBlank(suffix)) {
            return "android-" + TimeHelper.getCurrentCompactTimeToMillisecond() + StringHelper.createRandom(10000, 99999) + "." + suffix;
        } else {
            return "android-" + TimeHelper.getCurrentCompactTimeToMillisecond() + StringHelper.createRandom(10000, 99999);
        }
    }

}
