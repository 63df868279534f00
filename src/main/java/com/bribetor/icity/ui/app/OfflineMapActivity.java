/*
 * Lists the cities of one province for offline map download through OfflineMapManager. initView
 * gathers the manager's downloaded and downloading city lists, then walks the province's cities
 * and gives each a state: 4 for downloaded, 3 for in the downloading list, 5 for neither. These go
 * into cities, which backs MapAdapter. Row buttons start, pause, resume and delete downloads, and
 * changes written into cities show when a row is next drawn. downloadListener updates state and
 * progress in cities and redraws rows that are on screen, and isDownloading blocks a new start
 * from the list while set.
 */
package com.bribetor.icity.ui.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.MapView;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.widget.TasksCompletedView;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线地图
 */
public class OfflineMapActivity extends BaseActivity {

	/**
	 * Created in initView with downloadListener, and stopped in onDestroy.
	 */
	private OfflineMapManager mOfflineMapManager;

	/**
	 * Created in initView and only destroyed in onDestroy.
	 */
	private MapView mapView;

	private ListView cityListView;

	private TextView centerTitle;

	private TextView shareButton;// 下载全部

	/**
	 * Taken from the activity and used by MapAdapter to inflate rows.
	 */
	private LayoutInflater mInflater;

	/**
	 * Reads cities directly, so state changes written there show on the next redraw of a row.
	 */
	private MapAdapter mapAdapter;

	private BaseActivity context;
	

	// 全国所有已下载过的城市
	List<OfflineMapCity> downloadedList = new ArrayList<OfflineMapCity>();
	// 全国所有正在下载的城市
	List<OfflineMapCity> downloadingList = new ArrayList<OfflineMapCity>();

	// 甘肃城市列表
	private List<OfflineMapCity> cities = new ArrayList<OfflineMapCity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_map_layout);
		context = this;
		mInflater = context.getLayoutInflater();
		initView();
	}

	/**
	 * Set when a start from the list succeeds, and cleared by the error, pause, stop and success
	 * callbacks.
	 */
	private boolean isDownloading = false;

	private void initView() {
		mapView = new MapView(this);

		cityListView = (ListView) findViewById(R.id.city_lv);
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		shareButton = (TextView) findViewById(R.id.shareButton);
		centerTitle.setText("离线地图");
		shareButton.setText("下载全部");
		shareButton.setVisibility(View.GONE);

		// The listener field is initialised when the activity is constructed, so it already exists
		// here.
		mOfflineMapManager = new OfflineMapManager(context,
				downloadListener);
		// Snapshots used only to choose each city's starting state.
		downloadedList.addAll(mOfflineMapManager.getDownloadOfflineMapCityList());
		downloadingList.addAll(mOfflineMapManager.getDownloadingCityList());
		OfflineMapProvince omp = mOfflineMapManager.getItemByProvinceName("甘肃省");
		List<OfflineMapCity> list = omp.getCityList();
		
		// The downloaded list is checked first, so a city found in both lists shows as downloaded.
		// A match puts the manager's own city object into cities, and i < size after the inner
		// loop means a break happened, so the city is done.
		for (OfflineMapCity c : list) {// 添加城市（遍历甘肃省的城市）
			
				if (null!=downloadedList && downloadedList.size()>0) {
					int i;
					for (i = 0; i < downloadedList.size(); i++) {
						OfflineMapCity m = downloadedList.get(i);
						if (c.getCity().equals(m.getCity())) {
							m.setState(4);
							cities.add(m);
							break;
						}
					}
					if(i<downloadedList.size()){
						continue;
					}
				
			}
			if (null!=downloadingList && downloadingList.size()>0) {
				int i;
				for (i = 0; i < downloadingList.size(); i++) {
					OfflineMapCity m = downloadingList.get(i);
					if (c.getCity().equals(m.getCity())) {
						m.setState(3);
						cities.add(m);
						break;
					}
				}
				if(i<downloadingList.size()){
					continue;
				}
			}
			// Cities in neither list are marked 5 and shown as not downloaded.
			c.setState(5);
			cities.add(c);
		}
		
		
		mapAdapter = new MapAdapter();
		cityListView.setAdapter(mapAdapter);
	}

	private OfflineMapManager.OfflineMapDownloadListener downloadListener = new OfflineMapManager.OfflineMapDownloadListener() {

		@Override
		public void onDownload(int status, int completeCode, String downName) {
			// Callbacks for a name not in cities (position -1) are ignored.
			int position = getPosition(downName);
			if (position == -1) {
				return;
			}
			// The row's child index is its position minus the first visible position; rows off
			// screen have no child, so getChildAt gives null.
			int vispos = cityListView.getFirstVisiblePosition();
			int divpos = position - vispos;
			View view = cityListView.getChildAt(divpos);
			// 不在可见区域的条目没有对应的View
			MapAdapter.ViewHolder holder = view == null ? null : (MapAdapter.ViewHolder) view.getTag();
			// When the row is off screen holder is null and only the state and progress updates
			// below are applied.
			switch (status) {
			// Error, pause and stop clear isDownloading so another city can be started.
			case -1:// 出错
				isDownloading = false;
				Log.e("amap-download", "download:  ERROR " + downName);
				break;
			case 0:// 下载中
				Log.d("amap-download", "download: " + completeCode + "%," + downName);
				if (holder != null)
					holder.taskView.setProgress(completeCode);
				// Progress is stored on the city so the row shows it when drawn again.
				cities.get(position).setCompleteCode(completeCode);
				break;
			case 3:// 暂停
				isDownloading = false;
				Log.d("amap-pause", "pause: " + completeCode + "%," + downName);
				break;
			case 5:// 停止
				isDownloading = false;
				break;
			case 4:// 下载成功
				if (holder != null) {
					holder.finishImg.setBackgroundResource(R.drawable.offline_map_download_icon);
					holder.delTv.setVisibility(View.VISIBLE);
					holder.downloadTv.setVisibility(View.GONE);
					holder.taskView.setVisibility(View.GONE);
					holder.pauseImg.setVisibility(View.GONE);
					holder.downloadRL.setVisibility(View.GONE);
					// 确保100%
					holder.taskView.setProgress(100);
				}
				// State 4 makes getView draw the row as downloaded from now on.
				cities.get(position).setState(4);
				isDownloading = false;
				break;
			case 1:// 解压中
				Log.d("amap-unzip", "unzip: " + completeCode + "%," + downName);
				break;
			case 2:// 等待中
				Log.d("amap-waiting", "WAITING: " + completeCode + "%," + downName);
				break;
			}
		}

		@Override
		public void onCheckUpdate(boolean hasNew, String name) {
		}

		@Override
		public void onRemove(boolean success, String name, String describe) {
		}

	};

	private int getPosition(String downName) {
		// Linear search by city name; the first match wins, and -1 means not found.
		int position = -1;
		for (int i = 0; i < cities.size(); i++) {
			OfflineMapCity city = cities.get(i);
			if (downName.equals(city.getCity())) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * Returns true only when downloadByCityName did not throw; on AMapException the library's
	 * error message is shown as a toast and nothing else changes.
	 */
	private synchronized boolean startDownload(String ctiyName) {
		Log.e("startDownload", "city:"+ctiyName);
		boolean started = false;
		try {
			mOfflineMapManager.downloadByCityName(ctiyName);
			started = true;
		} catch (AMapException e) {
			e.printStackTrace();
			Toast.makeText(context, e.getErrorMessage(), Toast.LENGTH_SHORT).show();
		}
		return started;
	}

	@Override
	protected void onDestroy() {
		// Destroys the map view and stops the offline manager's downloads.
		super.onDestroy();
		// 释放地图资源并停止离线下载
		if (mapView != null) {
			mapView.onDestroy();
		}
		if (mOfflineMapManager != null) {
			mOfflineMapManager.stop();
		}
	}

	private class MapAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// city is the same object as cities.get(position), so state set through either is seen
			// by both.
			final OfflineMapCity city = cities.get(position);
			final ViewHolder clickHolder;
			// Row views are looked up once and kept in a ViewHolder stored as the tag, which
			// onDownload also reads.
			if (convertView == null) {
				clickHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_offline_map_layout, null);
				clickHolder.cityNameTv = (TextView) convertView.findViewById(R.id.city_name);
				clickHolder.finishImg = (ImageView) convertView.findViewById(R.id.city_finish_img);
				clickHolder.numberTv = (TextView) convertView.findViewById(R.id.city_number_tv);
				clickHolder.downloadTv = (TextView) convertView.findViewById(R.id.city_download_tv);
				clickHolder.delTv = (TextView) convertView.findViewById(R.id.city_download_del);
				clickHolder.taskView = (TasksCompletedView) convertView.findViewById(R.id.tasks_view);
				clickHolder.pauseImg = (ImageView) convertView.findViewById(R.id.city_download_pause);
				clickHolder.downloadRL = (RelativeLayout) convertView.findViewById(R.id.city_download_rl);
				convertView.setTag(clickHolder);
			} else {
				clickHolder = (ViewHolder) convertView.getTag();
			}
			clickHolder.cityNameTv.setText(city.getCity());
			// Bytes to MB, cut to two decimals, e.g. 5500000 bytes gives 5.2452 × 100 = 524.52,
			// cut to 524, then 5.24, shown as "5.24M".
			double number = city.getSize() / 1024.0 / 1024.0 * 100.0;
			double m = (int) (number) / 100.00;
			clickHolder.numberTv.setText(String.valueOf(m) + "M");
			// A recycled view may hold another city's progress, so it starts at 0 before the state
			// display sets it.
			clickHolder.taskView.setProgress(0);

			// 显示下载进度
			Log.d("offLineMap", city.getCity() + "--" + city.getState());
			// States 4 and 6 both draw as downloaded; a state outside 0, 2, 3, 4, 5 and 6 leaves
			// the visibility the recycled view last had.
			if (city.getState() == 0) {
				displayDownloadingStatus(clickHolder, city);

			} else if (city.getState() == 3) {
				displayPauseStatus(clickHolder, city);
			} else if (city.getState() == 5) {//没下载
				displayUnDownLoadStatus(clickHolder, city);
			
			}  else if (city.getState() == 4) {//下载成功
				displayDownLoadedStatus(clickHolder, city);
			} else if (city.getState() == 6) {//更新
				displayDownLoadedStatus(clickHolder, city);
			} else if (city.getState() == 2) {
				displayWaitingStatus(clickHolder, city);
			}

			// 暂停下载
			clickHolder.downloadRL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (city.getState() == 0) {// 下载中
						mOfflineMapManager.pause();
						cities.get(position).setState(3);// 暂停
						displayPauseStatus(clickHolder, city);
					} else if (city.getState() == 3) {// 暂停
						clickHolder.downloadTv.performClick();
					}
				}
			});

			// 开始下载
			clickHolder.downloadTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only one start is allowed while isDownloading is set. State 0 and the flag
					// are set only when startDownload reports success, so a failed start leaves
					// the row as it was.
					if (isDownloading) {
						Toast.makeText(context, "当前下载正在进行中,请稍候...", Toast.LENGTH_SHORT).show();
					} else if (city != null) {
						int status = city.getState();
						Log.e("downloadTv", "status:"+status);
							if (startDownload(city.getCity())) {
								isDownloading = true;
								cities.get(position).setState(0);// 下载中...
								displayDownloadingStatus(clickHolder, city);
							}
					}
				}
			});

			// 删除已下载城市
			clickHolder.delTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only after the dialog is confirmed are the maps removed from the manager;
					// the row is then marked 5 and redrawn as not downloaded.
					context.showConfirm(new BaseActivity.ConfirmInterface() {
						@Override
						public void cancle() {
						}

						@Override
						public void confirm() {
							mOfflineMapManager.remove(city.getCity());
							cities.get(position).setState(5);
							displayUnDownLoadStatus(clickHolder, city);
						}
					}, "确定要删除" + city.getCity() + "市离线地图吗?");
				}
			});
			return convertView;
		}

		/**
		 * 已下载状态
		 * 
		 * @param clickHolder
		 * @param city
		 */
		private void displayDownLoadedStatus(final ViewHolder clickHolder, final OfflineMapCity city) {
			// Shows only the delete button and the finished icon, and hides every download and
			// progress control.
			clickHolder.finishImg.setBackgroundResource(R.drawable.offline_map_download_icon);
			clickHolder.delTv.setVisibility(View.VISIBLE);
			clickHolder.downloadTv.setVisibility(View.GONE);
			clickHolder.taskView.setVisibility(View.GONE);
			clickHolder.pauseImg.setVisibility(View.GONE);
			clickHolder.downloadRL.setVisibility(View.GONE);
			clickHolder.taskView.setProgress(city.getcompleteCode());

		}

		/**
		 * 未下载状态
		 * 
		 * @param clickHolder
		 * @param city
		 */
		private void displayUnDownLoadStatus(final ViewHolder clickHolder, final OfflineMapCity city) {
			// Shows only the download button and resets progress to 0.
			clickHolder.finishImg.setBackgroundResource(R.drawable.offline_map_undownload_icon);
			clickHolder.delTv.setVisibility(View.GONE);
			clickHolder.pauseImg.setVisibility(View.GONE);
			clickHolder.downloadTv.setVisibility(View.VISIBLE);
			clickHolder.downloadRL.setVisibility(View.GONE);
			clickHolder.taskView.setVisibility(View.GONE);
			clickHolder.taskView.setProgress(0);

		}

		/**
		 * 暂停状态
		 * 
		 * @param clickHolder
		 * @param city
		 */
		private void displayPauseStatus(final ViewHolder clickHolder, final OfflineMapCity city) {
			// Shows the progress ring with the pause image inside the tappable area, so a tap
			// resumes the download.
			clickHolder.finishImg.setBackgroundResource(R.drawable.offline_map_undownload_icon);
			clickHolder.delTv.setVisibility(View.GONE);
			clickHolder.downloadTv.setVisibility(View.GONE);
			clickHolder.taskView.setVisibility(View.VISIBLE);
			clickHolder.downloadRL.setVisibility(View.VISIBLE);
			clickHolder.taskView.setProgress(city.getcompleteCode());
			clickHolder.pauseImg.setVisibility(View.VISIBLE);
		}

		/**
		 * 下载中
		 * 
		 * @param clickHolder
		 * @param city
		 */
		private void displayDownloadingStatus(final ViewHolder clickHolder, final OfflineMapCity city) {
			// Same as paused but without the pause image; a tap on the area pauses the download.
			clickHolder.finishImg.setBackgroundResource(R.drawable.offline_map_undownload_icon);
			clickHolder.delTv.setVisibility(View.GONE);
			clickHolder.downloadTv.setVisibility(View.GONE);
			clickHolder.pauseImg.setVisibility(View.GONE);
			clickHolder.downloadRL.setVisibility(View.VISIBLE);
			clickHolder.taskView.setVisibility(View.VISIBLE);
			clickHolder.taskView.setProgress(city.getcompleteCode());
		}

		/**
		 * 等待中
		 * 
		 * @param clickHolder
		 * @param city
		 */
		private void displayWaitingStatus(final ViewHolder clickHolder, final OfflineMapCity city) {
			// Drawn like downloading, with the stored progress showing while the city waits its
			// turn.
			clickHolder.finishImg.setBackgroundResource(R.drawable.offline_map_undownload_icon);
			clickHolder.delTv.setVisibility(View.GONE);
			clickHolder.downloadTv.setVisibility(View.GONE);
			clickHolder.pauseImg.setVisibility(View.GONE);
			clickHolder.downloadRL.setVisibility(View.VISIBLE);
			clickHolder.taskView.setVisibility(View.VISIBLE);
			clickHolder.taskView.setProgress(city.getcompleteCode());
		}

		/**
		 * Row views cached once per inflated row; onDownload reaches them through the view tag to
		 * update rows on screen.
		 */
		class ViewHolder {
			private TextView cityNameTv;
			private ImageView finishImg;
			private TextView numberTv;
			private TextView downloadTv;
			private TasksCompletedView taskView;
			private ImageView pauseImg;
			private RelativeLayout downloadRL;
			private TextView delTv;
		}
	}
}
