/*
 * Shows the area's departments in a two-column grid. onCreate sets up the title, back button and
 * RecyclerView, then starts GetWorkDept. That task calls getWorkDept off the main thread with the
 * user's id, account, the current time and the area code. onPostExecute replaces deptList, which
 * DeptAdapter reads, and shows the empty text when nothing came back. Tapping a department opens
 * WorkListActivity for it.
 */
package com.bribetor.icity.ui.govWork;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.widget.RecycleViewGridDivider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * 城市服务-->政务-->全部部门：本地区的全部办事部门，每行两个，点部门进入该部门的事项列表
 */
public class WrokAllDeptActivity extends BaseActivity {

	private BaseActivity context;
	private RecyclerView deptRecyclerView;
	private TextView emptyView;
	/**
	 * Shared by the task and the adapter. Only onPostExecute changes it, on the main thread, and
	 * notifyDataSetChanged follows at once.
	 */
	private List<Map<String, Object>> deptList = new ArrayList<Map<String, Object>>();
	private DeptAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_all_dept);
		context = this;
		((TextView) findViewById(R.id.centerTitle)).setText("全部部门");
		findViewById(R.id.toBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		emptyView = (TextView) findViewById(R.id.empty);
		deptRecyclerView = (RecyclerView) findViewById(R.id.dept_recycler_view);
		deptRecyclerView.setLayoutManager(new GridLayoutManager(context, 2));
		deptRecyclerView.addItemDecoration(new RecycleViewGridDivider(context));
		adapter = new DeptAdapter();
		deptRecyclerView.setAdapter(adapter);
		new GetWorkDept().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stopLoadingDialog is also called here in case the screen closes while the request's
		// dialog is still up.
		stopLoadingDialog();
	}

	private class GetWorkDept extends AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected void onPreExecute() {
			startLoadingDialog(context, null);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			try {
				Map<String, Object> map = new IcityDataApi().getWorkDept(getUserId_2(), getUserAccount(),
						TimeHelper.getCurrentTime(), getAreaCode());
				// A res_code of "0" means success. Any other code is logged with res_msg and
				// handled like a failure.
				if ("0".equals(StringHelper.convertToString(map.get("res_code")))) {
					// The "dept" value is cast unchecked. Each element is read as a map holding
					// DEPT_NAME and DEPT_KEY.
					return (List<Map<String, Object>>) map.get("dept");
				}
				Log.e("GetWorkDept", StringHelper.convertToString(map.get("res_msg")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A failure, whether thrown or reported by the server, reaches onPostExecute as null.
			return null;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			dismissLoadingDialog();
			// Null and an empty list end the same way: the grid empties and the empty text shows.
			deptList.clear();
			if (result != null) {
				deptList.addAll(result);
			}
			adapter.notifyDataSetChanged();
			emptyView.setVisibility(deptList.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	private class DeptAdapter extends RecyclerView.Adapter<DeptAdapter.DeptHolder> {

		@Override
		public DeptHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new DeptHolder(LayoutInflater.from(context).inflate(R.layout.work_index_dep_item_layout, parent, false));
		}

		@Override
		public void onBindViewHolder(DeptHolder holder, int position) {
			// map is final so that the click listener set for this row opens this row's
			// department.
			final Map<String, Object> map = deptList.get(position);
			holder.deptNameTv.setText(StringHelper.convertToString(map.get("DEPT_NAME")));
			holder.deptNameTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 与首页部门一样：type "00B" 表示按部门列出事项
					Intent intent = new Intent(context, WorkListActivity.class);
					intent.putExtra("type", "00B");
					// key and name carry the department's DEPT_KEY and DEPT_NAME, converted to
					// strings.
					intent.putExtra("key", StringHelper.convertToString(map.get("DEPT_KEY")));
					intent.putExtra("name", StringHelper.convertToString(map.get("DEPT_NAME")));
					startActivity(intent);
				}
			});
		}

		@Override
		public int getItemCount() {
			return deptList.size();
		}

		class DeptHolder extends RecyclerView.ViewHolder {
			TextView deptNameTv;

			DeptHolder(View view) {
				super(view);
				deptNameTv = (TextView) view.findViewById(R.id.dep_name_tv);
			}
		}
	}
}
