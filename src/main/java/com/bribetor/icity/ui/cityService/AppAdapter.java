/*
 * Fills a RecyclerView with app entries, each held as a map of string keys. An entry counts as
 * open when its "areaCode" string contains the hosting activity's current area code. Open entries
 * show the "img" icon, and a click builds an IcityAppInfo passed to the activity's openApp. Other
 * entries show the "unuse_img" icon, and a click starts AppUnOpenActivity instead. A null or empty
 * map leaves the cell's icon and name hidden, and clicking it does nothing.
 */
package com.bribetor.icity.ui.cityService;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.model.IcityAppInfo;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.app.AppUnOpenActivity;
import com.bribetor.icity.util.StringHelper;

import java.util.List;
import java.util.Map;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.ItemViewHolder> {

    /**
     * The hosting activity, used for inflating, image loading, the current area code, opening apps
     * and starting activities.
     */
    private BaseActivity context;
    private List<Map<String, Object>> appList;

    public AppAdapter(BaseActivity context, List<Map<String, Object>> appList) {
        this.context = context;
        this.appList = appList;
    }

    /**
     * Swaps in the new list without notifying the RecyclerView, so the caller must trigger a
     * refresh afterwards.
     */
    public void setAppList(List<Map<String, Object>> appList) {
        this.appList = appList;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false keeps the item's layout params while leaving
        // the RecyclerView to attach the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.city_server_app_item_layout_new4, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {

        final Map<String, Object> appMap = appList.get(position);
        if (appMap != null && appMap.size() > 0) {
            // Cells are recycled, so visibility is restored here after an earlier empty entry may
            // have set it to GONE.
            itemViewHolder.appIcon.setVisibility(View.VISIBLE);
            itemViewHolder.appName.setVisibility(View.VISIBLE);
            String areas = StringHelper.convertToString(appMap.get("areaCode"));
            // This is a plain substring test. For example, areas "A1,B2" with current code "B2"
            // counts as open, and so does any longer code that contains the current one.
            if (areas != null && areas.contains(context.getAreaCode())) {
                // Both the placeholder and the error image are the default icon, so the cell shows
                // it while loading and if loading fails, then fades to the real icon over 500 ms.
                Glide.with(context).load(StringHelper.convertToString(appMap.get("img"))).error(R.drawable.app_default_icon).placeholder(R.drawable.app_default_icon).crossFade(500).into(itemViewHolder.appIcon);
            } else {
                Glide.with(context).load(StringHelper.convertToString(appMap.get("unuse_img"))).placeholder(R.drawable.app_default_icon).error(R.drawable.app_default_icon).crossFade(500).into(itemViewHolder.appIcon);
            }
            itemViewHolder.appName.setText(StringHelper.convertToString(appMap.get("name")));
        } else {
            itemViewHolder.appIcon.setVisibility(View.GONE);
            itemViewHolder.appName.setVisibility(View.GONE);
        }
        //设置Item点击事件
        itemViewHolder.app_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is replaced on every bind, so a recycled cell never keeps the
                // previous item's map. The same empty-map guard as binding makes hidden cells
                // inert.
                if (appMap != null && appMap.size() > 0) {
                    // The area is tested again at click time, so if the activity's area code
                    // changed after binding, the action follows the current code even if the icon
                    // still reflects the old one.
                    String areas = StringHelper.convertToString(appMap.get("areaCode"));
                    if (areas != null && areas.contains(context.getAreaCode())) {
                        // Copies every field the app launch needs from the entry's keys, each
                        // converted with StringHelper.convertToString.
                        IcityAppInfo app = new IcityAppInfo();
                        app.setAppId(StringHelper.convertToString(appMap.get("id")));
                        app.setAppCode(StringHelper.convertToString(appMap.get("code")));
                        app.setAppName(StringHelper.convertToString(appMap.get("name")));
                        app.setAppImage(StringHelper.convertToString(appMap.get("img")));
                        app.setAppType(StringHelper.convertToString(appMap.get("app_type")));
                        app.setFlag(StringHelper.convertToString(appMap.get("is_selected")));
                        app.setMethod(StringHelper.convertToString(appMap.get("apk_method")));
                        app.setOpenURL(StringHelper.convertToString(appMap.get("open_url")));
                        app.setPackageName(StringHelper.convertToString(appMap.get("apk_package")));
                        app.setSeq(StringHelper.convertToString(appMap.get("seq")));
                        app.setIsShare(StringHelper.convertToString(appMap.get("is_share")));
                        app.setShareContent(StringHelper.convertToString(appMap.get("share_content")));
                        app.setIsScreen(StringHelper.convertToString(appMap.get("is_screen")));
                        app.setShareImgPath(StringHelper.convertToString(appMap.get("share_imgpath")));
                        app.setUseable(StringHelper.convertToString(appMap.get("useable")));
                        app.setIsOrange(StringHelper.convertToString(appMap.get("is_orange")));
                        app.setNeedOrangeCount(StringHelper.convertToString(appMap.get("need_orange")));
                        app.setIsShowAD(StringHelper.convertToString(appMap.get("is_show_ad")));
                        app.setMerchantCategoryKey(StringHelper.convertToString(appMap.get("merchants_category_key")));
                        context.openApp(app);
                    } else {
                        // An app that is closed in this area gets an explanatory screen that
                        // receives its name, its raw area string and its code.
                        String appCode = StringHelper.convertToString(appMap.get("code"));
                        Intent intent = new Intent();
                        intent.setClass(context, AppUnOpenActivity.class);
                        intent.putExtra("app_name", StringHelper.convertToString(appMap.get("name")));
                        intent.putExtra("open_area", areas);
                        intent.putExtra("appCode", appCode);
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the adapter is safe to create before data arrives.
        return appList != null ? appList.size() : 0;
    }


    /**
     * Looks up the three child views once per holder, so binding does not search the layout again.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView appIcon;
        private TextView appName;
        private LinearLayout app_frame;

        public ItemViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View view) {
            appIcon = (ImageView) view.findViewById(R.id.appIcon);
            appName = (TextView) view.findViewById(R.id.appName);
            app_frame = (LinearLayout) view.findViewById(R.id.app_frame);
        }
    }
}
