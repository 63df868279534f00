/*
 * Feeds a ViewPager with one page per car, each page described by a map. instantiateItem inflates
 * a fresh page, fills it, adds it to the container and returns the view itself as the page key.
 * destroyItem removes that same view, and isViewFromObject matches pages by identity. Each page
 * shows the brand image cropped to a circle, the plate, the brand name and the annual inspection
 * status. Its three tap areas open H5ViewActivity through viewH5Url: a fixed insurance page, a
 * management page (type 00A) or an inspection setup page (type 00B).
 */
package com.bribetor.icity.ui.cityService;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.app.H5ViewActivity;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class CarsPageAdapter extends PagerAdapter{
    private BaseActivity context;
    private List<Map<String,Object>> cars;
    /**
     * Base address onto which the query for each car is appended.
     */
    private String carManageUrl;
    public CarsPageAdapter(BaseActivity context,List<Map<String,Object>> cars,String carManageUrl){
        this.context=context;
        this.cars=cars ;
        this.carManageUrl=carManageUrl;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, so the cast is valid.
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View rootLayout= LayoutInflater.from(context).inflate(R.layout.item_car_banner,view,false);
        Map<String,Object> map=cars.get(position);
        // Final so the click listeners below can capture the car's id.
        final String vehicleId=StringHelper.convertToString(map.get("VEHICLE_ID"));
        RelativeLayout carInfoRl= (RelativeLayout) rootLayout.findViewById(R.id.car_info_rl);
        ImageView carIv= (ImageView) rootLayout.findViewById(R.id.car_img);
        TextView carNumTv= (TextView) rootLayout.findViewById(R.id.car_num);
        TextView carBrand=(TextView)rootLayout.findViewById(R.id.car_brand);
        TextView view1=(TextView)rootLayout.findViewById(R.id.car_manager_tv);
        RelativeLayout layout=(RelativeLayout)rootLayout.findViewById(R.id.car_server_rl);
        LinearLayout leftLL=(LinearLayout)rootLayout.findViewById(R.id.left_ll);
        LinearLayout rightLL=(LinearLayout)rootLayout.findViewById(R.id.right_ll);
        TextView rightTitleTv=(TextView)rootLayout.findViewById(R.id.right_tv);
        TextView rightValueTv=(TextView)rootLayout.findViewById(R.id.right_value_tv);

        leftLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //车辆保险更多链接地址
                String carInsuranceUrl="https://product.haibaobaoxian.com/index?pcode=gansash-h5-all";

                viewH5Url(context,carInsuranceUrl,"车险购买");
            }
        });
        rightLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code appends "vehicleId=" directly, so carManageUrl must already end in "?"
                // or "&". For example, id 42 yields the base followed by "vehicleId=42&type=00B".
                String serverUrl=carManageUrl+"vehicleId="+vehicleId+"&type=00B";
                viewH5Url(context,serverUrl,"设置年检");
            }
        });
        carInfoRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url=carManageUrl+"vehicleId="+vehicleId+"&type=00A";
                viewH5Url(context,url,"车辆管理");
            }
        });
        String nextAnnualTime = StringHelper.convertToString(map.get("next_annual_time"));
        // Maps next_annual_time to text. "-1" means expired and "0" means inspection today, and
        // both hide the value view. Any other value is shown as a day count; "15", for example,
        // shows 15 followed by the day suffix with the value view visible. A blank value means no
        // inspection time is set.
        if (StringHelper.isNotBlank(nextAnnualTime)) {
            if ("-1".equals(nextAnnualTime)) {
                //已过期
                rightTitleTv.setText("年检已过期");
                rightValueTv.setVisibility(View.GONE);
            } else if ("0".equals(nextAnnualTime)) {
                //今日年检
                rightTitleTv.setText("今日年检");
                rightValueTv.setVisibility(View.GONE);
            } else {
                rightTitleTv.setText(nextAnnualTime+"天");
                rightValueTv.setVisibility(View.VISIBLE);
            }
        } else {
            //未设置年检时间
            rightTitleTv.setText("未设置年检");
            rightValueTv.setVisibility(View.GONE);
        }



        String carPic = StringHelper.convertToString(map.get("BRAND_IMG"));
        // The placeholder and error image share the default head icon, and the loaded image is
        // cropped to a circle.
        Glide.with(context).load(carPic).placeholder(R.drawable.title_head).error(R.drawable.title_head).bitmapTransform(new CropCircleTransformation(context)).crossFade(500).into(carIv);

        String vehiclePlace = StringHelper.convertToString(map.get("VEHICLE_PLACE"));
        String vehicleNumber = StringHelper.convertToString(map.get("VEHICLE_NUMBER"));
        // The plate text is the place prefix followed by the number after StringHelper.hideCarNum
        // has processed it.
        carNumTv.setText(vehiclePlace + StringHelper.hideCarNum(vehicleNumber));

        String brandName=StringHelper.convertToString(map.get("BRAND_NAME"));
        carBrand.setText(brandName);

        // The page is attached here because it was inflated without a parent. The same view is
        // returned and later received by destroyItem.
        view.addView(rootLayout);
        return rootLayout;
    }

    @Override
    public int getCount() {
        // A null car list yields no pages.
        return cars==null ?0:cars.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as its key.
        return view==object ;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so the caller must refresh the
     * pager.
     */
    public void setCars(List<Map<String, Object>> cars) {
        this.cars = cars;
    }

    /**
     * 打开H5页面
     *
     * @param context 上下文
     * @param url     页面url
     * @param title   页面标题
     */
    public void viewH5Url(Context context, String url, String title) {
        // Logs each opened address at error level.
        Log.e("viewH5Url", "url:" + url);
        // Every page opens with an empty CONTENT and isShare "00B". Only the address and the title
        // differ between the three tap areas.
        Intent intent = new Intent(context, H5ViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("HTTPURL", url);
        bundle.putString("CONTENT", "");
        bundle.putString("isShare", "00B");
        bundle.putString("appName", title);
        intent.putExtras(bundle);
        context.startActivity(intent);

    }
}
