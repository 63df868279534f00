/*
 * Runs a full-screen camera that either takes a photo or records a video, then hands the result
 * back to the activity that started it. onCreate reads the photo file path, the video directory
 * and the record flag from the intent extras, creates the video directory if it is missing, and
 * then wires the camera view. The view's listener decides what is returned: a captured bitmap is
 * written to photoPath, and a finished recording passes back the URL the view reports. Resume,
 * pause and destroy are forwarded to the camera view so it can open and release the camera along
 * with the activity.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.lisenter.JCameraLisenter;
import com.cjt2325.cameralibrary.util.FileUtil;

import java.io.File;

public class CameraViewActivity extends AppCompatActivity {
      private JCameraView jCameraView;
    String photoPath, videoPath;
    boolean canRecord;

    /**
     * OUTPUT_TYPE holds one of the two extra keys below, so the caller can check it first and then
     * read the path stored under that same key.
     */
    public static final String EXTRA_OUTPUT_PIC = "output_pic";
    public static final String EXTRA_OUTPUT_VIDEO = "output_video";
    public static final String EXTRA_CAN_RECORD = "can_record";
    public static final String OUTPUT_TYPE = "output_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.__picker_activity_camera_view);
        Bundle bundle = getIntent().getExtras();
        photoPath = bundle.getString(EXTRA_OUTPUT_PIC);
        videoPath = bundle.getString(EXTRA_OUTPUT_VIDEO);
        // Recording stays enabled unless the caller passes false explicitly.
        canRecord = bundle.getBoolean(EXTRA_CAN_RECORD, true);
        Log.e("ImageCaptureManager", "photoPath:" + photoPath);
        Log.e("ImageCaptureManager", "videoPath:" + videoPath);
        // videoPath is treated as a directory for recordings, not as a file.
        File file = new File(videoPath);
        if (!file.exists()) {
            try {
                // A false return is turned into an exception so it goes through the same
                // toast-and-finish path as a thrown error.
                if (!file.mkdirs()) {
                    throw new IllegalStateException("mkdirs returned false: " + videoPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "文件夹创建失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        initView();
    }

    private void initView() {
        jCameraView = (JCameraView) findViewById(R.id.cameraview);
        jCameraView.setCanRecord(canRecord);
        //设置视频保存路径
        jCameraView.setSaveVideoPath(videoPath);

        jCameraView.setJCameraLisenter(new JCameraLisenter() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                // The photo is saved to the caller-chosen photoPath before the result is sent, and
                // the bitmap is recycled because nothing uses it afterwards.
                FileUtil.saveBitmap(bitmap, photoPath);
                FileUtil.recycleBitmap(bitmap);
                quitForResult();
            }

            @Override
            public void recordSuccess(String url) {

                quitForResult(url);
            }

            @Override
            public void quit() {
                // Finishing without setResult leaves the result as RESULT_CANCELED, so the caller
                // receives no path.
                finish();
            }

        });
    }

    /**
     * Video result: OUTPUT_TYPE is set to EXTRA_OUTPUT_VIDEO, and the recorded file's URL is
     * stored under that key.
     */
    private void quitForResult(String videoUrl) {
        Intent intent = new Intent();
        intent.putExtra(OUTPUT_TYPE, EXTRA_OUTPUT_VIDEO);
        intent.putExtra(EXTRA_OUTPUT_VIDEO, videoUrl);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Photo result: the returned path is the same photoPath the caller supplied, since the bitmap
     * was saved there.
     */
    private void quitForResult() {
        Intent intent = new Intent();
        intent.putExtra(OUTPUT_TYPE, EXTRA_OUTPUT_PIC);
        intent.putExtra(EXTRA_OUTPUT_PIC, photoPath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On KitKat and later, sticky immersive mode hides the status and navigation bars; older
        // versions can only hide the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        jCameraView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        jCameraView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        jCameraView.onDestory();
    }
}
