/*
 * Adapts a list of bus lines to list rows that show each line's title and parameter text. Row
 * views are reused through a holder kept in each view's tag.
 */
package com.bribetor.icity.ui.smartbus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.model.BusLine;

import java.util.ArrayList;

public class RouteLineAdapter extends BaseAdapter {

    public Context context;
    private LayoutInflater mInflater;
    /**
     * Stays null when the one-argument constructor is used; getCount then reports zero rows.
     */
    private ArrayList<BusLine> routeLines;

    public RouteLineAdapter(Context context){
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    public RouteLineAdapter(Context context, ArrayList<BusLine> list){
        this.context = context;
        this.routeLines = list;
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return routeLines == null ? 0 : routeLines.size();
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end returns null instead of throwing.
        if(routeLines != null && routeLines.size() > position){
            return routeLines.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int postion) {
        // The row position doubles as its id.
        return postion;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        // The list only asks for positions below getCount, so routeLines is non-null here.
        BusLine routeLine = this.routeLines.get(position);
        RouteLineHolder holder = null;

        // A new row is inflated and its two text views are looked up once; a recycled row gets
        // them back from its tag, which skips findViewById.
        if(convertView == null){
            holder = new RouteLineHolder();
            convertView = mInflater.inflate(R.layout.route_lines_item_layout, null);
            holder.lineTitle = (TextView) convertView.findViewById(R.id.item_title_text);
            holder.lineParame = (TextView) convertView.findViewById(R.id.item_parame_text);
            convertView.setTag(holder);
        }else{
            holder = (RouteLineHolder) convertView.getTag();
        }

        holder.lineTitle.setText(routeLine.getTitle());
        holder.lineParame.setText(routeLine.getParame());
        return convertView;
    }



    /**
     * Cached per row view so a reused view's two text fields can be set directly.
     */
    private class RouteLineHolder{
        private TextView lineTitle;
        private TextView lineParame;
    }
}
