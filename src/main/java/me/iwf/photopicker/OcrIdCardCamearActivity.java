/*
 * Shows a camera with a viewfinder overlay for ID-card shots and returns a single photo path to
 * the activity that started it. onCreate reads the target path from the intent extras and wires
 * the camera view. A successful capture saves the bitmap to that path and finishes with RESULT_OK.
 * Unlike the general camera screen, the result carries only the picture key and has no type field.
 * The lifecycle callbacks forward resume, pause and destroy to the camera view.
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

import com.cjt2325.cameralibrary.OcrCameraView;
import com.cjt2325.cameralibrary.ViewfinderView;
import com.cjt2325.cameralibrary.lisenter.JCameraLisenter;
import com.cjt2325.cameralibrary.util.FileUtil;

public class OcrIdCardCamearActivity extends AppCompatActivity {

    /**
     * Used both to read the target path from the launching intent and to return it, so caller and
     * callee share one key.
     */
    public static final String EXTRA_OUTPUT_PIC = "output_pic";


    private ViewfinderView viewfinderView;
    private OcrCameraView jCameraView;
    String photoPath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.__picker_activity_ocr_card_camera);
        Bundle bundle = getIntent().getExtras();
        // The photo is written to this exact path; the camera view chooses no location of its own.
        photoPath = bundle.getString(EXTRA_OUTPUT_PIC);
        Log.e("ImageCaptureManager", "photoPath:" + photoPath);
        initView();
    }

    private void initView() {
        jCameraView = (OcrCameraView) findViewById(R.id.cameraview);
        viewfinderView = (ViewfinderView) findViewById(R.id.finder_view);

        jCameraView.setJCameraLisenter(new JCameraLisenter() {
            @Override
            public void captureSuccess(Bitmap bitmap) {

                // The bitmap is saved first, then recycled, and only then does the activity
                // finish, so the file exists when the caller reads the path.
                FileUtil.saveBitmap(bitmap, photoPath);
                FileUtil.recycleBitmap(bitmap);
                quitForResult();
            }

            @Override
            public void recordSuccess(String url) {

            }


            @Override
            public void quit() {
                // Closing without a result gives the caller RESULT_CANCELED.
                finish();
            }

        });
    }
    private void quitForResult() {
        Intent intent = new Intent();
        // The returned path is the one passed in, not one reported by the camera.
        intent.putExtra(EXTRA_OUTPUT_PIC, photoPath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // This applies the same immersive full-screen flags as the general camera screen; it runs
        // in onStart so it is reapplied whenever the activity becomes visible again.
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
