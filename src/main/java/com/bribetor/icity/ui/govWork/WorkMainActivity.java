/*
 * Shows the government-services page of the city service: a pull-to-refresh list of latest
 * questions whose header holds a search bar, a four-column theme grid and a two-column department
 * grid. The first refresh starts when the list header is created. After that, a refresh starts on
 * a pull-down or when the area-change broadcast arrives, and a load-more starts when the adapter
 * asks for it. Each request runs GetWorkService, which calls IcityDataApi.getWorkServiceInfo off
 * the main thread. A refresh result is saved and then redrawn by getData; a load result is
 * appended by getDataMore. themeList, deptList and questionList are shared state: the grid
 * adapters read the first two by reference, and questionList also supplies the paging cursor.
 */
package com.bribetor.icity.ui.govWork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.model.Expression;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.govWork.adapter.WorkIndexAdapter;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.InitExpression;
import com.bribetor.icity.util.InitNewExpression;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.widget.RecycleViewGridDivider;
import com.jude.easyrecyclerview.SpringRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/*
 * 城市服务-->政务
 */
public class WorkMainActivity extends BaseActivity {
    /**
     * Same object as this, assigned in onCreate; used as the Context for intents and adapters and
     * for the BaseActivity helpers that supply user, area and saved work-service params.
     */
    private BaseActivity context;
    private RecyclerView themeRecycleView;//主题
    private RecyclerView departmentRecycleView;//部门
    /**
     * Both grid adapters stay null until the first successful refresh reaches getData, which
     * creates them.
     */
    private ThemeRecyclerAdapter themeRecyclerAdapter;//主题
    private DepRecyclerAdapter depRecyclerAdapter;//部门
    private SpringRecyclerView workIndexRv;
    private LinearLayoutManager workIndexLinearLayoutManager;
    WorkIndexAdapter workIndexAdapter;
    /**
     * Only screenWidth is read later, to size each theme cell; screenHeight is stored but not read
     * here.
     */
    private int screenWidth;//获取屏幕可视区域宽度
    private int screenHeight;

    private RelativeLayout workSearchRl;//工作搜索框
    private ImageView workSearchImg;
    private ImageView moreDepartmentBtn2;//更多部门btn
    private RelativeLayout themeTitleRl;//主题标题layout
    private TextView divLine;//主题和部门之间的虚线
    private RelativeLayout departmentTitleRl;//部门标题layout

    private RelativeLayout workTop;
    private RelativeLayout myQuestionRl;//问题layout
    private TextView cityTopTitle;//城市服务头部 标题
    private TextView askAcitonTv;//提问
    private LayoutInflater mInflater = null;
    private int expression_wh = -1;
    /**
     * Static, so every instance of this activity shares one list; it is handed to WorkIndexAdapter
     * when the question list is built.
     */
    public static List<Expression> expressionList = new ArrayList<>();
    private List<Map<String, Object>> themeList = new ArrayList<>();
    private List<Map<String, Object>> deptList = new ArrayList<>();
    private List<Map<String, Object>> questionList = new ArrayList<>();
    /**
     * REFRESH and LOAD are passed as the first argument to GetWorkService and decide both the
     * request cursor and how the result is applied.
     */
    private static final String REFRESH = "1";
    private static final String LOAD = "2";
    private View view;
    private RelativeLayout question_title_rl;//最新问题的layout
    public static final int VISIBLE_THRESHOLD = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_main);
        // The order matters. getInitData fills expressionList before initView gives it to
        // WorkIndexAdapter. context must be set before getScreenWidthHeight, which reads
        // this.context. screenWidth must be known before any theme cell is created.
        getInitData();
        context = this;
        getScreenWidthHeight();
        initView();
    }

    //获取表情的集合数据
    private void getInitData() {
        // Each cache is built only while it is still null, so later instances reuse it.
        if (Cache.FACE_LIST == null) {
            Cache.FACE_LIST = InitExpression.initExpression();
        }
        if (Cache.FACE_NEW_LIST == null) {
            Cache.FACE_NEW_LIST = InitNewExpression.initNewExpression();
        }
        // Copies the cached new-style expressions into the shared expressionList that
        // WorkIndexAdapter reads.
        expressionList.addAll(Cache.FACE_NEW_LIST);
        if (expressionList == null || expressionList.size() == 0) {
            expressionList.addAll(InitNewExpression.initNewExpression());
        }
    }

    private void getScreenWidthHeight() {
        //获取屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        this.context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixel sizes of the current display; for example, on a 1080-pixel-wide screen each theme
        // cell later becomes 270 pixels square.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    private void initView() {
        // initTop also registers the area-change receiver, so the receiver exists from onCreate
        // until onDestroy.
        initTop();
        initRecyclerView();
        initBottemView();
    }

    /**
     * 底部
     */
    private void initBottemView() {
        askAcitonTv = (TextView) findViewById(R.id.ask_aciton_tv);
        askAcitonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, WorkAskQuestionActivity.class);
                // The question screen is opened with an empty business_key.
                intent.putExtra("business_key", "");
                startActivity(intent);
            }
        });

    }

    private void initRecyclerView() {
        workIndexRv = (SpringRecyclerView) findViewById(R.id.work_index_rv);
        workIndexLinearLayoutManager = new LinearLayoutManager(context);
        workIndexRv.setLayoutManager(workIndexLinearLayoutManager);
        //设置下拉刷新
        workIndexRv.setRefreshHeader(new DefaultHeader(context, R.drawable.refresh_arrow_down));
        workIndexAdapter = new WorkIndexAdapter(context, expressionList);
        // The adapter inflates this header itself. getData later touches the views found here (the
        // grids, titles, divider and more button), so it cannot run before they are assigned. That
        // is why the first REFRESH is started at the end of onCreateView.
        workIndexAdapter.addHeader(
                new RecyclerArrayAdapter.ItemView() {
                    @Override
                    public View onCreateView(ViewGroup parent) {
                        View headerView = View.inflate(context, R.layout.work_main_head_layout, null);
                        workSearchRl = (RelativeLayout) headerView.findViewById(R.id.work_search_rl);
                        workSearchImg = (ImageView) headerView.findViewById(R.id.work_search_img);
                        workSearchRl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(context, WorkSearchActivity.class);
                                startActivity(intent);
                            }
                        });

                        themeTitleRl = (RelativeLayout) headerView.findViewById(R.id.theme_title_rl);
                        themeRecycleView = (RecyclerView) headerView.findViewById(R.id.theme_recycleView);
                        divLine = (TextView) headerView.findViewById(R.id.div_line);
                        departmentTitleRl = (RelativeLayout) headerView.findViewById(R.id.department_title_rl);
                        departmentRecycleView = (RecyclerView) headerView.findViewById(R.id.department_recycleView);
                        moreDepartmentBtn2 = (ImageView) headerView.findViewById(R.id.more_department_btn2);
                        moreDepartmentBtn2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startAllDeptActivity();
                            }
                        });

                        // Themes use a four-column grid, matching the quarter-screen cell width
                        // set in ThemeRecyclerAdapter.MyViewHolder.
                        GridLayoutManager mgrTheme = new GridLayoutManager(context, 4);
                        themeRecycleView.setLayoutManager(mgrTheme);
                        themeRecycleView.addItemDecoration(new RecycleViewGridDivider(context));
                        // Departments use a two-column grid.
                        GridLayoutManager mgrDep = new GridLayoutManager(context, 2);
                        departmentRecycleView.setLayoutManager(mgrDep);
                        departmentRecycleView.addItemDecoration(new RecycleViewGridDivider(context));

                        question_title_rl = (RelativeLayout) headerView.findViewById(R.id.question_title_rl);

                        //新数据请求
                        new GetWorkService().execute(REFRESH);
                        return headerView;
                    }

                    @Override
                    public void onBindView(View headerView) {

                    }
                }
        );
        // Paging uses the adapter's load-more footer, not SpringView's onLoadmore.
        workIndexAdapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //更多数据请求
                String lastId = "";
                // The cursor is the CREATE_TIME of the last question in questionList, or empty
                // when there are none. For example, if a refresh returned ten questions and the
                // tenth has time t10, the first load-more sends t10. After getDataMore stores that
                // page, the next load-more sends the last time of that page.
                if (questionList.size() > 0) {
                    lastId = StringHelper.convertToString(
                            questionList.get(questionList.size() - 1).get("CREATE_TIME"));
                }
                new GetWorkService().execute(LOAD, lastId);
            }
        });
        // Shown by the adapter when it is told no more rows exist.
        workIndexAdapter.setNoMore(R.layout.view_nomore);
        workIndexAdapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {

            }

            @Override
            public void onErrorClick() {
                // Tapping the error view resumes the load-more footer that onPostExecute paused
                // after a failed request, so the next load-more can try again.
                workIndexAdapter.resumeMore();
            }
        });
        workIndexRv.setProgressView(R.layout.view_progress);
        workIndexRv.setAdapterWithProgress(workIndexAdapter);
        // A pull-down repeats the full REFRESH request, which rebuilds themes, departments and
        // questions.
        workIndexRv.setRefreshListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                new GetWorkService().execute(REFRESH);
            }

            // Left empty because loading more is driven by workIndexAdapter.setMore.
            @Override
            public void onLoadmore() {
            }
        });

    }

    private void startAllDeptActivity() {
        Intent intent = new Intent();
        intent.setClass(context, WrokAllDeptActivity.class);
        startActivity(intent);
    }

    private void initTop() {
        workTop = (RelativeLayout) findViewById(R.id.work_top);
        cityTopTitle = (TextView) findViewById(R.id.city_top_title);
        // Draws the title bold through the paint instead of the typeface.
        cityTopTitle.getPaint().setFakeBoldText(true);
        myQuestionRl = (RelativeLayout) findViewById(R.id.my_question_rl);
        myQuestionRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null user id sends the user to login; otherwise the user's own
                // questions open.
                String userId = context.getUserId_2();
                if (userId == null || "".equals(userId)) {
                    context.toLogin(context);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, WorkMineQuestionActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Registered here and unregistered in onDestroy, so each registration made in onCreate is
        // paired with one removal.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_area_code_refreshed");
        registerReceiver(receiver, filter);
    }

    // 切换地区后按新地区重新加载
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new GetWorkService().execute(REFRESH);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in initTop.
        unregisterReceiver(receiver);
    }

    /**
     * 获取服务数据
     */
    class GetWorkService extends AsyncTask<String, Void, Map<String, Object>> {
        /**
         * Set from params[0] in doInBackground and read in onPostExecute to choose between a full
         * redraw and appending. It stays null if no params are given, and then the append branch
         * runs.
         */
        private String type;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            IcityDataApi api = new IcityDataApi();
            try {
                if (params != null && params.length > 0) {
                    type = params[0];
                }
                String lastId = "";
                // Only a LOAD request carries a cursor; a REFRESH always sends an empty lastId.
                if (LOAD.equals(type)) {
                    if (params.length > 1 && params[1] != null) {
                        lastId = params[1];
                    }
                }

                // Arguments in order: user id, user account, current time, area code, cursor and
                // page size as a string.
                Map<String, Object> map = api.getWorkServiceInfo(context.getUserId_2(), context.getUserAccount(),
                        TimeHelper.getCurrentTime(), context.getAreaCode(), lastId, Configuration.getPageSize() + "");
                String resCode = StringHelper.convertToString(map.get("res_code"));
                // Success means res_code is exactly "0". Any other code logs res_msg and falls
                // through to return null, and so does any exception thrown by the call.
                if (StringUtils.isNotBlank(resCode) && "0".equals(resCode)) {
                    return map;
                } else {
                    String resMsg = StringHelper.convertToString(map.get("res_msg"));
                    Log.e("GetWorkService", resMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            // A null or empty result pauses the load-more footer and leaves every list as it was.
            if (result == null || result.isEmpty()) {
                workIndexAdapter.pauseMore();
                return;
            }
            if (REFRESH.equals(type)) {
                // The refresh result is saved through savaInitWorkServiceParams, and getData reads
                // it back with getInitWorkServiceParams instead of taking it as a parameter.
                context.savaInitWorkServiceParams(result);
                Log.e("------GetWorkService-----", result.toString());
                getData();
            } else {
                getDataMore(result);
            }
        }
    }

    /**
     * Rebuilds all three sections from the saved refresh params, expected to hold theme, dept and
     * questionList lists. Each part is copied only when it is non-null and non-empty, so a missing
     * key simply leaves that section empty.
     */
    private void getData() {
        Map<String, Object> result = context.getInitWorkServiceParams();
        //{theme=[], dept=[], questionList=[]}
        List<Map<String, Object>> themeTemp = (List<Map<String, Object>>) result.get("theme");
        List<Map<String, Object>> deptTemp = (List<Map<String, Object>>) result.get("dept");
        List<Map<String, Object>> questionTemp = (List<Map<String, Object>>) result.get("questionList");

        // The lists are cleared and refilled in place because the theme and department adapters
        // keep these same list objects; assigning a new list would leave an adapter showing the
        // old one.
        if (themeList == null) {
            themeList = new ArrayList<Map<String, Object>>();
        } else {
            themeList.clear();
        }
        if (deptList == null) {
            deptList = new ArrayList<Map<String, Object>>();
        } else {
            deptList.clear();
        }

        if (questionList == null) {
            questionList = new ArrayList<Map<String, Object>>();
        } else {
            questionList.clear();
        }

        if (themeTemp != null && themeTemp.size() > 0) {
            themeList.addAll(themeTemp);
        }
        if (deptTemp != null && deptTemp.size() > 0) {
            deptList.addAll(deptTemp);
        }
        if (questionTemp != null && questionTemp.size() > 0) {
            questionList.addAll(questionTemp);
        }
        // The first refresh creates and attaches each adapter; later refreshes only notify it,
        // because the list it reads was just refilled.
        if (themeRecyclerAdapter == null) {
            themeRecyclerAdapter = new ThemeRecyclerAdapter(this.context, themeList);
            themeRecycleView.setAdapter(themeRecyclerAdapter);
        } else {
            themeRecyclerAdapter.notifyDataSetChanged();
        }
        if (depRecyclerAdapter == null) {
            depRecyclerAdapter = new DepRecyclerAdapter(this.context, deptList);
            departmentRecycleView.setAdapter(depRecyclerAdapter);
        } else {
            depRecyclerAdapter.notifyDataSetChanged();
        }

        // Replaces all question rows with the first page, unlike getDataMore, which appends.
        workIndexAdapter.clear();
        workIndexAdapter.addAll(questionList);
        if (questionList.size() == 0) {
            question_title_rl.setVisibility(View.GONE);
        } else {
            question_title_rl.setVisibility(View.VISIBLE);
        }

        if (themeList == null || themeList.size() == 0) {
            themeTitleRl.setVisibility(View.GONE);
        } else {
            themeTitleRl.setVisibility(View.VISIBLE);
        }
        if (deptList == null || deptList.size() == 0) {
            departmentTitleRl.setVisibility(View.GONE);
        } else {
            departmentTitleRl.setVisibility(View.VISIBLE);
        }
        // The all-departments button appears only at 20 or more departments. For example, 19
        // departments hide it and 20 show it.
        if (deptList != null && deptList.size() >= 20) {
            moreDepartmentBtn2.setVisibility(View.VISIBLE);
        } else {
            moreDepartmentBtn2.setVisibility(View.GONE);
        }

        // Relies on the title visibilities set just above, so the dashed divider appears only when
        // both the theme and the department sections are shown.
        if (themeTitleRl.getVisibility() == View.VISIBLE && departmentTitleRl.getVisibility() == View.VISIBLE) {
            divLine.setVisibility(View.VISIBLE);
        } else {
            divLine.setVisibility(View.GONE);
        }
    }

    /**
     * questionList is replaced by just this page, so afterwards it holds only the newest page and
     * its last CREATE_TIME becomes the next load-more cursor. The adapter, by contrast,
     * accumulates every page.
     */
    private void getDataMore(Map<String, Object> result) {
        List<Map<String, Object>> questionTemp = (List<Map<String, Object>>) result.get("questionList");
        if (questionList == null) {
            questionList = new ArrayList<Map<String, Object>>();
        } else {
            questionList.clear();
        }
        if (questionTemp != null && questionTemp.size() > 0) {
            questionList.addAll(questionTemp);
        }

        workIndexAdapter.addAll(questionList);
        // The latest-questions title is hidden only when no questions are listed at all.
        if (workIndexAdapter.getCount() == 0) {
            question_title_rl.setVisibility(View.GONE);
        } else {
            question_title_rl.setVisibility(View.VISIBLE);
        }
    }

    //部门Adapter
    public class DepRecyclerAdapter extends RecyclerView.Adapter<DepRecyclerAdapter.MyViewHolder> {
        private Context mContext;
        private List<Map<String, Object>> mDatas;
        private LayoutInflater inflater;


        public DepRecyclerAdapter(Context context, List<Map<String, Object>> mDatas) {
            this.mContext = context;
            this.mDatas = mDatas;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getItemCount() {
            // One row per department map; an empty deptList shows nothing.
            return mDatas.size();
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            final Map<String, Object> map = mDatas.get(position);
            holder.dep_name_tv.setText(StringHelper.convertToString(map.get("DEPT_NAME")));
            // Opens the shared list screen with type "00B" and the tapped department's DEPT_KEY
            // and DEPT_NAME; the theme adapter opens the same screen with "00A".
            holder.dep_name_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, WorkListActivity.class);
                    intent.putExtra("type", "00B");
                    intent.putExtra("key", StringHelper.convertToString(map.get("DEPT_KEY")));
                    intent.putExtra("name", StringHelper.convertToString(map.get("DEPT_NAME")));
                    startActivity(intent);
                }
            });
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //载入布局视图
            View view = inflater.inflate(R.layout.work_index_dep_item_layout, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        /**
         * Holds only the department name view, which also receives the tap.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView dep_name_tv;

            public MyViewHolder(View view) {
                super(view);
                dep_name_tv = (TextView) view.findViewById(R.id.dep_name_tv);
            }
        }
    }

    //主题Adapter
    public class ThemeRecyclerAdapter extends RecyclerView.Adapter<ThemeRecyclerAdapter.MyViewHolder> {
        private Context mContext;
        private List<Map<String, Object>> mDatas;
        private LayoutInflater inflater;


        public ThemeRecyclerAdapter(Context context, List<Map<String, Object>> mDatas) {
            this.mContext = context;
            this.mDatas = mDatas;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }


        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            final Map<String, Object> map = mDatas.get(position);
            // Loads the theme image URL with Glide, showing the default app icon while loading or
            // on failure, with a 500 ms cross-fade.
            Glide.with(context)
                    .load(StringHelper.convertToString(map.get("THEME_IMG")))
                    .placeholder(R.drawable.app_default_icon)
                    .error(R.drawable.app_default_icon)
                    .crossFade(500)
                    .into(holder.themeImg);
            holder.themeNameTv.setText(StringHelper.convertToString(map.get("THEME_NAME")));
            holder.theme_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, WorkListActivity.class);
                    // The key and name extras come from the tapped theme's THEME_KEY and
                    // THEME_NAME.
                    intent.putExtra("type", "00A");
                    intent.putExtra("key", StringHelper.convertToString(map.get("THEME_KEY")));
                    intent.putExtra("name", StringHelper.convertToString(map.get("THEME_NAME")));
                    startActivity(intent);
                }
            });
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //载入布局视图
            View view = inflater.inflate(R.layout.work_index_theme_item_layout, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView themeImg;
            TextView themeNameTv;
            RelativeLayout theme_ll;

            public MyViewHolder(View view) {
                super(view);
                themeImg = (ImageView) view.findViewById(R.id.theme_img);
                themeNameTv = (TextView) view.findViewById(R.id.theme_name_tv);
                theme_ll = (RelativeLayout) view.findViewById(R.id.theme_ll);

                // Makes each theme cell a square a quarter of the screen wide, matching the
                // four-column grid; at a width of 1080 this gives 270 by 270. It depends on
                // screenWidth having been measured in onCreate before any holder is created.
                ViewGroup.LayoutParams rlp = theme_ll.getLayoutParams();
                rlp.width = screenWidth / 4;
                rlp.height = screenWidth / 4;
                theme_ll.setLayoutParams(rlp);
            }
        }
    }

}
