/*
 * Lists the saved delivery addresses for the user id from getUserId_2, lets the user add, edit and
 * delete them, and, when opened by one of three callers, returns a tapped address. GetAddressData
 * loads the list on a background thread and refills addressList on the main thread. AddressAdapter
 * reads that same list and the isEdit flag each time it binds a row. startEdit and endEdit flip
 * isEdit and slide the rows already on screen by 40dp, while getView gives rows bound later the
 * matching margins, so both paths must agree on the two margin layouts. Every resume after the
 * first reloads the list, which picks up changes made in EditAddressActivity.
 */
package com.bribetor.icity.ui.sys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.model.UserAddress;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class AddressManageActivity extends BaseActivity {

    /**
     * True while rows are in the edit layout. getView reads it, so rows bound after a toggle (by
     * scrolling or a reload) get the right margins without any animation.
     */
    private boolean isEdit = false;
    private TextView shareButton;
    private TextView centerTitle;
    private ListView addressLv;
    private TextView manageBt;
    /**
     * Caller tag from the "from" extra, or null if the extra is missing. It is forwarded to
     * EditAddressActivity and decides whether a row tap returns an address; the equals checks put
     * the literal first, so null simply matches none of them.
     */
    private String from = "";
    private AddressAdapter adapter;
    /**
     * Shared by the adapter, the loader and the delete task. It stays null until the first
     * successful load, and after that it is cleared and refilled in place rather than replaced.
     */
    private List<UserAddress> addressList;
    private BaseActivity context;
    private LinearLayout initLayout;
    private String isAddress;
    /**
     * Skips the reload in the onResume that directly follows onCreate, which has already started
     * one.
     */
    private boolean isFirst = true;
    /**
     * Both are reassigned for every visible row in startEdit and endEdit, so each row gets its own
     * animation and listener; the fields keep only the last one made.
     */
    private TranslateAnimation animationIn, animationOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manage);

        from = getIntent().getStringExtra("from");
        isAddress = getIntent().getStringExtra("isAddress");
        context = this;

        initView();
        initListener();

        new GetAddressData().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isFirst){
            isFirst = false;
            return;
        }
        // Later resumes, such as returning from EditAddressActivity, refresh the list.
        new GetAddressData().execute();
    }

    private void initView() {
        shareButton = (TextView) findViewById(R.id.shareButton);
        centerTitle = (TextView) findViewById(R.id.centerTitle);
        addressLv = (ListView) findViewById(R.id.addressLv);
        manageBt = (TextView) findViewById(R.id.manageBt);

        centerTitle.setText("收货地址管理");
        shareButton.setText("管理");
        initLayout = (LinearLayout) findViewById(R.id.initLayout);
        // The empty view shows while the adapter is null or has no rows. That covers both a failed
        // first load and an empty one, because the adapter is only created once a load returns
        // addresses.
        addressLv.setEmptyView(initLayout);
    }

    private void initListener() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isEdit) {
                    shareButton.setText("管理");
                    // Passing true plays the slide-back animation; false would snap the margins
                    // back instead.
                    endEdit(true);
                } else {
                    shareButton.setText("完成");
                    startEdit();
                }

            }
        });

        manageBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                context.viewClick(context, "Event4_MY_Add_Click");

                // Opens EditAddressActivity without an "address" extra, unlike the row edit
                // button, and forwards the caller's from and isAddress values.
                Intent intent = new Intent(AddressManageActivity.this, EditAddressActivity.class);
                intent.putExtra("from", from);
                intent.putExtra("isAddress", isAddress);
                startActivity(intent);
            }
        });

        addressLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes addressList directly. For the three picking callers the
                // address goes back under "userAddress" with result code 10003 and the screen
                // closes. From any other caller, including a missing extra, a tap does nothing.
                UserAddress ua = addressList.get(i);
                if ("webapp".equals(from)) {
                    Intent it = new Intent();
                    it.putExtra("userAddress", ua);
                    setResult(10003, it);
                    finish();
                }else if ("goodsDetail".equals(from)) {
                    Intent it = new Intent();
                    it.putExtra("userAddress", ua);
                    setResult(10003, it);
                    finish();
                } else if ("GoodsConfirmActivity".equals(from)) {

                    Intent it = new Intent();
                    it.putExtra("userAddress", ua);
                    setResult(10003, it);
                    finish();

                }
            }

        });
    }


    /**
     * Binds addressList rows. getCount reports 0 until the first load creates the list.
     */
    private class AddressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return (addressList != null) ? addressList.size() : 0;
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
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final UserAddress address = addressList.get(i);
            final View view0;
            ViewHolder holder;

            if (view == null) {

                view0 = View.inflate(context, R.layout.item_manage_address, null);
                holder = new ViewHolder();
                holder.contentContainer = (RelativeLayout) view0.findViewById(R.id.contentContainer);
                holder.delBtn = (ImageView) view0.findViewById(R.id.selectButton);
                holder.username = (TextView) view0.findViewById(R.id.username);
                holder.userMobile = (TextView) view0.findViewById(R.id.userMobile);
                holder.addressTv = (TextView) view0.findViewById(R.id.addressTv);
                holder.postcode = (TextView) view0.findViewById(R.id.postcode);
                holder.defaultFlag = (TextView) view0.findViewById(R.id.defaultFlag);
                holder.editBtn = (ImageView) view0.findViewById(R.id.editBtn);
                // The holder is stored on both the row and contentContainer. startEdit and endEdit
                // read it back from each visible row through getTag.
                view0.setTag(holder);
                holder.contentContainer.setTag(holder);
            }
            else{
                view0=view;
                holder= (ViewHolder) view0.getTag();
            }

            LinearLayout.LayoutParams pa;
            // Normal mode uses a left margin of -40dp. Edit mode uses left 0 and right -40dp, so
            // the content sits 40dp further right, the same 40dp the slide animations move it.
            // Both branches must set the margins because a recycled row may come from the other
            // mode.
            if (isEdit) {
                pa = (LinearLayout.LayoutParams) holder.contentContainer.getLayoutParams();
                pa.setMargins(0, 0, -DisplayUtil.dip2px(AddressManageActivity.this, 40), 0);
                holder.contentContainer.setLayoutParams(pa);
                holder.editBtn.setVisibility(View.VISIBLE);
            } else {

                pa = (LinearLayout.LayoutParams) holder.contentContainer.getLayoutParams();
                pa.leftMargin = -DisplayUtil.dip2px(AddressManageActivity.this, 40);
                pa.setMargins(-DisplayUtil.dip2px(AddressManageActivity.this, 40), 0, 0, 0);
                holder.contentContainer.setLayoutParams(pa);
                holder.editBtn.setVisibility(View.GONE);
            }

            holder.username.setText(address.getName());
            holder.addressTv.setText(address.getCity() + " " + address.getAddress());
            holder.userMobile.setText(address.getMobile());
            holder.postcode.setText(address.getPostCode());

            if (address.isDefault()) {
                holder.defaultFlag.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the flag's space in the layout, unlike GONE.
                holder.defaultFlag.setVisibility(View.INVISIBLE);
            }
            // Listeners are set on every bind, so a recycled row acts on the address it now shows,
            // not the one it first held.
            holder.editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AddressManageActivity.this, EditAddressActivity.class);
                    // Passes the address being edited; the reload on resume shows the change.
                    intent.putExtra("address", address);
                    startActivity(intent);
                }
            });
            holder.delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.showConfirm(new BaseActivity.ConfirmInterface() {
                        @Override
                        public void cancle() {

                        }

                        @Override
                        public void confirm() {
                            // Deletion runs off the main thread. removeList holds just this one
                            // address and is used again on the main thread to drop it from
                            // addressList.
                            new AsyncTask<Void, Void, Boolean>() {

                                ArrayList<UserAddress> removeList = new ArrayList<UserAddress>();

                                @Override
                                protected Boolean doInBackground(Void... voids) {
                                    boolean b = false;
                                    IcityDataApi api = new IcityDataApi();
                                    try {
                                        removeList.add(address);
                                        // Any exception leaves b false, so it is reported as a
                                        // failed delete.
                                        b = api.deleteAddress(removeList, getUserId_2());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return b;
                                }

                                @Override
                                protected void onPostExecute(Boolean aBoolean) {
                                    if (!aBoolean) {
                                        Toast.makeText(AddressManageActivity.this, "删除失败-_-|||", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // removeAll matches by UserAddress equals. The rows
                                        // refresh either way, and adapter is non-null here because
                                        // this button only exists on adapter rows.
                                        addressList.removeAll(removeList);
                                        removeList.clear();
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }.execute();
                        }
                    },"确定要删除该收货地址吗?");
                }
            });

            return view0;
        }
    }

    /**
     * Only rows currently attached to the ListView are animated; rows off screen get the edit
     * margins from getView. Each row is disabled during its 500ms slide of +40dp. fillAfter holds
     * the end position until onAnimationEnd clears the animation and sets the edit margins, so the
     * row does not jump back. manageBt is hidden as a row finishes, or at once when no rows are
     * visible.
     */
    public void startEdit() {

        isEdit = true;

        int count = addressLv.getChildCount();

        for (int i = 0; i < count; i++) {

            final View view = addressLv.getChildAt(i);

            animationIn = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, DisplayUtil.dip2px(this, 40), Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
            animationIn.setDuration(500);
            animationIn.setFillAfter(true);

            final ViewHolder holder = (ViewHolder) view.getTag();
            if (holder != null) {

                view.setEnabled(false);

                animationIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        view.setEnabled(true);

                        holder.contentContainer.clearAnimation();

                        LinearLayout.LayoutParams pa = (LinearLayout.LayoutParams) holder.contentContainer.getLayoutParams();
                        pa.setMargins(0, 0, -DisplayUtil.dip2px(AddressManageActivity.this, 40), 0);

                        holder.contentContainer.setLayoutParams(pa);
                        manageBt.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                holder.contentContainer.startAnimation(animationIn);
            }
        }

        if (count <= 0) {
            manageBt.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors startEdit with a -40dp slide back to the normal margins, showing manageBt when a
     * row's animation ends. With needEndAnimation false the normal margins are set at once and no
     * animation starts, so no listener fires and manageBt changes only when no rows are visible.
     */
    public void endEdit(boolean needEndAnimation) {

        isEdit = false;

        int count = addressLv.getChildCount();

        for (int i = 0; i < count; i++) {

            final View view = addressLv.getChildAt(i);

            animationOut = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -DisplayUtil.dip2px(this, 40), Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
            animationOut.setDuration(500);
            animationOut.setFillAfter(true);

            final ViewHolder holder = (ViewHolder) view.getTag();

            if (holder != null) {

                if (needEndAnimation) {
                    holder.contentContainer.startAnimation(animationOut);
                } else {
                    LinearLayout.LayoutParams pa = (LinearLayout.LayoutParams) holder.contentContainer.getLayoutParams();
                    pa.leftMargin = -DisplayUtil.dip2px(AddressManageActivity.this, 40);
                    pa.setMargins(-DisplayUtil.dip2px(AddressManageActivity.this, 40), 0, 0, 0);
                    holder.contentContainer.setLayoutParams(pa);
                }

                animationOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        view.setEnabled(true);

                        holder.contentContainer.clearAnimation();

                        LinearLayout.LayoutParams pa = (LinearLayout.LayoutParams) holder.contentContainer.getLayoutParams();
                        pa.setMargins(-DisplayUtil.dip2px(AddressManageActivity.this, 40), 0, 0, 0);


                        holder.contentContainer.setLayoutParams(pa);
                        manageBt.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }
        }

        if (count <= 0) {
            manageBt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the addresses for getUserId_2 off the main thread and swaps them into addressList
     * afterwards.
     */
    private class GetAddressData extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... parms) {
            IcityDataApi api = new IcityDataApi();
            // The result is collected into a separate list here. The shown list is only replaced
            // on the main thread, and a failed request leaves it untouched.
            try {
                List<UserAddress> loaded = new ArrayList<UserAddress>();
                // addAll throws on a null result. That is caught like any other failure and leaves
                // fetched null.
                loaded.addAll(api.getAddressList(getUserId_2()));
                fetched = loaded;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Null means the load failed; it is set only after the whole list was copied.
         */
        private List<UserAddress> fetched;

        @Override
        protected void onPostExecute(Void result) {
            // On failure the toast shows and the rows already shown stay as they were.
            if (fetched == null) {
                Toast.makeText(AddressManageActivity.this, "获取地址失败-_-|||", Toast.LENGTH_SHORT).show();
                return;
            }
            if(addressList==null){
                addressList=new ArrayList<UserAddress>();
            }else{
                addressList.clear();
            }
            addressList.addAll(fetched);
            if (addressList != null && addressList.size() > 0) {
                // Only the first non-empty result creates the adapter. An empty result with no
                // adapter leaves the empty view showing; with an adapter, it clears the rows.
                if(adapter==null){
                    adapter = new AddressAdapter();
                    addressLv.setAdapter(adapter);
                }else{
                    adapter.notifyDataSetChanged();
                }
            } else if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Views found once per inflated row. delBtn is the view with id selectButton.
     */
    private class ViewHolder {
        private RelativeLayout contentContainer;
        private ImageView delBtn;
        private TextView username;
        private TextView userMobile;
        private TextView addressTv;
        private TextView postcode;
        private TextView defaultFlag;
        private ImageView editBtn;
    }
}
