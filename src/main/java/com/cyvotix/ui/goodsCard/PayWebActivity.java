/*
 * Adds a title and an order check to WebAppActivity's page. load sets the title and reads
 * orderReqtranSeq before the parent loads the page. leave starts AsyGetOrderList and finishes at
 * once, so the reply arrives after the page is gone. The reply stores the product and film order
 * lists in Cache and the saved params, and toasts with the application context, as the activity is
 * already finishing.
 */
package com.cyvotix.ui.goodsCard;

import android.os.AsyncTask;
import android.widget.Toast;

import com.cyvotix.client.OrderClient;
import com.cyvotix.ui.web.WebAppActivity;
import com.cyvotix.utils.Cache;
import com.cyvotix.utils.JSONUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付: the pay page of a goods card order (extras url, orderReqtranSeq: the order's serial).
 * Leaving it reloads the user's orders (kept as on the home screen), and tells the user when the
 * order is among them, i.e. paid.
 */
public class PayWebActivity extends WebAppActivity {

	private String orderReqtranSeq;
	private Map<String, Object> resInfoOrder;

	@Override
	protected void load() {
		titleText.setText("支付");
		orderReqtranSeq = getIntent().getStringExtra("orderReqtranSeq");
		// Title and serial are set first, so they are in place before the parent loads.
		super.load();
	}

	@Override
	protected void leave() {
		new AsyGetOrderList().execute("");
		// Finishing right away does not stop the task; its result only touches Cache, saved params
		// and an application toast.
		finish();
	}

	/**
	 * seq must be non-null; a null list or an order whose serial is absent ("null") never matches.
	 */
	private static boolean holds(List<Map<String, Object>> orders, String seq) {
		if (orders != null) {
			for (Map<String, Object> order : orders) {
				if (seq.equals("" + order.get("orderReqtranSeq"))) {
					return true;
				}
			}
		}
		return false;
	}

	/*
	 * 获取用户订单聚合
	 */
	private class AsyGetOrderList extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				OrderClient orderClient = new OrderClient();
				resInfoOrder = orderClient.getOredrInfo(Cache.USER_ID, Cache.USER_ACCOUNT);
			} catch (Exception e) {
				e.printStackTrace();
				return "0001";
			}
			return "0000";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result.equals("0000") && "0000".equals(resInfoOrder.get("resCode"))) {
					Map<String, Object> userBasicInfo = new HashMap<String, Object>();
					// Both cached lists are replaced by this reply's lists, as stored by the home
					// screen.
					Cache.INDEX_PRODUCTORDER_LIST = (List) resInfoOrder.get("productOrderList");
					userBasicInfo.put("INDEX_PRODUCTORDER_LIST", JSONUtil.writeListMapJSONObject(Cache.INDEX_PRODUCTORDER_LIST));
					Cache.INDEX_MOVIEORDER_LIST = (List) resInfoOrder.get("moveOrderList");
					userBasicInfo.put("INDEX_MOVIEORDER_LIST", JSONUtil.writeListMapJSONObject(Cache.INDEX_MOVIEORDER_LIST));
					savaInitParams(userBasicInfo);
					// Either kind of order with this serial counts as paid.
					if (holds(Cache.INDEX_PRODUCTORDER_LIST, orderReqtranSeq) || holds(Cache.INDEX_MOVIEORDER_LIST, orderReqtranSeq)) {
						Toast.makeText(getApplicationContext(), "订购成功", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
