/*
 * Shows a vertical list of circle categories fetched from the server for the current user and
 * hands the tapped one back to the calling screen. onCreate sets the layout, then initView sets
 * the title, prepares the RecyclerView and calls loadData, which starts the request and attaches
 * the adapter. The request callback appends the returned rows to dataList, which the adapter holds
 * by reference, and refreshes the list. Tapping a row puts that row's map, written as JSON, under
 * the "class" extra, sets result code 1 and finishes.
 */
package com.bribetor.icity.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChoiceCircleClassificationActivity extends BaseActivity {

    private BaseActivity context;
    private TextView center_title;

    private RecyclerView classificationRv;
    private MyRecyclerAdapter myRecyclerAdapter;

    /**
     * Shared by reference with the adapter, so rows added in the response callback appear after a
     * notify without handing over a new list; it starts empty, so the screen shows no rows until a
     * request succeeds.
     */
    private List<Map<String,Object>> dataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_circle_classification);

        context = this;
        initView();
    }

    private void initView() {
        initTopView();
        initRecyclerView();
        loadData();
    }

    private void initRecyclerView() {
        classificationRv = (RecyclerView) findViewById(R.id.classification_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        classificationRv.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

    }

    private void initTopView() {
        center_title = (TextView) findViewById(R.id.center_title);
        center_title.setText("圈子分类");

    }

    /**
     * The request starts before the adapter exists, and its success callback calls
     * notifyDataSetChanged on myRecyclerAdapter, so the callback must arrive only after the
     * adapter is assigned below.
     */
    private void loadData() {
        fillTestData();

        // The first call creates the adapter over dataList; later calls reuse it and only refresh
        // it.
        if (myRecyclerAdapter == null) {
            myRecyclerAdapter = new MyRecyclerAdapter(context, dataList);
            classificationRv.setAdapter(myRecyclerAdapter);
        }else {
            myRecyclerAdapter.notifyDataSetChanged();
        }
    }

    //    请求圈子分类列表
    private void fillTestData() {
        IcityClient.getInstance().getCreateCommunityClass(getUserId_2(), new MapResponseCallBack() {
            @Override
            public void onSuccess(Map resMap) {
               // The "data" entry is cast to a list of maps; a null or empty list leaves dataList
               // and the screen unchanged, and a non-empty one is appended after any existing
               // rows.
               List<Map<String,Object>> list = (List<Map<String,Object>>)resMap.get("data");
               if (list != null && list.size() > 0){
                   dataList.addAll(list);
                   myRecyclerAdapter.notifyDataSetChanged();
               }
            }

            @Override
            public void onError(Throwable ex) {
                // The base error handling runs first, then a generic network-error toast; onFail
                // below shows the server's own message instead.
                super.onError(ex);
                Toast.makeText(context,"网络错误，请稍后重试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(String message) {
                Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
            }
        });

    }

    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MyViewHolder>{

        private Context mContext;
        private List<Map<String,Object>> mDatas;
        private LayoutInflater inflater;

        public MyRecyclerAdapter(Context context,List<Map<String,Object>> mDatas){
            this.mContext = context;
            this.mDatas = mDatas;
            this.inflater = LayoutInflater.from(mContext);
        }

        @Override
        public MyRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = inflater.inflate(R.layout.item_class_layout,parent,false);
            MyRecyclerAdapter.MyViewHolder holder = new MyRecyclerAdapter.MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(MyRecyclerAdapter.MyViewHolder holder, int i) {
            // Final so the click listener keeps this row's map; each bind sets a new listener,
            // replacing the one a recycled holder had.
            final Map<String,Object> map = mDatas.get(i);

            holder.class_name_tv.setText(StringHelper.convertToString(map.get("NAME")));
            holder.class_name_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 将所选分类以 JSON 形式返回给调用方
                    Intent intent = new Intent();
                    intent.putExtra("class", JSONUtil.writeMapJSON(map));
                    // The caller receives result code 1, with the whole row map, not just its
                    // NAME, as JSON in the "class" extra.
                    setResult(1, intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Follows dataList directly, so the count grows as the callback appends rows.
            return mDatas.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder{

            TextView class_name_tv;

            public MyViewHolder(View view) {
                super(view);

                // Looked up once per holder and reused for each row it is bound to.
                class_name_tv = (TextView)view.findViewById(R.id.class_name_tv);

            }
        }
    }
}
