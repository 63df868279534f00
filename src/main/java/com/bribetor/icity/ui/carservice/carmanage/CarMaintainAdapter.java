/*
 * Lists vehicle maintenance records, one row per CarMaintain, showing its last date, mileage,
 * shop, cost, shop contact, work done and remark. A ViewHolder kept in each row's tag saves the
 * looked-up views across reuse. Tapping a row's item_layout starts AddCarMaintainRecordActivity
 * for that record, passing its vehicle and record ids plus two constant flag strings.
 */
package com.bribetor.icity.ui.carservice.carmanage;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;

public class CarMaintainAdapter extends BaseAdapter {

	private LayoutInflater 	     layoutInflater;
	private Context 	         context;
	/**
	 * Held by reference, so changes the caller makes to the list show up after
	 * notifyDataSetChanged.
	 */
	private ArrayList<CarMaintain> list_data;
	
	
	/**
	 * The context is kept both for the inflater and for starting the edit screen from row clicks.
	 */
	public CarMaintainAdapter(Context cxt,ArrayList<CarMaintain> list){
		this.context		     = cxt;	
		this.layoutInflater 		 = LayoutInflater.from(cxt);
		this.list_data               = list;
	}

	@Override
	public int getCount() {
		return list_data.size();
	}

	@Override
	public Object getItem(int position) {
		return list_data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewholder;
        // Views are inflated and looked up only for a new row. A recycled row gets its holder back
        // from the tag, so every row passed in must have come from this method.
        if(convertView == null)
        {
        	viewholder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_car_maintan_record_listview, null);
            viewholder.item_maintain_time_tv = (TextView)convertView.findViewById(R.id.item_maintain_time_tv);
            viewholder.item_maintain_mileage_tv = (TextView)convertView.findViewById(R.id.item_maintain_mileage_tv);
            viewholder.item_maintain_4S_tv = (TextView)convertView.findViewById(R.id.item_maintain_4S_tv);
            viewholder.item_maintain_money_tv = (TextView)convertView.findViewById(R.id.item_maintain_money_tv);
            viewholder.item_maintain_tel_tv = (TextView)convertView.findViewById(R.id.item_maintain_tel_tv);
            viewholder.item_maintain_detail_tv = (TextView)convertView.findViewById(R.id.item_maintain_detail_tv);
            viewholder.item_maintain_note_tv = (TextView)convertView.findViewById(R.id.item_maintain_note_tv);
            viewholder.item_layout   = (LinearLayout)convertView.findViewById(R.id.item_layout);
            convertView.setTag(viewholder);
        }
        else
            viewholder = (ViewHolder) convertView.getTag();
        
        // Captured as final so the click listener opens the record bound in this call. The
        // listener is replaced on every bind, so a recycled row never opens its previous record.
        final CarMaintain carMaintain = list_data.get(position);
        viewholder.item_maintain_time_tv.setText(carMaintain.getVSMR_LAST());
        viewholder.item_maintain_mileage_tv.setText(carMaintain.getVSMR_MILEAGE());
        viewholder.item_maintain_4S_tv.setText(carMaintain.getVSMR_4S());
        viewholder.item_maintain_money_tv.setText(carMaintain.getVSMR_COST());
        viewholder.item_maintain_tel_tv.setText(carMaintain.getVSMR_4S_CONTACT());
        viewholder.item_maintain_detail_tv.setText(carMaintain.getVSMR_PROJECT());
        viewholder.item_maintain_note_tv.setText(carMaintain.getVSMR_REMARK());

        viewholder.item_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(context,AddCarMaintainRecordActivity.class);
				intent.putExtra("VEHICLE_ID",carMaintain.getVEHICLE_ID());
				intent.putExtra("VSMR_ID",carMaintain.getVSMR_ID());
				// Every row sends these same two constant strings, and only the two ids differ
				// between rows.
				intent.putExtra("MAINTAIN_REMIND",StringHelper.convertToString("00A"));
				intent.putExtra("MAINTAIN_ADD",StringHelper.convertToString("2"));
				// The screen is started from the adapter's context, so no result comes back to
				// this list. It shows new data only if the caller reloads the list and notifies
				// the adapter.
				context.startActivity(intent);
			}
		});
        
        return convertView;
    }
	
	/**
	 * A non-static inner holder, created once per inflated row and stored in its tag.
	 */
	class ViewHolder
    {
		LinearLayout item_layout;
		TextView item_maintain_time_tv,item_maintain_mileage_tv,item_maintain_money_tv,item_maintain_4S_tv,
		         item_maintain_tel_tv,item_maintain_detail_tv,item_maintain_note_tv;
    }

}
