/*
 * Shows one channel's program schedule as rows and lets the user subscribe to or unsubscribe from
 * upcoming programs. Rows before the index liveTime are past, the row at liveTime is playing, and
 * later rows carry a subscribe icon. That icon's state comes from matching title and time against
 * Cache.LIVE_SUBSCRIBE_LIST. A tap branches on Cache.USER_TYPE: "3" sends a request through
 * getliveSubscribe, whose success shows a result dialog and starts AsyGetLiveSubscribe to reload
 * the list and rebind every row; "1" opens a login prompt; any other type starts an IPTV account
 * lookup that leads to the binding prompt. The fields time, title, type and status are shared by
 * the click handler, the tasks and the dialog, so they hold the values of the last row touched.
 */
package com.cyvotix.adapter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotix.R;
import com.cyvotix.client.LiveClient;
import com.cyvotix.client.UserClient;
import com.cyvotix.ui.BaseActivity;
import com.cyvotix.ui.user.BindingPromptAccountActivity;
import com.cyvotix.ui.user.LoginPromptActivity;
import com.cyvotix.utils.ButtonUtils;
import com.cyvotix.utils.Cache;
import com.cyvotix.utils.OrderUtils;
import com.cyvotix.utils.TimeHelper;
import com.cyvotix.view.AlertDialog;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

public class LiveListViewAdapter extends RecyclerView.Adapter<LiveListViewAdapter.ViewHolder> {
	private LayoutInflater inflater;
	private List<Map<String, Object>> dataList;
	private OnItemClickLitener mOnItemClickLitener;
	private BaseActivity context;
	private Dialog subscribe_dialog;
	/**
	 * Index of the program airing now; onBindViewHolder compares each position with it.
	 */
	private int liveTime;
	private String liveId;
	private String liveName;
	private String time;
	private String title;
	/**
	 * "2" when a program is already in the subscription cache, otherwise "1"; each bind and each
	 * click overwrites it.
	 */
	private String type;
	/**
	 * "0" after a successful unsubscribe and "1" after a subscribe; subscribe_show reads it.
	 */
	private String status;
	private View inflate;
	private TextView subscribeResult;
	private TextView subscribeText;
	private TextView confirm;
	LiveClient liveClient = new LiveClient();
	private IWXAPI api;
	private Map<String, Object> prodOfferInfo;
	private static final int REQUEST_PERMISSION_CAMERA_CODE = 1;
	@Override
	public int getItemCount() {
		return dataList.size();
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	public LiveListViewAdapter(BaseActivity context, List<Map<String, Object>> dataList, int liveTime, String liveId,
			String liveName) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.dataList = dataList;
		this.liveTime = liveTime;
		this.liveId = liveId;
		this.liveName = liveName;
		 // The WeChat open SDK handle is created with a null app id and is only handed to
		 // OrderUtils when the order prompt is confirmed.
		 api = WXAPIFactory.createWXAPI(context, null);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		View view = inflater.inflate(R.layout.live_list_item, viewGroup, false);
		ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.live_time = (TextView) view.findViewById(R.id.live_time);
		viewHolder.live_name = (TextView) view.findViewById(R.id.live_name);
		viewHolder.img_live = (ImageView) view.findViewById(R.id.img_live);
		viewHolder.img_subscription = (ImageView) view.findViewById(R.id.img_subscription);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int position) {
		final Map<String, Object> map = dataList.get(position);
		viewHolder.live_name.setText(map.get("title") + "");
		viewHolder.live_time.setText(map.get("time") + "");
		// A match needs programName equal to the title and playTime equal to the time. The loop
		// breaks on the first match, so type ends as "2" when any entry matches and as "1"
		// otherwise, including when the cache is null or empty.
		if(Cache.LIVE_SUBSCRIBE_LIST!=null&&Cache.LIVE_SUBSCRIBE_LIST.size()>0) {
			for(int i=0;i<Cache.LIVE_SUBSCRIBE_LIST.size();i++) {
				if(Cache.LIVE_SUBSCRIBE_LIST.get(i).get("programName").toString().equals(map.get("title")+"")&&Cache.LIVE_SUBSCRIBE_LIST.get(i).get("playTime").toString().equals(map.get("time")+"")){
					type="2";
					break;
				}else {
					type = "1";
				}
			}
		}else{
			type = "1";
		}
		try {
			// Example with liveTime 3: positions 0 to 2 are past (black text, no icons), 3 is live
			// (blue text, live icon), and 4 onward are upcoming (gray text, subscribe icon).
			if (liveTime == position) {
				viewHolder.live_name.setTextColor(context.getResources().getColor(R.color.live_blue_text));
				viewHolder.live_time.setTextColor(context.getResources().getColor(R.color.live_blue_text));
				viewHolder.img_live.setVisibility(View.VISIBLE);
				viewHolder.img_live.setImageResource(R.drawable.live_now);
				viewHolder.img_subscription.setVisibility(View.GONE);
			} else if (liveTime > position) {
				viewHolder.live_name.setTextColor(context.getResources().getColor(R.color.live_black_text));
				viewHolder.live_time.setTextColor(context.getResources().getColor(R.color.live_black_text));
				viewHolder.img_live.setVisibility(View.GONE);
				viewHolder.img_subscription.setVisibility(View.GONE);
			} else {
				viewHolder.live_name.setTextColor(context.getResources().getColor(R.color.length_gray));
				viewHolder.live_time.setTextColor(context.getResources().getColor(R.color.length_gray));
				viewHolder.img_live.setVisibility(View.GONE);
				viewHolder.img_subscription.setVisibility(View.VISIBLE);
				// An upcoming program can be toggled only while TimeHelper reports more than 10
				// for its start time. Otherwise the "_no" icon is shown and the view is disabled,
				// and a disabled view does not deliver clicks to the listener.
				if(TimeHelper.getDateDifferenceMinune(map.get("time")+"")>10){
					if (type.equals("2")) {
						viewHolder.img_subscription.setImageResource(R.drawable.unsubscribe);
					} else {
						viewHolder.img_subscription.setImageResource(R.drawable.subscribe);
					}
					viewHolder.img_subscription.setEnabled(true);
				}else {
					if (type.equals("2")) {
						viewHolder.img_subscription.setImageResource(R.drawable.unsubscribe_no);
					} else {
						viewHolder.img_subscription.setImageResource( R.drawable.subscribe_no);
					}
					viewHolder.img_subscription.setEnabled(false);
				}
			}

			viewHolder.img_subscription.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps that ButtonUtils.isFastClick flags are ignored.
					if (!ButtonUtils.isFastClick(context)) {

						// For USER_TYPE "3", time, title and type are stored in fields that
						// getliveSubscribe copies when it is created. They must be set before
						// it is created.
						if (Cache.USER_TYPE.equals("3")) {
							//预约
							time = map.get("time")+"";
							title= map.get("title")+"";
							// Recomputed here because the type field was last written by whichever
							// row was bound most recently, which need not be this one.
							if(Cache.LIVE_SUBSCRIBE_LIST!=null&&Cache.LIVE_SUBSCRIBE_LIST.size()>0) {
								for(int i=0;i<Cache.LIVE_SUBSCRIBE_LIST.size();i++) {
									if(Cache.LIVE_SUBSCRIBE_LIST.get(i).get("programName").toString().equals(title)&&Cache.LIVE_SUBSCRIBE_LIST.get(i).get("playTime").toString().equals(time)){
										type="2";
										break;
									}else {
										type = "1";
									}
								}
							}else{
								type = "1";
							}
							new getliveSubscribe().execute("");
						}else if(Cache.USER_TYPE.equals("1")){
							Intent intent = new Intent();
							intent.setClass(LiveListViewAdapter.this.context, LoginPromptActivity.class);
							LiveListViewAdapter.this.context.startActivity(intent);
						}else {
							new getIptvAccount().execute();
						}
					}
				}
			});

		} catch (Exception e) {
			// A failure while styling or wiring the row is logged, and the row is left partly
			// bound.
			e.printStackTrace();
		}
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		public TextView live_name;
		public TextView live_time;
		public ImageView img_live;
		public ImageView img_subscription;

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

	public interface OnItemClickLitener {
		void onItemClick(View view, int position);

	}

	/**
	 * Shows a confirm/cancel prompt; confirming builds an OrderUtils with this activity and the
	 * WeChat handle and opens its order dialog, while cancelling only closes the prompt.
	 */
	public void orderScreen_dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("您还未订购互动功能，\n是否订购！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				OrderUtils ou = new OrderUtils(context,api);
				ou.show_orderInfo_dialog();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	/**
	 * status must be set before this call. "0" shows the unsubscribe result and hides the detail
	 * line; any other value shows the subscribe result with its reminder text. Each call builds a
	 * new Dialog and view and overwrites the dialog and text fields, so the confirm button closes
	 * the newest dialog.
	 */
	public void subscribe_show() {
			subscribe_dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
			inflate = LayoutInflater.from(context).inflate(R.layout.subscribe_result, null);
			subscribeResult = (TextView) inflate.findViewById(R.id.subscribe_result);
			subscribeText = (TextView) inflate.findViewById(R.id.subscribe_text);
			confirm = (TextView) inflate.findViewById(R.id.btn_confirm);
			if (status.equals("0")) {
				subscribeResult.setText("退 订 成 功");
				subscribeText.setVisibility(View.GONE);
			} else {
				subscribeResult.setText("订 阅 成 功");
				subscribeText.setVisibility(View.VISIBLE);
				subscribeText.setText("电视端会提前3分钟提醒，点击确定，可立即收看您关注或喜欢的节目。");
			}
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					subscribe_dialog.dismiss();
				}
			});
			subscribe_dialog.setContentView(inflate);
			Window dialogWindow = subscribe_dialog.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			subscribe_dialog.show();
	}

	/**
	 * Reloads the user's subscriptions by USER_ID. doInBackground returns "0000" when the call
	 * completes and "0001" when it throws; this local code is separate from the server's resCode
	 * checked afterwards.
	 */
	private class AsyGetLiveSubscribe extends AsyncTask<String, Integer, String> {
		private Map<String, Object> subscribeInfo;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... arg0) {
			String responseCode = "0000";
			try {
				subscribeInfo = liveClient.getLiveSubscribe(Cache.USER_ID);
			} catch (Exception e) {
				responseCode = "0001";
				e.printStackTrace();
			}
			return responseCode;

		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result.equals("0000")) {
					if (subscribeInfo.get("resCode") != null && subscribeInfo.get("resCode").equals("0000")) {
						// Only when the server's resCode is "0000" is the shared cache replaced,
						// the activity given the same list and every row rebound so the icons
						// follow it; in any other outcome the old cache stays.
						Cache.LIVE_SUBSCRIBE_LIST = (List<Map<String, Object>>) subscribeInfo.get("liveSubscribe");
						context.updateLiveSubscribeCache((List<Map<String, Object>>) subscribeInfo.get("liveSubscribe"));
						LiveListViewAdapter.this.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the type, time and title captured when the task is created. type "2" is sent for a row that is
	 * already subscribed.
	 */
	private class getliveSubscribe extends AsyncTask<String, Integer, String> {
		private final String reqTime = time;
		private final String reqTitle = title;
		private final String reqType = type;
		private Map<String, Object> reply;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... arg0) {
			String responseCode = "0000";
			try {
				// The seventh argument is always an empty string; liveId and liveName are the
				// channel values fixed in the constructor.
				reply = liveClient.liveSubscribe(Cache.USER_ACCOUNT, Cache.USER_ID, liveId, liveName, reqTime, reqTitle,
						"", reqType);
			} catch (Exception e) {
				responseCode = "0001";
				e.printStackTrace();
			}
			return responseCode;

		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result.equals("0000")) {
					if (reply.get("resCode") != null && reply.get("resCode").equals("0000")) {
						// A request sent for a row that was already subscribed ("2") is reported
						// as an unsubscribe (status "0"), and any other as a subscribe ("1").
						if (reqType.equals("2")) {
							status = "0";
						} else {
							status = "1";
						}
						// The dialog uses status before the refresh task starts. That task
						// replaces the cached subscription list.
						subscribe_show();
						//查询用户预约节目列表
						LiveListViewAdapter.AsyGetLiveSubscribe asyncTask = new LiveListViewAdapter.AsyGetLiveSubscribe();
						asyncTask.execute("");
					} else {
						// A server resCode other than "0000" and a request that threw both show
						// the same retry toast, show no dialog and leave the cache as it was.
						Toast.makeText(context, "服务器异常,请稍候重试!", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "服务器异常,请稍候重试!", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Looks up the IPTV account for Cache.USER_MDN, then opens BindingPromptAccountActivity. The
	 * account number is passed only when the reply has resCode "0000" and a non-empty prodOffer;
	 * each other handled outcome passes an empty itvAccount.
	 */
	class getIptvAccount extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			// Stays true unless getIptvAccount throws; the reply goes into the prodOfferInfo
			// field, which onPostExecute reads.
			Boolean invalidateaCcess = true;
			try {
				UserClient userClient = new UserClient();
				prodOfferInfo = userClient.getIptvAccount(Cache.USER_MDN);
			} catch (Exception e) {
				invalidateaCcess = false;
				e.printStackTrace();
			}
			return invalidateaCcess;
		}
		@RequiresApi(api = Build.VERSION_CODES.M)
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				Intent intent = new Intent();
				if (result) {
					if (prodOfferInfo.get("resCode") != null && prodOfferInfo.get("resCode").equals("0000")) {
						Map<String, Object> prodOffer = ((Map<String, Object>) prodOfferInfo.get("prodOffer"));
						if(prodOffer!=null&&prodOffer.size()>0) {
							intent.setClass(context, BindingPromptAccountActivity.class);
							intent.putExtra("itvAccount", prodOffer.get("iptvAccount")+"");
							// Each of the four branches sets the same NEW_TASK and CLEAR_TOP flags
							// before starting the activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(intent);
						}else{
							intent.setClass(context, BindingPromptAccountActivity.class);
							intent.putExtra("itvAccount", "");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(intent);
						}
					}else {
						intent.setClass(context, BindingPromptAccountActivity.class);
						intent.putExtra("itvAccount", "");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
					}
				}else {
					intent.setClass(context, BindingPromptAccountActivity.class);
					intent.putExtra("itvAccount", "");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
