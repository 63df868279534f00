/*
 * Lets the user take one photo with the camera or pick one from the gallery, and returns its path
 * to whoever opened this dialog. Both buttons start another activity from this one, so each answer
 * comes back through onActivityResult, which tells them apart by request code. Each path reduces
 * the reply to one image path and passes it to returnResult. returnResult always stores the path
 * under CameraViewActivity.EXTRA_OUTPUT_PIC, so the caller reads one key whichever source was
 * used.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Dialog-style chooser: take a photo with the camera or pick one from the gallery.
 * onActivityResult handles the results of PhotoPicker and CameraOpener under their REQUEST_CODEs.
 */
public class PhotoSystemDialogActivity extends AppCompatActivity {

    /**
     * Keeps this activity so the builders in the click listeners start their screens from it and
     * the results come back here.
     */
    private Activity context;
    private TextView takePhotoBtn;
    private TextView photoBtn;
    private TextView cancleBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_system_dialog);
        context = this;
        initView();
    }

    private void initView() {
        takePhotoBtn = (TextView) findViewById(R.id.take_photo_btn);
        photoBtn = (TextView) findViewById(R.id.photo_btn);
        cancleBtn = (TextView) findViewById(R.id.cancel_btn);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        photoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the photo count set to 1, only the first path of the picker's result is
                // ever used below.
                PhotoPicker.builder()
                        .setGridColumnCount(4)
                        .setPhotoCount(1)
                        .setShowCamera(true)
                        .setCanEdit(false)//设置是否支持编辑
                        .setPreviewEnabled(true)//设置支持预览
                        .setShowGif(false)//设置是否支持显示动态图
                        .setShowVideo(false)//设置是否支持显示视频
                        .start(context);
            }
        });
        takePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recording is disabled, so the camera is only expected to return a photo result.
                CameraOpener.builder()
                        .setCanRecode(false)//设置是否支持录视频
                        .start(context);
            }
        });
    }

    /**
     * 选择返回
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or camera does not match either branch, so the dialog stays open for
        // another choice.
        if (resultCode == Activity.RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
            if (data != null) {
                String photoUrl;
                String type = data.getStringExtra("selected_type");
                // Picker results whose selected_type is not "photo" are ignored.
                if ("photo".equals(type)) {
                    ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    // If the selection is empty or missing, nothing is returned and the dialog
                    // stays open.
                    if (photos != null && photos.size() > 0) {
                        photoUrl = photos.get(0);
                        returnResult(photoUrl);
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_OK
                && requestCode == CameraOpener.REQUEST_CODE) {
            if (data != null) {
                String type = data.getStringExtra(CameraViewActivity.OUTPUT_TYPE);
                String photoUrl;
                // Only a photo result from the camera is passed on; a video type would be ignored
                // here.
                if (CameraViewActivity.EXTRA_OUTPUT_PIC.equals(type)) {
                    photoUrl = data.getStringExtra(CameraViewActivity.EXTRA_OUTPUT_PIC);
                    returnResult(photoUrl);
                }
            }

        }
    }

    /**
     * 关闭页面，设置返回码
     * @param url ： 图片路径
     */
    private void returnResult(String url) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The camera's picture key is reused for both sources, so callers need to read only this
        // one extra.
        bundle.putString(CameraViewActivity.EXTRA_OUTPUT_PIC, url);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

}
