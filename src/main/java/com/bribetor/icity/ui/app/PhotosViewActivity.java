/*
 * Shows a swipeable gallery of image URLs passed in the launching intent, with an optional caption
 * for each page, a position/total counter and a download button for the image on screen. onCreate
 * reads the two lists and either builds the pager or closes at once. Page changes update the
 * shared currentPos, which both the counter and the download handler read. The listener handed to
 * the adapter fades the caption panel and back bar out or back in, with desIsShow tracking which
 * way to go. saveBitmapToFileClickMsg separately writes a bitmap to external storage and registers
 * it with the media store.
 */
package com.bribetor.icity.ui.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.adapter.UrlPagerAdapter;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.widget.GalleryViewPager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.utils.SaveFileTask;

import org.apache.commons.lang.StringUtils;

public class PhotosViewActivity extends BaseActivity {
	private BaseActivity context;
	private GalleryViewPager photosViewPage;
	private UrlPagerAdapter photosAdapter;
	private RelativeLayout photosDes,toBack;

	/**
	 * Both lists are replaced in onCreate by the intent extras, so either may become null;
	 * descList may also be shorter than urlList, and pages past its end keep the last caption
	 * shown.
	 */
	private List<String> urlList = new ArrayList<String>();
	private List<String> descList = new ArrayList<String>();
	private TextView photosContentTv, photosNumTv;
	private ImageView downloadIv;
	
	/**
	 * count is the number of images; currentPos is the 1-based index of the page on screen, e.g.
	 * page index 2 of 5 gives currentPos 3 and the counter text 3/5.
	 */
	private int count = 0;
	private int currentPos = 0;

	/**
	 * True while the caption panel and back bar are shown; the tap listener flips it as soon as it
	 * starts an animation, not when the animation ends.
	 */
	private boolean desIsShow = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before super.onCreate and setContentView, because
		// window features must be set before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photos_view_layout);
		context = this;
		Bundle bundle = getIntent().getExtras();
		urlList = bundle.getStringArrayList("photoList");
		descList = bundle.getStringArrayList("descList");
		// A missing or empty photo list leaves nothing to page through, so the activity shows a
		// toast and closes with the same fade used for every other exit.
		if (urlList != null && urlList.size() > 0) {
			initView(); 			
		} else {
			Toast.makeText(context, "图集地址为空", Toast.LENGTH_SHORT).show();
			finish();
			this.overridePendingTransition(R.anim.alpha_in,
					R.anim.alpha_out);
		}
	}

	private void initView() {
		photosContentTv = (TextView) findViewById(R.id.photos_content_tv);
		photosNumTv = (TextView) findViewById(R.id.photos_num);
		photosViewPage = (GalleryViewPager) findViewById(R.id.photos_view_page);
		photosDes = (RelativeLayout) findViewById(R.id.photos_des_tv);
		toBack = (RelativeLayout) findViewById(R.id.toBack);
		downloadIv = (ImageView) findViewById(R.id.down_load_iv);
		toBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.alpha_in,
						R.anim.alpha_out);
			}
		});
		downloadIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// currentPos is 1-based, so subtracting one gives the list index of the image on
				// screen; on the third page currentPos is 3 and urlList.get(2) is saved.
				int index = currentPos-1;
				if(index<urlList.size()){
					String url = urlList.get(currentPos - 1);
					saveImg(url);
				}
			}
		});
		photosContentTv.setMovementMethod(ScrollingMovementMethod
				.getInstance());
		photosViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Captions are optional per page: when descList is null or has no entry for this
				// index, the previous caption stays on screen.
				if (descList != null && descList.size() > arg0) {
					String con = descList.get(arg0);
					photosContentTv.setText(con);
					// The caption view scrolls, so each new caption is reset to its top line.
					photosContentTv.scrollTo(0, 0);
				}
				photosViewPage.requestDisallowInterceptTouchEvent(true);
				// The pager reports a 0-based index; storing it plus one keeps currentPos 1-based
				// for both the counter and the download handler.
				currentPos = arg0 + 1;
				photosNumTv.setText(currentPos + "/" + count);
			}
		});
		// Starting state for page one, set here because the counter text at the end of this method
		// reads both values directly.
		count = urlList.size();
		currentPos = 1;
		// The adapter is built once with the image URLs and the overlay tap listener; if one
		// already exists, only a refresh is requested.
		if (photosAdapter == null) {
			photosAdapter = new UrlPagerAdapter(context, urlList, "news", listener);
			photosViewPage.setAdapter(photosAdapter);
		} else {
			photosAdapter.notifyDataSetChanged();
		}
		// The first page's caption is set directly here, matching what onPageSelected does for
		// later pages.
		if (descList != null && descList.size() > 0) {
			String con = descList.get(0);
			photosContentTv.setText(con);
		}
		photosNumTv.setText(currentPos + "/" + count);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLoadingDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the fade transition, and the key event is still passed on to the base
		// class.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			this.overridePendingTransition(R.anim.alpha_in,
					R.anim.alpha_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 图层(图集)点击监听
	 */
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			synchronized (this) {
				// In the hide branch the caption panel fades and becomes GONE, and the back bar
				// slides out and becomes INVISIBLE, each once its animation ends; the show branch
				// reverses both. Because desIsShow flips at once, a tap during an animation starts
				// the opposite animation straight away.
				if (desIsShow) { 				
					Animation alphOut = AnimationUtils.loadAnimation(context, R.anim.alpha_out);
					alphOut.setAnimationListener(new AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							photosDes.setVisibility(View.GONE);
						}
					});
					photosDes.startAnimation(alphOut);
					
					Animation out = AnimationUtils.loadAnimation(context, R.anim.view_top_out_anim);
					out.setAnimationListener(new AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							toBack.setVisibility(View.INVISIBLE);
						}
					});
					toBack.startAnimation(out);
					desIsShow = false;
				} else {
					Animation alphIn = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
					alphIn.setAnimationListener(new AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							photosDes.setVisibility(View.VISIBLE);
						}
					});
					photosDes.startAnimation(alphIn);

					Animation in = AnimationUtils.loadAnimation(context, R.anim.view_top_in_anim);
					in.setAnimationListener(new AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							toBack.setVisibility(View.VISIBLE);
						}
					});
					toBack.startAnimation(in);
					desIsShow = true;
				}
			}
		}
	};
	
	/**
	 * 保存图片到手机
	 * @param url
	 */
	private void saveImg(String url) {
		// A blank URL starts no task and only shows a retry toast; otherwise the URL is handed to
		// a new SaveFileTask.
		if (StringUtils.isNotBlank(url)) {
			SaveFileTask task = new SaveFileTask(this);
			task.execute(new String[] { url });
		} else {
			Toast.makeText(context, "再试一次…", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 直接保存bitmap到sd卡，并通知系统扫描图片
	 */
	public void saveBitmapToFileClickMsg(Bitmap bm, String pdX)
			throws IOException {
		BufferedOutputStream bos = null;
		// Files go under the icityImage folder of external storage. The parent directory is cut at
		// the last separator, so pdX "a.jpg" gives parent .../icityImage, and mkdirs also creates
		// any subfolders named inside pdX.
		String filePath = Environment.getExternalStorageDirectory().getPath()
				+ "/icityImage/" + pdX;

		File file = new File(filePath);

		int tmpInt = filePath.lastIndexOf(File.separator);
		String _filePath = filePath.substring(0, tmpInt);
		File _file = new File(_filePath);
		if (!_file.exists())
			_file.mkdirs();

		// Errors creating or opening the file reach the caller as IOException, while an error on
		// close is only logged, so it cannot replace the first one.
		try {
			file.createNewFile();
			bos = new BufferedOutputStream(new FileOutputStream(file));
			// JPEG at quality 100, the highest value the compress call accepts.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					Log.e("error", e.getMessage());
				}
			}
		}

		// notify the media to scan the picture
		try {
			// insertImage adds the written file to the media store with pdX as its title; a
			// missing file is only printed, and the scan broadcast below is still sent for the
			// path.
			MediaStore.Images.Media.insertImage(context.getContentResolver(),
					file.getAbsolutePath(), pdX, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://" + filePath)));
	}
}
