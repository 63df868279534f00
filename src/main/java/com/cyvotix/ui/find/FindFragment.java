/*
 * Loads the find list once, when the fragment's view is first built, and shows it. onCreateView
 * reuses the view kept by BaseFragment and only inflates and calls initView when there is none, so
 * the request runs once per fragment instance rather than on each view creation. AsyGetFindList
 * replaces the contents of findList and either creates the adapter on the first success or
 * notifies it.
 */
package com.cyvotix.ui.find;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cyvotix.R;
import com.cyvotix.adapter.FindListAdapter;
import com.cyvotix.client.FindClient;
import com.cyvotix.ui.BaseFragment;
import com.cyvotix.utils.Cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 发现: the find list (activities, subjects, goods cards), each entry opening its content and,
 * for activities and subjects, a "more" link to their lists.
 */
public class FindFragment extends BaseFragment {

	private RecyclerView findRecycler;
	private View noData;
	private List<Map<String, Object>> findList = new ArrayList<Map<String, Object>>();
	private FindListAdapter findListAdapter;
	private Map<String, Object> resFind;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Null only on the first call; afterwards the kept view is returned with its list already
		// filled.
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.itv_fragment_find, container, false);
			initView();
		}
		return contentView;
	}

	private void initView() {
		noData = findViewById(R.id.no_data);
		findRecycler = (RecyclerView) findViewById(R.id.find_recycler);
		findRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
		new AsyGetFindList().execute("");
	}

	/*
	 * 发现列表
	 */
	private class AsyGetFindList extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				FindClient findClient = new FindClient();
				resFind = findClient.getFindList(Cache.USER_ID);
			} catch (Exception e) {
				e.printStackTrace();
				return "0001";
			}
			return "0000";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The fragment may be detached when the reply arrives; without an activity there is no
			// context for the adapter or toast.
			if (getActivity() == null) {
				return;
			}
			try {
				if (result.equals("0000") && "0000".equals(resFind.get("resCode"))) {
					List<Map<String, Object>> list = (List<Map<String, Object>>) resFind.get("findList");
					// Cleared before adding, so a reload replaces rather than appends; a null list
					// leaves it empty and shows the no-data view.
					findList.clear();
					if (list != null) {
						findList.addAll(list);
					}
					// The adapter holds findList itself, so later loads only need a notify.
					if (findListAdapter == null) {
						findListAdapter = new FindListAdapter(getActivity(), findList);
						findRecycler.setAdapter(findListAdapter);
					} else {
						findListAdapter.notifyDataSetChanged();
					}
					noData.setVisibility(findList.isEmpty() ? View.VISIBLE : View.GONE);
				} else {
					Toast.makeText(getActivity(), "服务器请求异常,请稍候重试!", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
