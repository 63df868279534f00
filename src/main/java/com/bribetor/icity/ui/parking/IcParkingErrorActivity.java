/*
 * Lets a logged-in user report what is wrong with one parking lot, whose id arrives in the
 * "parkingId" intent extra. Five image toggles each flip a boolean and swap between two icons, and
 * the fifth also shows a free-text box. On submit, submitError checks login, builds a comma-joined
 * code list from the flags and checks the text. ReportErrorTask then sends the report in the
 * background behind a progress dialog. A non-null list from the server counts as success and
 * closes the screen; otherwise the user stays and can retry.
 */
package com.bribetor.icity.ui.parking;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.LoginActivity;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class IcParkingErrorActivity extends BaseActivity  implements View.OnClickListener{
	
	private BaseActivity context;
	
	private String parkingId;
	
	/**
	 * Selection state for the five error kinds. Each flag maps to one code in submitError and
	 * changes only in onClick.
	 */
	private boolean isNotExist = false;
	private boolean isErrorAddress = false;
	private boolean isErrorInfo = false;
	private boolean isErrorScope = false;
	private boolean isErrorOther = false;
	/**
	 * Rebuilt on every submit and read by ReportErrorTask on its background thread, so it is set
	 * before the task is executed.
	 */
	private String errorType = "";
	private String errorContent;
	
	private TextView centerTitle;
	private TextView searchButton;
	
	private EditText otherErrorInfo;
	
	private ImageView errorNotExist;
	private ImageView errorAddress;
	private ImageView errorInfo;
	private ImageView errorScope;
	private ImageView errorOther;
	
	private Button submit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_parking_error_correction);
		context = this;
		// Null if the launching intent has no such extra. The value is handed unchanged to the
		// report call.
		parkingId = this.getIntent().getStringExtra("parkingId");
		initView();
	}

	private void initView(){
		
		centerTitle = (TextView)findViewById(R.id.centerTitle);
		searchButton = (TextView)findViewById(R.id.searchButton);
		
		otherErrorInfo = (EditText)findViewById(R.id.other_error_info);
		
		errorNotExist = (ImageView)findViewById(R.id.error_not_exist);
		errorAddress = (ImageView)findViewById(R.id.error_address);
		errorInfo = (ImageView)findViewById(R.id.error_info);
		errorScope = (ImageView)findViewById(R.id.error_scope);
		errorOther = (ImageView)findViewById(R.id.error_other);
		
		submit = (Button)findViewById(R.id.submitButton);
		
		searchButton.setVisibility(View.GONE);
		centerTitle.setText("停车场纠错");
		
		errorNotExist.setOnClickListener(this);
		errorAddress.setOnClickListener(this);
		errorInfo.setOnClickListener(this);
		errorScope.setOnClickListener(this);
		errorOther.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each toggle case flips its flag and swaps the icon: ic_parking_selected when on,
		// ic_parking_select when off.
		switch (v.getId()) {
		case R.id.error_not_exist:
			if(isNotExist){
				isNotExist = false;
				errorNotExist.setImageResource(R.drawable.ic_parking_select);
			}else{
				isNotExist = true;
				errorNotExist.setImageResource(R.drawable.ic_parking_selected);
			}
			break;
		case R.id.error_address:
			if(isErrorAddress){
				isErrorAddress = false;
				errorAddress.setImageResource(R.drawable.ic_parking_select);
			}else{
				isErrorAddress = true;
				errorAddress.setImageResource(R.drawable.ic_parking_selected);
			}
			break;
		case R.id.error_info:
			if(isErrorInfo){
				isErrorInfo = false;
				errorInfo.setImageResource(R.drawable.ic_parking_select);
			}else{
				isErrorInfo = true;
				errorInfo.setImageResource(R.drawable.ic_parking_selected);
			}
			break;
		case R.id.error_scope:
			if(isErrorScope){
				isErrorScope = false;
				errorScope.setImageResource(R.drawable.ic_parking_select);
				
			}else{
				isErrorScope = true;
				errorScope.setImageResource(R.drawable.ic_parking_selected);
			}
			break;
		case R.id.error_other:
			if(isErrorOther){
				isErrorOther = false;
				errorOther.setImageResource(R.drawable.ic_parking_select);
				// INVISIBLE keeps the box's layout space. Its text stays but is ignored by
				// submitError while this flag is off.
				otherErrorInfo.setVisibility(View.INVISIBLE);
			}else{
				isErrorOther = true;
				errorOther.setImageResource(R.drawable.ic_parking_selected);
				otherErrorInfo.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.submitButton:
			submitError();
			break;

		default:
			break;
		}
	}
	
	private void submitError(){
		// Without a user id nothing is sent. Confirming the dialog opens LoginActivity, and
		// cancelling does nothing.
		if(StringUtils.isBlank(getUserId_2())){
			showConfirm(new ConfirmInterface(){
				@Override
				public void confirm() {
					Intent intent = new Intent(activity,LoginActivity.class);
					startActivity(intent);
				}
				@Override
				public void cancle() {
				}
			}, "没登录不能发布哦！赶快去登录一下吧");
		}else{
			// Reset so a repeated submit does not append to the previous list. Codes are added in
			// fixed order with a comma only before later entries; for example, selecting address
			// and other gives "00B,00E".
			errorType = "";
			if(isNotExist){
				errorType += "00A";
			}
			if(isErrorAddress){
				if(!errorType.equals("")){
					errorType += ",";
				}
				errorType += "00B";
			}
			if(isErrorInfo){
				if(!errorType.equals("")){
					errorType += ",";
				}
				errorType += "00C";
			}
			if(isErrorScope){
				if(!errorType.equals("")){
					errorType += ",";
				}
				errorType += "00D";
			}
			if(isErrorOther){
				if(!errorType.equals("")){
					errorType += ",";
				}
				errorType += "00E";
			}
			
			// With no flag set, the user is prompted and no request is made.
			if("".equals(errorType)){
				Toast.makeText(context, "请选择错误类型!", Toast.LENGTH_LONG).show();
			}else{
				if(isErrorOther){
					// The trimmed text must be 1 to 50 characters, and both checks return before
					// the task starts. When other is not selected, the content is sent as an empty
					// string.
					errorContent = otherErrorInfo.getText().toString().trim();
					if("".equals(errorContent)){
						Toast.makeText(context, "请填写错误内容!", Toast.LENGTH_LONG).show();
						return;
					}
					if(errorContent.length()>50) {
						Toast.makeText(activity, "内容不能超过50字", Toast.LENGTH_SHORT).show();
						return;
					}
				}else{
					errorContent = "";
				}
				ReportErrorTask reportErrorTask = new ReportErrorTask();
				reportErrorTask.execute();
			}
		}
	}
	
	private void showProgressDialog() {
		// The dialog is created once and reused across submits. It is not cancellable, so it stays
		// until closeProgressDialog runs in onPostExecute.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("正在上传错误信息，请稍侯...");
			progressDialog.show();
		} else {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
	}

	private void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	class ReportErrorTask extends AsyncTask<String, Void, List<Map<String, Object>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {

			System.out.println("ReportErrorTask............");
			List<Map<String, Object>>  results =  null;
			IcityDataApi platformDataApi = new IcityDataApi();
			try {
				// Exceptions from the call or from reading its result are caught and turned into
				// null, which is handled the same as a server failure.
				Map<String, Object> queryResult = platformDataApi.reportParkingError(context.getUserId_2(),context.getUserAccount(), parkingId, errorType, errorContent);
				String code = StringHelper.convertToString(queryResult.get("res_code"));
				// Only a res_code of "0" counts as success, and the error_list value then becomes
				// the result. A missing list therefore also reads as failure.
				if (StringUtils.isNotBlank(code) && "0".equals(code)) {
					results = (List<Map<String, Object>>) queryResult.get("error_list");
				} else {
					String msg = StringHelper.convertToString(queryResult.get("res_msg"));
					Log.e("GetNearParkingInfoTask", msg);
					results = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				results = null;
			}
			return results;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			closeProgressDialog();
			// On success the activity finishes. On failure it stays open with the selections
			// intact, so the user can submit again.
			if (result != null) {
				Toast.makeText(context, "停车场错误已经上报，谢谢您的支持~~", Toast.LENGTH_SHORT).show();
				context.finish();
			} else {
				Toast.makeText(context, "上报错误信息出错~~", Toast.LENGTH_SHORT).show();
			}
		}
		
	}

}
