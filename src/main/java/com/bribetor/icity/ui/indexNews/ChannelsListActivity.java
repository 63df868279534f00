/*
 * Shows a two-column grid of channels read from a JSON list passed in the intent. Tapping a
 * channel returns its position to the caller as "pos" with RESULT_OK and closes the screen. If the
 * extra is blank, a toast is shown and the activity finishes.
 */
package com.bribetor.icity.ui.indexNews;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.utils.UIUtil;
import me.iwf.photopicker.widget.GridSpacingItemDecoration;

public class ChannelsListActivity extends BaseActivity{

    private RecyclerView recyclerView;
    private ChannelsAdapter channelsAdapter;
    private List<Map<String,Object>> channelList = new ArrayList<>();

    private TextView topLine;
    private TextView centerTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channels_list);

        // The key must match the sender's spelling exactly, "channles"; any other key returns null
        // and leads to the blank branch.
        String channels = getIntent().getStringExtra("channles");
        if(StringHelper.isNotBlank(channels)){
            channelList.addAll(JSONUtil.readJsonListMapObject(channels));
        }else{
            Toast.makeText(this,"栏目列表为空",Toast.LENGTH_SHORT).show();
            // finish() does not end onCreate, so initView still runs and builds an empty grid
            // before the screen closes.
            finish();
        }

        initView();
    }

    private void initView(){
        centerTitle = (TextView)findViewById(R.id.center_title);
        topLine = (TextView)findViewById(R.id.top_line);
        recyclerView = (RecyclerView)findViewById(R.id.content_rv);

        centerTitle.setText("栏目");
        topLine.setVisibility(View.INVISIBLE);

        recyclerView.setHasFixedSize(true);
        // The span count 2 must equal the layout manager's column count; 13dp gaps go between
        // cells, and false leaves no gap along the outer edges.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, UIUtil.dp2px(this,13), false));
        GridLayoutManager layoutManager = new GridLayoutManager(this,2);
        recyclerView.setLayoutManager(layoutManager);

        channelsAdapter = new ChannelsAdapter(this,channelList);
        recyclerView.setAdapter(channelsAdapter);
        channelsAdapter.setOnItemClickListener(new ChannelsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                Intent intent = new Intent();
                // The position indexes channelList in the order of the JSON array, so the caller
                // can look up the same entry in its own list.
                intent.putExtra("pos",pos);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

}
