/*
 * Shows the expired electronic coupons kept on the device as a list, or an empty-state view when
 * there are none. onCreateView inflates the layout, and initView finds the views and then calls
 * getDataFromNetwork. That method reads JSON from SharedPreferences and takes the coupon list from
 * inside it. It toggles the list and empty views and feeds the list to a private BaseAdapter. The
 * adapter fills a recycled row per coupon map through a ViewHolder.
 */
package com.bribetor.icity.ui.JointCard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class StaleElectronicFragment extends Fragment{

    /**
     * Starts as an empty list, is replaced by the parsed one, and can become null when the stored
     * JSON lacks the coupon key.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Hidden in both branches of getDataFromNetwork.
     */
    private RelativeLayout rl_use_rule ;
    private View view ;
    private ListView listView;
    private RelativeLayout emptyView;
    private LinearLayout footView;
    private LayoutInflater mInflater;
    private ElectronicAdapter preferentialAdapter;
	private BaseActivity context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_stale_electronic, null);
		context = (BaseActivity) getActivity();
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView();
        return view;
    }

    private void initView(){
        listView = (ListView) view.findViewById(R.id.active_list_view);
        emptyView = (RelativeLayout) view.findViewById(R.id.empty);
        rl_use_rule = (RelativeLayout) view.findViewById(R.id.rl_use_rule);
        // Inflated with a null parent, so its root layout parameters are not applied.
        footView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.list_footer, null);
        // Has to come after the lookups above, since it changes the visibility of emptyView,
        // listView and rl_use_rule.
        getDataFromNetwork();
    }


	private void getDataFromNetwork(){
		// With nothing stored under "data", the list keeps its previous contents, initially empty,
		// and the empty view is shown.
		SharedPreferences sharedPreferences = context.getSharedPreferences("preferential_electronic_data", Context.MODE_PRIVATE);
		String data = sharedPreferences.getString("data", null);
		if(data !=null){
			// Expects the shape {"data":{"outofdate_electronic_coupons_list":[{...}, ...]}}, where
			// each element becomes one row.
			Map map = JSONUtil.readJsonMapObject(data);
			Map ramap = (Map) map.get("data");
			// This empties the old list object, which the adapter may still hold, before the field
			// is pointed at the parsed list.
			if (list != null) {
				list.clear();
			}
			// A missing key yields null here, which the check below treats like an empty list.
			list = (List<Map<String, Object>>) ramap.get("outofdate_electronic_coupons_list");
		}
		// Null or zero coupons show the empty view; one or more show the list.
		if (list == null || list.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			rl_use_rule.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			rl_use_rule.setVisibility(View.GONE);
		}
		// The adapter is created once. Later calls hand it the current list, attach it to the
		// current ListView and ask it to redraw.
		if (preferentialAdapter == null) {
			preferentialAdapter = new ElectronicAdapter(list);
			listView.setAdapter(preferentialAdapter);
		} else {
			// The adapter reads its own list field, so it must be pointed at the new list before
			// the redraw.
			preferentialAdapter.list = list;
			listView.setAdapter(preferentialAdapter);
			preferentialAdapter.notifyDataSetChanged();
		}
	}


    /**
     * Each row shows one coupon map through three of its keys.
     */
    private class ElectronicAdapter extends BaseAdapter {
        List<Map<String, Object>> list;

        private ElectronicAdapter(List<Map<String, Object>> list){
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return (list == null) ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return (list == null) ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id of their own, so the position is used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // getView is only called for positions below getCount, so the list is non-null here.
            final Map<String, Object> map = list.get(position);
            // Without a recycled row, a new one is inflated and its views are cached in a
            // ViewHolder stored as the tag. A recycled row reuses that cached holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_electronic_stale_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_top = (TextView) convertView.findViewById(R.id.tv_top);
                viewHolder.tv_bottom = (TextView) convertView.findViewById(R.id.tv_bottom);
                viewHolder.tv_content_message = (TextView) convertView.findViewById(R.id.tv_content_message);
                viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.tv_data_time = (TextView) convertView.findViewById(R.id.tv_data_time);
                viewHolder.btn_copy = (TextView) convertView.findViewById(R.id.btn_copy);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // COUPON_INTRODUCTION goes to tv_content; when StringHelper reports it empty, an empty
            // string is shown instead.
            String coupon_extension_code = StringHelper.convertToString(map.get("COUPON_INTRODUCTION"));
            if(StringHelper.isNotEmpty(coupon_extension_code)){
            }else{
                coupon_extension_code = "";
            }
            viewHolder.tv_content.setText(coupon_extension_code);
            // COUPON_NAME becomes the message line and COUPON_USE_END_TIME the date line, both
            // converted through StringHelper.
            viewHolder.tv_content_message.setText(StringHelper.convertToString(map.get("COUPON_NAME")));
            viewHolder.tv_data_time.setText(StringHelper.convertToString(map.get("COUPON_USE_END_TIME")));

            return convertView;
        }

        /**
         * Caches the row's views so a recycled row does not repeat the findViewById lookups.
         */
        private class ViewHolder {
            public TextView tv_top;
            public TextView tv_bottom;
            public TextView tv_content_message;
            public TextView tv_content;
            public TextView tv_data_time;
            public TextView btn_copy;
        }
    }







    /**
     * These lifecycle overrides only call the superclass; the list is loaded once, in
     * onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
