/*
 * Screen where the user picks maintenance items as tags and sends the chosen names back to the
 * caller. onCreate splits the incoming MaintainContent list into a normal group (TYPE "00A") and a
 * more group. It flags each item whose NAME is in the caller's earlier selection and builds one
 * TagListView per group with those items pre-checked. The two check listeners keep result_string
 * in step with the tags, and the return button hands that list back with result code 90 before
 * finishing.
 */
package com.bribetor.icity.ui.carservice.carmanage;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 保养项目界面
 * 
 */
public class MaintainProgramActivity extends BaseActivity {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintain_program);
		return_tv=(TextView)findViewById(R.id.return_tv);
		centerTitle=(TextView)findViewById(R.id.centerTitle);
		centerTitle.setText("保养项目");
		
		result_intent=new Intent();
		
		tagview_normal=(TagListView)findViewById(R.id.tagview_normal);
		tagview_more=(TagListView)findViewById(R.id.tagview_more);
		normal_string=new ArrayList<MaintainContent>();
		more_string=new ArrayList<MaintainContent>();
		result_string=new ArrayList<String>();
		
		normal_tag=new ArrayList<Tag>();
		more_tag=new ArrayList<Tag>();
		
		intent=this.getIntent();
		// The caller must pass the full item list under "getData", because the loop below reads it
		// without a null check; "userData", the earlier selection, may be absent.
		carMain_list=intent.getParcelableArrayListExtra("getData");
		user_list= this.getIntent().getStringArrayListExtra("userData");
		
		for(int i=0;i<carMain_list.size();i++){
			MaintainContent mc=carMain_list.get(i);
			// Only a TYPE of exactly "00A" counts as normal; every other TYPE value lands in the
			// more group.
			if(mc.getTYPE().equals("00A")){
				normal_string.add(mc);
			}else{
				more_string.add(mc);
			}
		}
		
		if(user_list!=null){
			for(int j=0;j<user_list.size();j++){
				// Every earlier name is copied into the result, even one matching no item, so it
				// is returned as-is unless a tag for it is unchecked.
				result_string.add(user_list.get(j));
				for(int k=0;k<normal_string.size();k++){
					if(user_list.get(j).equals(normal_string.get(k).getNAME())){
						normal_string.get(k).setTAG(true);
						// Clearing the flag skips the search of the more group once a normal item
						// matched; the flag is set back to true after each name.
						tag=false;
						break;
					}
				}
				if(tag){
					for(int z=0;z<more_string.size();z++){
						if(user_list.get(j).equals(more_string.get(z).getNAME())){
							more_string.get(z).setTAG(true);
							break;
						}
					}
				}
				tag=true;
			}
		}
		
		for(int i=0;i<normal_string.size();i++){
			Tag tag = new Tag();        
			// The id is the item's index in normal_string, which the listener uses to map a
			// toggled tag back to its name; for example id 2 means normal_string.get(2).
			tag.setId(i);
			if(normal_string.get(i).getTAG()){
				tag.setChecked(true);
			}else{
				tag.setChecked(false);
			}
			
			tag.setTitle(normal_string.get(i).getNAME());
			normal_tag.add(tag);      
		}
		tagview_normal.setTags(normal_tag,true);
		
		for(int i=0;i<more_string.size();i++){
			Tag tag = new Tag();        
			// Ids restart at 0 here and index more_string, so equal ids in the two views name
			// different items and must be read against their own list.
			tag.setId(i);
			if(more_string.get(i).getTAG()){
				tag.setChecked(true);
			}else{
				tag.setChecked(false);
			}
			tag.setTitle(more_string.get(i).getNAME());
			more_tag.add(tag);      
		}
		tagview_more.setTags(more_tag,true);
		
		tagview_normal.setOnTagCheckedChangedListener(new TagListView.OnTagCheckedChangedListener() {
			public void onTagCheckedChanged(TagView TV,Tag tag) {
				if(TV.isChecked()){
					ColorStateList colorStateList = getBaseContext().getResources().getColorStateList(R.color.white);
					if (colorStateList != null) {
						TV.setTextColor(colorStateList);
					}
					// Adding on check and removing on uncheck keeps result_string equal to the
					// checked names; remove drops only the first equal entry, so a name listed
					// twice needs two unchecks.
					result_string.add(normal_string.get(tag.getId()).getNAME());
				}else{
					ColorStateList colorStateList = getBaseContext().getResources().getColorStateList(R.color.my_text_color);
					if (colorStateList != null) {
						TV.setTextColor(colorStateList);
					}
					result_string.remove(normal_string.get(tag.getId()).getNAME());
				}
		}
		});
		
		tagview_more.setOnTagCheckedChangedListener(new TagListView.OnTagCheckedChangedListener() {
			public void onTagCheckedChanged(TagView TV,Tag tag) {
				if(TV.isChecked()){
					ColorStateList colorStateList = getBaseContext().getResources().getColorStateList(R.color.white);
					if (colorStateList != null) {
						TV.setTextColor(colorStateList);
					}
					result_string.add(more_string.get(tag.getId()).getNAME());
				}else{
					ColorStateList colorStateList = getBaseContext().getResources().getColorStateList(R.color.my_text_color);
					if (colorStateList != null) {
						TV.setTextColor(colorStateList);
					}
					result_string.remove(more_string.get(tag.getId()).getNAME());
				}
		}
		});	
		
		return_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The list is returned only through this button, under the key "result" with
				// result code 90.
				result_intent.putStringArrayListExtra("result", result_string);
				MaintainProgramActivity.this.setResult(90, result_intent);
				MaintainProgramActivity.this.finish();
			}
		});
	}
	
	private ArrayList<MaintainContent> normal_string;
	private ArrayList<MaintainContent> more_string;
	private List<Tag> normal_tag;
	private List<Tag> more_tag;
	private TextView return_tv;
	private ArrayList<String> result_string;
	private TagListView tagview_normal;
	private TagListView tagview_more;
	private TextView centerTitle;
	
	/**
	 * Scratch flag for the merge loop in onCreate: true means the current earlier name has not yet
	 * matched a normal item.
	 */
	private boolean tag=true;
	private ArrayList<MaintainContent> carMain_list;
	private Intent intent;
	private Intent result_intent;
	private ArrayList<String> user_list;
}
