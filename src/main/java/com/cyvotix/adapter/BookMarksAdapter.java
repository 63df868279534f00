/*
 * Shows a list of bookmark maps as rows with a thumbnail, a title, a play time and an optional
 * checkbox. Each checkbox change is recorded twice: per position in isCheckMap, and as the item's
 * id in the shared Cache.MOVIEBOOKMARKID string. Cache.CHECKBOX_VISIBLE decides whether the
 * checkboxes appear. Tapping a row opens PlayerDemoActivity for that movie.
 */
package com.cyvotix.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotix.R;
import com.cyvotix.utils.StringHelper;
import com.cyvotix.playvideo.PlayerDemoActivity;
import com.cyvotix.utils.Cache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类名: BookMarksAdapter
 * 功能: MagicTV 的书签适配器
 */
public class BookMarksAdapter extends BaseAdapter {

    /**
     * Held by reference rather than copied, so getCount and getItem always read the caller's
     * current list.
     */
    private List<Map<String, Object>> dataList;

    /**
     * Maps each list position to its checked state.
     */
    private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

    private ListView listView;

    protected Dialog progressDialog;

    private double money;
    private String productCode;
    private String movieId;

    private boolean flag = false;

    public BookMarksAdapter(Context context, List<Map<String, Object>> dataList) {
        super();
        this.context = context;
        this.dataList = dataList;
        // Every position starts unchecked. Positions added to the list later get filled in lazily
        // by getView.
        configCheckMap(false);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void configCheckMap(boolean bool) {
        for (int i = 0; i < dataList.size(); i++) {
            isCheckMap.put(i, bool);
        }
    }

    /**
     * Returns the live map, so a caller's changes alter what getView restores.
     */
    public Map<Integer, Boolean> getCheckMap() {
        return isCheckMap;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup listContainer;
        // Each item is a map keyed by field names such as movieImgUrl, movieName, playTime,
        // movieBookMarkId and movieId.
        final Map<String, Object> resInfo = (Map<String, Object>) getItem(position);

        // Recycled rows are reused, so every view setting below must be reapplied for the new
        // position.
        if (convertView == null) {
            listContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bookmarks_list_item, null);
        } else {
            listContainer = (ViewGroup) convertView;
        }
        CheckBox checkBox = (CheckBox) listContainer.findViewById(R.id.check);
        ImageView bookMarkThumbIV = (ImageView) listContainer.findViewById(R.id.bookmark_thumb_iv);
        TextView bookMarkTitleTV = (TextView) listContainer.findViewById(R.id.bookmark_title_tv);
        TextView bookMarkEndTimeTV = (TextView) listContainer.findViewById(R.id.bookmark_endtime_tv);
        LinearLayout layout_item = (LinearLayout) listContainer.findViewById(R.id.layout_item);
        // The concatenation turns any value into a string, so a missing key yields the text "null"
        // rather than a null value.
        String thumbUrl = "" + resInfo.get("movieImgUrl");
        if (StringHelper.isNotBlank(thumbUrl)) {
            bookMarkThumbIV.setTag(thumbUrl);
            loadImage(bookMarkThumbIV);
        }
        bookMarkTitleTV.setText("" + resInfo.get("movieName"));
        bookMarkEndTimeTV.setText("" + resInfo.get("playTime"));
        // A fresh listener replaces the recycled row's old one and captures this position and
        // item. Because it is attached before the setChecked calls below, restoring a state fires
        // it and syncs Cache.MOVIEBOOKMARKID with this item.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Selected ids build up as a comma-terminated string, e.g. ids 5 then 8 give
                    // "5,8,"; an id already in it is not added again. Unchecking removes the
                    // matching "id," entry.
                    if (!("," + Cache.MOVIEBOOKMARKID).contains("," + resInfo.get("movieBookMarkId") + ",")) {
                        Cache.MOVIEBOOKMARKID += resInfo.get("movieBookMarkId") + ",";
                    }
                } else {
                    // The leading comma lets the first entry match too. For example, unchecking 5
                    // in "5,8," gives ",5,8," then ",8," and, after substring(1), "8,".
                    Cache.MOVIEBOOKMARKID = ("," + Cache.MOVIEBOOKMARKID).replace("," + resInfo.get("movieBookMarkId") + ",", ",").substring(1);
                }
                isCheckMap.put(position, isChecked);

            }
        });
        if (!Cache.CHECKBOX_VISIBLE) {
            checkBox.setVisibility(View.GONE);
            // If a recycled checked box is unchecked here, the listener removes this item's id and
            // marks this position false.
            checkBox.setChecked(false);
        } else {
            //当前checkbox是点击状态就显示为checked
            checkBox.setVisibility(View.VISIBLE);
            // Positions added after construction have no entry yet and default to unchecked.
            if (isCheckMap.get(position) == null) {
                isCheckMap.put(position, false);
            }
            checkBox.setChecked(isCheckMap.get(position));
            // A holder is attached only when checkboxes are shown.
            ViewHolder holder = new ViewHolder();
            holder.checkBox = checkBox;
            holder.bookMarkThumbIV = bookMarkThumbIV;
            holder.bookMarkTitleTV = bookMarkTitleTV;
            holder.bookMarkEndTimeTV = bookMarkEndTimeTV;
            listContainer.setTag(holder);
        }
        layout_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both keys must be present; a null value makes toString throw before play runs.
                productCode = resInfo.get("productCode").toString();
                movieId = resInfo.get("movieId").toString();
                play(resInfo.get("movieId").toString());
            }
        });


        return listContainer;
    }

    public class ViewHolder {
        public CheckBox checkBox;
        public ImageView bookMarkThumbIV;
        public TextView bookMarkTitleTV;
        public TextView bookMarkEndTimeTV;
        public LinearLayout layout_item;
    }

    /**
     * Scans Cache.INDEX_PRODUCT_LIST and stops at the first entry whose productCode matches. Each
     * miss before the match sets money to 0. For example, with entries A and B and code B, A gives
     * 0 and then B's parsed money is kept. An empty list leaves money unchanged.
     */
    public void checkMoney(String productCode) {
        for (int i = 0; i < Cache.INDEX_PRODUCT_LIST.size(); i++) {
            if (Cache.INDEX_PRODUCT_LIST.get(i).get("productCode").toString().equals(productCode)) {
                money = Double.parseDouble(Cache.INDEX_PRODUCT_LIST.get(i).get("money").toString());
                break;
            } else {
                money = 0;
            }
        }
    }

    //播放
    public void play(String movieId) {
        Intent intent = new Intent();

        intent.putExtra("movieId", movieId);
        intent.putExtra("openTypes", "9");
        intent.setClass(context, PlayerDemoActivity.class);
        // NEW_TASK lets the start succeed from a non-Activity context. CLEAR_TOP finishes any
        // activities above an existing PlayerDemoActivity so that instance comes forward.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

    }


}
