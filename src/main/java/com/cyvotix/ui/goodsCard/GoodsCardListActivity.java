/*
 * Fetches the goods card classes once in onCreate and shows them with a new GoodsCardListAdapter.
 * The no-data view appears when the list is empty or missing. A failed request or a bad resCode
 * shows a toast, while exceptions while filling the view are only printed.
 */
package com.cyvotix.ui.goodsCard;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotix.R;
import com.cyvotix.adapter.GoodsCardListAdapter;
import com.cyvotix.client.CardClient;
import com.cyvotix.ui.BaseActivity;
import com.cyvotix.utils.Cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 商品卡列表: the goods card classes, each with its goods two a row; a tap on goods opens it.
 */
public class GoodsCardListActivity extends BaseActivity {

	private RecyclerView recyclerView;
	private View noData;
	private Map<String, Object> resInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itv_activity_goods_card_list);
		((TextView) findViewById(R.id.title_text)).setText("商品卡");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		noData = findViewById(R.id.no_data);
		recyclerView = (RecyclerView) findViewById(R.id.goods_card_recycler);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		new AsyGetGoodsCardList().execute("");
	}

	private class AsyGetGoodsCardList extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				CardClient cardClient = new CardClient();
				resInfo = cardClient.getGoodsCardList(Cache.USER_ID);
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
				// Both the task result and the server's resCode must be "0000".
				if (result.equals("0000") && "0000".equals(resInfo.get("resCode"))) {
					List<Map<String, Object>> list = (List<Map<String, Object>>) resInfo.get("goodsCardList");
					// A missing list becomes empty so the no-data view shows instead of an error.
					if (list == null) {
						list = new ArrayList<Map<String, Object>>();
					}
					// A fresh adapter is set on each load, holding this response's list.
					recyclerView.setAdapter(new GoodsCardListAdapter(GoodsCardListActivity.this, list));
					noData.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
				} else {
					Toast.makeText(GoodsCardListActivity.this, "服务器请求异常,请稍候重试!", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
