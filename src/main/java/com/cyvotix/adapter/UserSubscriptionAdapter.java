/*
 * Binds the user's channel subscriptions to a RecyclerView, one row per map with a logo, a
 * programme name and an unsubscribe icon. A tap on the icon hands four of that row's values to
 * getliveSubscribe, which calls LiveClient off the main thread and chains AsyGetList once the
 * server answers with resCode "0000". AsyGetList fetches the subscription list again by user id,
 * swaps it in as dataList, redraws the rows and passes the list to the activity's updateCache and
 * show. Each task hands its reply from doInBackground to onPostExecute through its own field,
 * resInfoSubscription or resInfoSub, and AsyncTask runs those two steps in that order for a single
 * run.
 */
package com.cyvotix.adapter;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyvotix.R;
import com.cyvotix.client.LiveClient;
import com.cyvotix.ui.user.UserSubscriptionActivity;
import com.cyvotix.utils.Cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class UserSubscriptionAdapter extends RecyclerView.Adapter<UserSubscriptionAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Backing rows. This starts as the caller's list, kept by reference, and a successful reload
     * replaces it with the server's list, so getItemCount and onBindViewHolder always follow the
     * current list.
     */
    private List<Map<String, Object>> dataList;
    private List<Map<String, Object>> subscriptionList = new ArrayList<>();
    /**
     * The field is typed as the activity, not a plain Context, because AsyGetList calls its
     * updateCache and show.
     */
    UserSubscriptionActivity context;
    /**
     * Reply of getLiveSubscribeValid, written in AsyGetList.doInBackground and read in its
     * onPostExecute.
     */
    private Map<String, Object> resInfoSub;
    /**
     * Every unsubscribe task uses this one client; AsyGetList builds its own client instead.
     */
    LiveClient liveClient = new LiveClient();
    /**
     * Reply of liveSubscribe, written in getliveSubscribe.doInBackground and checked for resCode
     * in its onPostExecute.
     */
    private Map<String, Object> resInfoSubscription;
    private OnItemClickLitener mOnItemClickLitener;
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public UserSubscriptionAdapter(UserSubscriptionActivity context, List<Map<String, Object>> datats) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.dataList = datats;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.user_subscription_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.liveLogo = view.findViewById(R.id.img_live_logo);
        viewHolder.liveName = view.findViewById(R.id.text_live_name);
        viewHolder.unsubscribe = view.findViewById(R.id.img_unsubscribe);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final Map<String, Object> resInfo = dataList.get(position);
        // Appending "" turns a missing logUrl into the string "null" instead of throwing, so Glide
        // falls back to the error colour.
        String thumbUrl = resInfo.get("logUrl") + "";
        // A corner radius and margin of 0 leave square corners. The placeholder colour shows while
        // loading and on error, and the image then fades in over 500 ms.
        Glide.with(context)
                .load(thumbUrl)
                .placeholder(R.color.placeholder_color)
                .error(R.color.placeholder_color)
                .bitmapTransform(new RoundedCornersTransformation(context, 0, 0, RoundedCornersTransformation.CornerType.ALL))
                .crossFade(500)
                .into(viewHolder.liveLogo);
        viewHolder.liveName.setText(resInfo.get("programName") + "");
        // The listener is set on every bind, so a recycled row drops the listener of its previous
        // item and uses the current map.
        viewHolder.unsubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read at tap time from the map captured at bind time; a missing key
                // arrives as the string "null".
                String liveId = resInfo.get("liveId")+"";
                String liveName = resInfo.get("liveName")+"";
                String playTime = resInfo.get("playTime")+"";
                String programName = resInfo.get("programName")+"";
                // Every tap starts a new task with this row's values as its arguments.
                new getliveSubscribe().execute(liveId, liveName, playTime, programName);
            }
        });

    }

    /**
     * Sends the unsubscribe request built from the row's values passed on click. On success it starts
     * AsyGetList to reload the list.
     */
    private class getliveSubscribe extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * 事务处理,记住这里处于子线程,不能做ui操作
         */
        @Override
        protected String doInBackground(String... params) {

            try {
                // The row values fill params[0] to params[3] in the order they were passed on
                // click. Any exception in the call is logged and reported as "0001".
                resInfoSubscription = liveClient.liveSubscribe(Cache.USER_ACCOUNT, Cache.USER_ID, params[0], params[1], params[2], params[3], "", "2");
                // "0000" here only means the call returned. Whether the server accepted the
                // request is decided from resCode in onPostExecute.
                return "0000";
            } catch (Exception e) {
                e.printStackTrace();
                return "0001";
            }
        }

        /**
         * 事务执行后,这里的代码执行处于handler中
         */

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result.equals("0000")) {
                    // The null check runs first, so a reply without resCode shows the toast
                    // instead of throwing. A failed call and a rejected request show the same
                    // message.
                    if (resInfoSubscription.get("resCode") != null && resInfoSubscription.get("resCode").equals("0000")) {
                        // AsyGetList never reads its argument, so the empty string only satisfies
                        // execute.
                        new AsyGetList().execute("");
                    }else {
                        Toast.makeText(context, "服务器异常,请稍候重试!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "服务器异常,请稍候重试!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 用户预约的频道列表
     */
    private class AsyGetList extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * 事务处理,记住这里处于子线程,不能做ui操作
         */
        @Override
        protected String doInBackground(String... params) {

            try {
                // Each run creates a new client, separate from the adapter's liveClient field.
                LiveClient liveClient = new LiveClient();
                // Only Cache.USER_ID is sent. The reply is kept in resInfoSub for onPostExecute.
                resInfoSub = liveClient.getLiveSubscribeValid(Cache.USER_ID);
                return "0000";
            } catch (Exception e) {
                e.printStackTrace();
                return "0001";
            }
        }

        /**
         * 事务执行后,这里的代码执行处于handler中
         */

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result.equals("0000")) {
                    // Only a resCode of "0000" replaces the list. Any other code leaves the old
                    // rows on screen with no message; a failed call shows a message.
                    if (resInfoSub.get("resCode") != null) {
                        if (resInfoSub.get("resCode").equals("0000")) {
                            // The "liveSubscribe" entry is cast unchecked and replaces the
                            // adapter's rows by reference.
                            dataList = (List<Map<String, Object>>) resInfoSub.get("liveSubscribe");
                            // dataList must be swapped before notifyDataSetChanged so that
                            // rebinding reads the new rows. The activity then receives that same
                            // list for its cache and display.
                            notifyDataSetChanged();
                            context.updateCache(dataList);
                            context.show();
                        }
                    }
                } else {
                    Toast.makeText(context, "服务器异常,请稍候重试!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The views are looked up once in onCreateViewHolder and stored here, so binding needs no
     * findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView liveLogo, unsubscribe;
        TextView liveName;
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

}
