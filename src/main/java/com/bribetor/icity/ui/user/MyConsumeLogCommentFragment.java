/*
 * Shows the user's consumption records in a paged ListView, either the ones not yet reviewed or
 * the ones already reviewed, depending on the type argument. onResume and refreshData start a
 * refresh task, and scrolling to the footer starts a load-more task. Both task classes read the
 * shared list and fetch a page from IcityDataApi in the background, using the last row's
 * CREATE_TIME as the paging cursor. Back on the UI thread they replace or extend list. loadFlag is
 * cleared when a task starts, which stops a second scroll-triggered load until a result allows it.
 * ConsumeLogAdapter renders list directly, and a row click opens either the review form or the
 * merchant page.
 */
package com.bribetor.icity.ui.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.merchant.MerchantDetailActivity;
import com.bribetor.icity.ui.merchant.MerchantMainCommentPublishActivity;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Must be created through getInstance. onCreate reads the type from the arguments bundle, and
 * without it getArguments() returns null there.
 */
public class MyConsumeLogCommentFragment extends Fragment {
    private LayoutInflater mLayoutInflater;

    /**
     * Rows of the current tab, shared by both task classes and the adapter. A refresh clears and
     * refills it in place and a load-more appends, so the adapter keeps the same reference.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private ListView newsListView;
    /**
     * Load modes passed to the task constructors: REFRESH (0) replaces the list, and LOADMORE (1)
     * appends using the last row as the cursor.
     */
    private static final int REFRESH = 0;
    private static final int LOADMORE = 1;
    private BaseActivity context;
    private RelativeLayout emptyView;         //列表数据为空时显示的自定义页面
    private ConsumeLogAdapter adapter;
    private View footView;
    /**
     * Gates scroll-triggered loading. It is set false when a task starts or a page has fewer than
     * 15 rows, and set true after a full page or a null or empty response.
     */
    private boolean loadFlag = true;
    /**
     * Any value other than "COMMENTED" loads the not-yet-reviewed list, but item clicks act only
     * on the exact values "UNCOMMENT" and "COMMENTED".
     */
    private String type = "UNCOMMENT";


    public static MyConsumeLogCommentFragment getInstance(String type) {
        MyConsumeLogCommentFragment indexFragment = new MyConsumeLogCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        indexFragment.setArguments(bundle);
        return indexFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getString("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_consume_log_un_comment, container, false);
        // The host must be a BaseActivity, because the tasks use its loading dialog, user id and
        // account.
        context = (BaseActivity) getActivity();
        mLayoutInflater = getActivity().getLayoutInflater();
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the first page on every resume, so the list is fetched again after
        // returning from an activity opened by a row click.
        if ("COMMENTED".equals(type)) {
            new GetCommentedList(REFRESH).execute();
        } else {
            new GetUnCommentList(REFRESH).execute();
        }
    }

    private void initView(View view) {
        newsListView = (ListView) view.findViewById(R.id.news_list_view);
        emptyView = (RelativeLayout) view.findViewById(R.id.empty);
        // Inflated once and attached only while the last page was full. It then becomes the extra
        // last position that the scroll check looks for.
        footView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.list_footer, null);
        newsListView.setEmptyView(emptyView);
        newsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int lastVisiblePosition = view.getLastVisiblePosition();
                    // getCount includes the footer. With 15 rows plus the footer, count is 15, and
                    // reaching position 15 (the footer) triggers the next page.
                    int count = view.getCount() - 1;
                    if (lastVisiblePosition >= count && loadFlag) {
                        if ("COMMENTED".equals(type)) {
                            new GetCommentedList(LOADMORE).execute();
                        } else {
                            new GetUnCommentList(LOADMORE).execute();
                        }
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking the footer gives a position equal to list.size(), and no row lies
                // behind it.
                if (position >= list.size()) {
                    return;
                }
                Map<String, Object> map = list.get(position);
                String merchantStatus = StringHelper.convertToString(map.get("MERCHANT_STATUS"));
                String merchantKey = StringHelper.convertToString(map.get("MERCHANT_KEY"));
                // A MERCHANT_STATUS of "0" blocks navigation and only shows a toast saying the
                // merchant is delisted.
                if ("0".equals(merchantStatus)) {
                    Toast.makeText(context, "商户已下架", Toast.LENGTH_SHORT).show();
                } else if ("UNCOMMENT".equals(type)) {
                    Intent intent = new Intent(context, MerchantMainCommentPublishActivity.class);

                    intent.putExtra("merchantId", merchantKey);
                    intent.putExtra("merchantName", StringHelper.convertToString(map.get("MERCHANT_NAME")));
                    // Opens the review form with the fixed comment type "00A", a starting star
                    // value of "3", and the row's LOG_KEY as consumeLogKey.
                    intent.putExtra("commentType", "00A");
                    intent.putExtra("consumeLogKey", StringHelper.convertToString(map.get("LOG_KEY")));
                    intent.putExtra("star", "3");
                    startActivity(intent);
                } else if ("COMMENTED".equals(type)) {
                    Intent intent = new Intent();
                    intent.putExtra("merchantId", merchantKey);
                    intent.setClass(context, MerchantDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Lets the host reload the first page of the current tab, the same way onResume does.
     */
    public void refreshData() {
        if ("COMMENTED".equals(type)) {
            new GetCommentedList(REFRESH).execute();
        } else {
            new GetUnCommentList(REFRESH).execute();
        }
    }

    /**
     * Fetches not-yet-reviewed records. Besides filling the list, it broadcasts the server's
     * UNCOMMENTED_COUNT.
     */
    private class GetUnCommentList extends AsyncTask<Void, Void, Map<String, Object>> {
        //0 表示下拉刷新
        //1 表示上拉加载
        private int loadType = 0;

        public GetUnCommentList(int loadType) {
            this.loadType = loadType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Blocks scroll-triggered loads while this task runs.
            loadFlag = false;
            context.startLoadingDialog(context, null);
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            IcityDataApi api = new IcityDataApi();
            Map<String, Object> resultMap = null;
            String lastTime = "";
            // On refresh lastTime stays empty. On load-more it is the CREATE_TIME of the last row,
            // sent as the paging cursor.
            if (loadType != 0 && list != null && list.size() > 0) {
                Map<String, Object> map = list.get(list.size() - 1);
                lastTime = StringHelper.convertToString(map.get("CREATE_TIME"));
            }
            try {
                String currentTime = TimeHelper.getCurrentTime();
                resultMap = api.getUnCommentConsumeLogList(context.getUserId_2(), context.getUserAccount(), currentTime, lastTime);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return resultMap;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            context.dismissLoadingDialog();
            if (adapter != null) {
                // The footer is removed first and added back below only if this page is full.
                // adapter is null only before the first result, when no footer has been added yet.
                if (newsListView.getFooterViewsCount() > 0) {
                    newsListView.removeFooterView(footView);
                }
            }

            if (null != result && !result.isEmpty()) {
                String resultCode = StringHelper.convertToString(result.get("res_code"));
                String resultMsg = StringHelper.convertToString(result.get("res_msg"));
                if ("0".equals(resultCode)) {
                    List<Map<String, Object>> data = (List<Map<String, Object>>) result.get("data");
                    // A page of 15 or more rows means more may follow. For example, 15 rows adds
                    // the footer and re-enables loading, while 14 rows ends paging.
                    if (data != null && data.size() >= 15) {
                        newsListView.addFooterView(footView);
                        loadFlag = true;
                    } else {
                        loadFlag = false;
                    }

                    //刷新标记及消费记录未评价数
                    if (loadType == 0 || list == null || list.size() == 0) {
                        int unCommentCount = StringHelper.convertToInt(result.get("UNCOMMENTED_COUNT"));
                        //刷新用户界面未评价数量
                        Intent intent = new Intent();
                        // Receivers must match this action string exactly to get the count.
                        intent.setAction("action_refresh_un_commented_consume_log_count");
                        intent.putExtra("unCommentCount", unCommentCount);
                        context.sendBroadcast(intent);
                    }

                    // Refresh clears the list before appending, so old rows are replaced, not
                    // duplicated.
                    if (loadType == 0) {
                        if (list == null) {
                            list = new ArrayList<Map<String, Object>>();
                        } else {
                            list.clear();
                        }
                    }
                    if (data != null) {
                        list.addAll(data);
                    }
                    // The first successful result creates the adapter. Later results only notify
                    // it, because the adapter reads list directly.
                    if (adapter == null) {
                        adapter = new ConsumeLogAdapter(type);
                        newsListView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // For a non-zero res_code the server message is shown and loadFlag stays false
                    // from onPreExecute.
                    Toast.makeText(context, resultMsg, Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null or empty result, including one left by a caught exception, re-enables
                // loading, so the next scroll to the end retries.
                loadFlag = true;
            }
        }
    }

    /**
     * Same flow as GetUnCommentList but against the reviewed-record call, and without the count
     * broadcast.
     */
    private class GetCommentedList extends AsyncTask<Void, Void, Map<String, Object>> {
        //0 表示下拉刷新
        //1 表示上拉加载
        private int loadType = 0;

        public GetCommentedList(int loadType) {
            this.loadType = loadType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadFlag = false;
            context.startLoadingDialog(context, null);
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            IcityDataApi api = new IcityDataApi();
            Map<String, Object> resultMap = null;
            String lastTime = "";
            if (loadType != 0 && list != null && list.size() > 0) {
                Map<String, Object> map = list.get(list.size() - 1);
                lastTime = StringHelper.convertToString(map.get("CREATE_TIME"));
            }
            try {
                String currentTime = TimeHelper.getCurrentTime();
                resultMap = api.getCommentedConsumeLogList(context.getUserId_2(), context.getUserAccount(), currentTime, lastTime);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return resultMap;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            context.dismissLoadingDialog();
            if (adapter != null) {
                if (newsListView.getFooterViewsCount() > 0) {
                    newsListView.removeFooterView(footView);
                }
            }

            if (null != result && !result.isEmpty()) {
                String resultCode = StringHelper.convertToString(result.get("res_code"));
                String resultMsg = StringHelper.convertToString(result.get("res_msg"));
                if ("0".equals(resultCode)) {
                    List<Map<String, Object>> data = (List<Map<String, Object>>) result.get("data");
                    if (data != null && data.size() >= 15) {
                        newsListView.addFooterView(footView);
                        loadFlag = true;
                    } else {
                        loadFlag = false;
                    }

                    if (loadType == REFRESH) {
                        if (list == null) {
                            list = new ArrayList<Map<String, Object>>();
                        } else {
                            list.clear();
                        }
                    }
                    if (data != null) {
                        list.addAll(data);
                    }
                    if (adapter == null) {
                        adapter = new ConsumeLogAdapter(type);
                        newsListView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(context, resultMsg, Toast.LENGTH_SHORT).show();
                }
            } else {
                loadFlag = true;
            }
        }
    }

    /**
     * Reads the fragment's list on every call, so changing the list's contents and calling
     * notifyDataSetChanged is enough to update the rows.
     */
    private class ConsumeLogAdapter extends BaseAdapter {
        /**
         * Fixed at creation from the fragment's type. It decides whether the review prompt is
         * shown on each row.
         */
        private String type;

        public ConsumeLogAdapter(String type) {
            this.type = type;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Map<String, Object> map = list.get(position);
            final ConsumeLogAdapter.ViewHolder holder;
            // Views are inflated once per recycled row; after that they are found through the
            // ViewHolder tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_consume_log_layout, null);
                holder = new ConsumeLogAdapter.ViewHolder();
                holder.merchantImgIv = (ImageView) convertView.findViewById(R.id.merchant_img_iv);
                holder.merchantNameTv = (TextView) convertView.findViewById(R.id.merchant_name_tv);
                holder.consumeTimeTv = (TextView) convertView.findViewById(R.id.consume_time_tv);
                holder.serviceNameTv = (TextView) convertView.findViewById(R.id.service_name_tv);
                holder.toCommentTv = (TextView) convertView.findViewById(R.id.to_comment_tv);

                convertView.setTag(holder);
            } else {
                holder = (ConsumeLogAdapter.ViewHolder) convertView.getTag();
            }

            // Visibility is set on every bind because a recycled row keeps its previous state.
            if ("COMMENTED".equals(type)) {
                holder.toCommentTv.setVisibility(View.INVISIBLE);
            } else {
                holder.toCommentTv.setVisibility(View.VISIBLE);
            }

            holder.merchantNameTv.setText(StringHelper.convertToString(map.get("MERCHANT_NAME")));
            holder.serviceNameTv.setText(StringHelper.convertToString(map.get("SERVICE_INFO")));
            holder.consumeTimeTv.setText(StringHelper.convertToString(map.get("CREATE_TIME")));
            // Loads MERCHANT_PIC and shows the default image while loading and on failure. Binding
            // a recycled view replaces any earlier request on that image view.
            Glide.with(context)
                    .load(StringHelper.convertToString(map.get("MERCHANT_PIC")))
                    .placeholder(R.drawable.news_default_img)
                    .error(R.drawable.news_default_img)
                    .crossFade(500)
                    .into(holder.merchantImgIv);

            return convertView;
        }

        private class ViewHolder {
            ImageView merchantImgIv;
            TextView merchantNameTv;
            TextView consumeTimeTv;
            TextView serviceNameTv;
            TextView toCommentTv;
        }
    }
}
