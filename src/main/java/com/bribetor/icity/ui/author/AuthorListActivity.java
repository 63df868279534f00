/*
 * Fetches the recommended authors once when the screen opens and shows each with a round avatar,
 * name and intro. LoadDataTask shows a loading dialog, requests the list in the background,
 * appends each returned entry to authorInfoList and calls loadSuccess, which creates the adapter
 * or refreshes it. Tapping a row passes that author to AuthorDetailActivity under the "author"
 * extra.
 */
package com.bribetor.icity.ui.author;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.model.AuthorInfo;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.pull.ZrcListView;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.TimeHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 作者列表
 */
public class AuthorListActivity extends BaseActivity {

    /**
     * Holds this activity; the adapter's Glide calls use it as their context.
     */
    private BaseActivity context;

    private TextView centerTitle;
    private RelativeLayout toBack;
    private TextView shareButton;
    private ZrcListView listview;
    private AuthorListAdapter authorListAdapter;
    //作者列表
    private List<AuthorInfo> authorInfoList = new ArrayList<AuthorInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_author_list);
        context = this;
        initView();

        // 加载数据
        new LoadDataTask().execute();

    }


    private void initView() {
        centerTitle = (TextView) findViewById(R.id.centerTitle);
        toBack = (RelativeLayout) findViewById(R.id.toBack);
        shareButton = (TextView) findViewById(R.id.shareButton);
        listview = (ZrcListView) findViewById(R.id.listview);
        listview.setDividerHeight(0);//去除item间分割线

        centerTitle.setText("推荐作者");

        toBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The share button is hidden but still keeps its space in the layout.
        shareButton.setVisibility(View.INVISIBLE);

        listview.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick(ZrcListView parent, View view, int position, long id) {
                // No header is added to this list, so the click position indexes authorInfoList
                // directly. The cast requires AuthorInfo to be Serializable so it can travel in
                // the intent.
                Intent intent = new Intent(AuthorListActivity.this,AuthorDetailActivity.class);
                intent.putExtra("author", (Serializable) authorInfoList.get(position));
                startActivity(intent);
            }
        });

    }


    //加载成功
    private void loadSuccess() {
        // The first load creates the adapter; any later call only refreshes it over the grown
        // list.
        if (authorListAdapter == null) {
            authorListAdapter = new AuthorListAdapter();
            listview.setAdapter(authorListAdapter);
        } else {
            authorListAdapter.notifyDataSetChanged();
        }
    }

    private class LoadDataTask extends AsyncTask<Void, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Closed in onPostExecute whether the request succeeded or failed.
            startLoadingDialog(AuthorListActivity.this, "正在加载...");

        }

        @Override
        protected Map<String, Object> doInBackground(Void... voids) {
            IcityDataApi dataService = new IcityDataApi();
            Map<String, Object> result = null;

            try {
                // Any exception leaves result null, and onPostExecute then shows a network toast.
                result = dataService.requestAuthorList(getUserId_2(),getUserAccount(), TimeHelper.getCurrentTime(),getAreaCode());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> stringObjectMap) {
            super.onPostExecute(stringObjectMap);
            stopLoadingDialog();
            if (stringObjectMap != null) {
                String resCode = stringObjectMap.get("res_code") + "";
                String resMessage = stringObjectMap.get("res_msg")+"";
                // A non-zero code adds nothing and shows no message, so the list stays as it was.
                if ("0".equals(resCode)) {
                    // 将数据保存在作者列表中

                    List<Map<String, Object>> cates = (List<Map<String, Object>>) stringObjectMap.get("authorList");
                    // Each map under "authorList" becomes an AuthorInfo, appended in server order.
                    for(int i = 0;i < cates.size(); i ++) {
                        AuthorInfo authorInfo = new AuthorInfo(cates.get(i));
                        authorInfoList.add(authorInfo);
                    }

                    loadSuccess();
                }
            } else {
                Toast.makeText(AuthorListActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        }
    }


    private class AuthorListAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return authorInfoList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view = null;
            Holder holder;
            // With no recycled row, one is inflated and its child views are kept in a Holder tag,
            // so reused rows skip findViewById.
            if (convertView == null){
                view = View.inflate(getApplicationContext(), R.layout.item_author_list, null);
                holder = new Holder();
                holder.header = (ImageView) view.findViewById(R.id.header);
                holder.authorName = (TextView) view.findViewById(R.id.author_name);
                holder.desc = (TextView) view.findViewById(R.id.author_desc);
                view.setTag(holder);
            }else{
                view = convertView;
                holder = (Holder) view.getTag();
            }
            AuthorInfo authorInfo = authorInfoList.get(i);
            // Loads the avatar cropped to a circle, showing the default photo while loading and on
            // error.
            Glide.with(context)
                    .load(authorInfo.getHeaderImage())
                    .placeholder(R.drawable.default_photo)
                    .error(R.drawable.default_photo)
                    .bitmapTransform(new CropCircleTransformation(context))
                    .crossFade(500)
                    .into(holder.header);
            holder.authorName.setText(authorInfo.getName());
            String desc = authorInfo.getIntro();
            // A missing, empty or literal "null" intro shows as empty text, which also clears any
            // intro left over from a recycled row.
            if (desc == null || desc.equals("") || desc.equals("null")){
                holder.desc.setText("");
            }else{
                holder.desc.setText(authorInfo.getIntro());
            }
            return view;
        }
    }

    /**
     * Caches one row's child views, stored as that row's tag.
     */
    private class Holder{
        private ImageView header;
        private TextView authorName;
        private TextView desc;


    }
}
