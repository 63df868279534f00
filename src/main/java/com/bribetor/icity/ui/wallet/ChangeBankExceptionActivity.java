/*
 * Runs a three-panel flow for asking to change the bank card bound to a wallet: identity photos
 * first, then a payment password, then the new card number with an SMS code. The single "next"
 * button decides what to do from which panel is visible, and the panels run first, third, then
 * second. Photos go through a shared dialog and onActivityResult into three path fields. Server
 * replies fill fields in turn: messageTaskId, random and randJnlNo, then bank name and type. apply
 * sends them all, with base64 copies of the three photos, once checkBankCard's server check
 * succeeds.
 */
package com.bribetor.icity.ui.wallet;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cmbc.passguard.PassGuardEdit;

import com.bumptech.glide.Glide;
import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.basic.icityrequest.youtu.YoutuOcrClient;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.AndroidHelper;
import com.bribetor.icity.util.ImageCompressHelper;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.PhotoDialogFragment;
import com.bribetor.icity.widget.RotateTransformation;
import com.bribetor.icity.youtu.YouTuTool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.CameraOpener;
import me.iwf.photopicker.OcrCardCameraOpener;
import me.iwf.photopicker.PhotoPicker;

public class ChangeBankExceptionActivity extends BaseActivity {
	
	/**
	 * Holds this activity and is used as the Context for toasts, loading dialogs, photo and camera
	 * openers, and Glide.
	 */
	private BaseActivity context;
	private ImageView frontIv;
	private TextView getVerCodeTv;
	private TextView codeSendTipTv;
	private ImageView backIv;
	private ImageView holdIv;
	
	private RelativeLayout frontRl;
	private RelativeLayout backRl;
	private RelativeLayout holdRl;
	
	PhotoDialogFragment photoDialogFragment;
	
	/**
	 * The tile tapped most recently. The picker and camera reply later in onActivityResult, so
	 * this field is the only link that tells setImage2View which path field and which ImageView
	 * the photo belongs to.
	 */
	private ImageView currentIv;
	/**
	 * Local file paths from the picker or camera, never downloaded URLs. A blank value means no
	 * photo has been chosen yet. All three must be set to leave the first panel, and apply reads
	 * them again to compress and encode them.
	 */
	private String frontUrl;
	private String backUrl;
	private String holdUrl;
	
	private LinearLayout firstLl;
	private LinearLayout secondLl;
	private LinearLayout thirdLl;
	
	private EditText verCodeEt;
	private EditText bankCardEt;
	
	private TextView nextTv;
	private TextView centerTitle;
	
	private VerCodeTimer verCodeTimer;
	private String bankCardNo;
	
	/**
	 * Used by the scan icon. Once permission is granted, it opens the card OCR camera with request
	 * code 10000, and onActivityResult sends that result to bankCardOcr.
	 */
	private BaseActivity.PermissionSuccessListener listener = new BaseActivity.PermissionSuccessListener() {
		@Override
		public void getPermissionSuccess() {
			OcrCardCameraOpener.builder().start(context, 10000);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_bank_exception);
		context = this;
		
		// The next-button handler set up in initTopView reads firstLl, secondLl and thirdLl only
		// when it is clicked. It can therefore be registered before the later init calls assign
		// those fields.
		initTopView();
		initFirstView();
		initSecondView();
		initThirdView();
		
	}
	
	private void initTopView() {
		centerTitle = (TextView) findViewById(R.id.center_title);
		centerTitle.setText("实名认证（1/3）");
		
		nextTv = (TextView) findViewById(R.id.next_tv);
		nextTv.setText("下一步");
		nextTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The visible order is first, third, second, and the title counters 1/3, 2/3, 3/3
				// follow that order rather than the layout names.
				if(firstLl.getVisibility() == View.VISIBLE) {
					if(StringHelper.isBlank(frontUrl) || StringHelper.isBlank(backUrl) || StringHelper.isBlank(holdUrl)) {
						Toast.makeText(context, "请上传实名认证照片", Toast.LENGTH_LONG).show();
						return;
					}
					// The request is asynchronous, so the password panel is shown at once. Its
					// keyboard is only initialised when getRandom's reply supplies the cipher key.
					getRandom();
					centerTitle.setText("输入支付密码（2/3）");
					nextTv.setText("下一步");
					firstLl.setVisibility(View.GONE);
					secondLl.setVisibility(View.GONE);
					thirdLl.setVisibility(View.VISIBLE);
				} else if (thirdLl.getVisibility() == View.VISIBLE) {
					// Whatever getOutput1 returns is kept in pwdResult and later passed unchanged
					// to the submit request. A blank value keeps the user on this panel and
					// focuses the field.
					pwdResult = payPswEt.getOutput1();
					if (StringHelper.isBlank(pwdResult)) {
						Toast.makeText(context, "请输入支付密码", Toast.LENGTH_LONG).show();
						payPswEt.requestFocus();
					} else {
						centerTitle.setText("绑定新银行卡（3/3）");
						nextTv.setText("提交绑卡变更申请");
						firstLl.setVisibility(View.GONE);
						thirdLl.setVisibility(View.GONE);
						secondLl.setVisibility(View.VISIBLE);
					}
				} else if (secondLl.getVisibility() == View.VISIBLE) {
					// This is the last step. checkBankCard validates the inputs, then chains a
					// card check and, only on success, apply.
					checkBankCard();
				}
			}
		});
	}
	
	private void initFirstView() {
		firstLl = (LinearLayout) findViewById(R.id.first_ll);
		frontRl = (RelativeLayout) findViewById(R.id.card_front_rl);
		backRl = (RelativeLayout) findViewById(R.id.card_back_rl);
		holdRl = (RelativeLayout) findViewById(R.id.card_hold_rl);
		firstLl.setVisibility(View.VISIBLE);
		
		frontIv = (ImageView) findViewById(R.id.card1);
		backIv = (ImageView) findViewById(R.id.card2);
		holdIv = (ImageView) findViewById(R.id.card3);
		
		// Each tile records its own ImageView before opening the shared dialog. This lets the
		// asynchronous photo result land in the right slot.
		frontRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentIv = frontIv;
				showPhotoDialog();
			}
		});
		
		backRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentIv = backIv;
				showPhotoDialog();
			}
		});
		
		holdRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentIv = holdIv;
				showPhotoDialog();
			}
		});
		
	}
	
	private void initSecondView() {
		secondLl = (LinearLayout) findViewById(R.id.second_ll);
		verCodeEt = (EditText) findViewById(R.id.ver_code_et);
		getVerCodeTv = (TextView) findViewById(R.id.get_ver_code_tv);
		codeSendTipTv = (TextView) findViewById(R.id.code_send_tip_tv);
		bankCardEt = (EditText) findViewById(R.id.bank_card_et);
		scanIv = (ImageView) findViewById(R.id.scan_iv);
		secondLl.setVisibility(View.GONE);
		
		scanIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getTakePhotoAndAlbum(listener);
			}
		});
		
		
		getVerCodeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Called with an empty second argument and "P10". On success the returned
				// messageTaskId is stored, and checkBankCard refuses to submit without it. An
				// empty mobile is then passed, so the tip shows the generic "sent to your bound
				// phone" text.
				IcityClient.getInstance().getWalletVerCode(context.getUserId_2(), "", "P10", new MapResponseCallBack() {
					@Override
					public void onError(Throwable throwable) {
						dismissLoadingDialog();
						throwable.printStackTrace();
					}
					
					@Override
					public void onStart() {
						startLoadingDialog(context, "正在发送验证码...", false);
					}

					@Override
					public void onFail(String msg) {
						dismissLoadingDialog();
						Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(@SuppressWarnings("rawtypes") Map resMap) {
						dismissLoadingDialog();
						Map<String, Object> map = (Map<String, Object>)resMap.get("data");
						messageTaskId = StringHelper.convertToString(map.get("messageTaskId"));
						startSendVerCode(getVerCodeTv, "");
					}
				});
			}
		});
	}
	
	private void initThirdView() {
		thirdLl = (LinearLayout) findViewById(R.id.third_ll);
		thirdLl.setVisibility(View.GONE);
		payPswEt = (PassGuardEdit) findViewById(R.id.pay_psw_et);
		
		// Sets a number pad, encryption, a 6-character limit and the other options. These must be
		// in place before getRandom's reply sets the cipher key and initialises the keyboard.
		payPswEt.useNumberPad(true);
		payPswEt.setEncrypt(true);
		payPswEt.setMaxLength(6);	
		payPswEt.setShowPassword(true);
		payPswEt.setWatchOutside(true);
		// Fixed key material is set once here. The per-session value comes later from getRandom.
		payPswEt.setPublicKey(0, "308187028181009BF03D2FC10218A09FED2D4CFB5121E840DAF4CC0F75B06D5944C45AA0A90DBBBEE5392415F0C2BD4492C7DEF7F23ABDD31777495CF585B97D0904B355041EE440E72A4927EB71711E699635908F3A76C5456C64E0D24B1AF3E0E7311E12C880EB6EA42E2A5A2AE77A2581EBD7C3618B44E97DF9EB555EE3098AD2EC5A889001020103", 
								"94BBFE900BD1E081C28C5A315C66B661B191570AB985EB9B0280DE0C490756AF242769EB671287B429E5C397FEC0DA2A8ED1287B3DA84BF8548EE15365AAD671CBC5CD148433CAC55CDBB4E7A285C43DC926197BA0E7EEBA18482E5F283337D0F080BBF43B583D00219F2450862517548BF7033927961FDD4ABB2A3C6DA39061");

	}
	
	/**
	 * The timer is created on the first call and reused after that, so its listener keeps the
	 * getBtn passed that first time. It counts 60000 ms in 1000 ms ticks, and the label shows
	 * whole seconds by integer division: 59400 ms shows "59秒".
	 */
	private void startSendVerCode(final TextView getBtn, String mobile) {
		if (verCodeTimer == null) {
			verCodeTimer = new VerCodeTimer(60000, 1000);
			verCodeTimer.setListener(new VerCodeTimer.CountDownListener() {
				@Override
				public void onTick(long millisUntilFinished) {
					getBtn.setText(millisUntilFinished / 1000 + "秒");

					// The tip slides down 21dp when sending starts. When the remaining time first
					// reads 55 whole seconds, about five seconds in, it slides back to 0 over one
					// second.
					if ((millisUntilFinished / 1000) == 55) {
						ObjectAnimator.ofFloat(
								codeSendTipTv,
								"translationY",
								new float[] { AndroidHelper.dp2px(context, 21), 0 }).setDuration(1000).start();
					}

				}
	
				@Override
				public void onFinish() {
					// Only onFinish makes the button clickable again and restores its colour and
					// "免费获取" label. No second code can be requested while the countdown runs.
					getBtn.setClickable(true);
					getBtn.setBackgroundColor(getResources().getColor(R.color.color_255_92_92));
					getBtn.setText("免费获取");
				}
			});
		}
		// The button is disabled and greyed before the countdown starts. A double tap after a
		// successful send therefore cannot start another request.
		getBtn.setClickable(false);
		getBtn.setBackgroundColor(getResources().getColor(R.color.color_165_165_165));
		verCodeTimer.start();// 发送验证码倒计时

		if (StringHelper.isBlank(mobile)) {
			codeSendTipTv.setText("验证码已发送至您绑定的手机号码中");
		} else {
			codeSendTipTv.setText("验证码已发送至您" + StringHelper.hideMobileNumber(mobile) + "的手机号中");
		}

		ObjectAnimator.ofFloat(codeSendTipTv, "translationY",
				new float[] {0, AndroidHelper.dp2px(context, 21) }).setDuration(1000).start();
		
	}
	
	@SuppressWarnings("unchecked")
	private void getRandom() {
		// Fetches random and randJnlNo. Both are sent again in apply, and random also becomes the
		// password field's cipher key.
		IcityClient.getInstance().getPayPswRandom(getUserId_2(), new MapResponseCallBack() {
			@Override
			public void onError(Throwable throwable) {
				super.onError(throwable);
				dismissLoadingDialog();
			}
			
			@Override
			public void onStart() {
				startLoadingDialog(context, "正在初始化安全控件,请稍候...");
			}

			@Override
			public void onFail(String msg) {
				dismissLoadingDialog();
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(@SuppressWarnings("rawtypes") Map resMap) {
				dismissLoadingDialog();
				// onDestroy sets payPswEt to null, so a reply that arrives after the activity is
				// gone is ignored.
				if (payPswEt == null) {
					return;
				}
				Map<String, Object> map = (Map<String, Object>)resMap.get("data");
				random = StringHelper.convertToString(map.get("random"));
				randJnlNo = StringHelper.convertToString(map.get("randJnlNo"));
				// The cipher key is set before initPassGuardKeyBoard is called.
				payPswEt.setCipherKey(random);
				payPswEt.initPassGuardKeyBoard();
			}
		});
	}
	
	/**
	 * Created once, on the first showPhotoDialog call, and reused for every tile. Tiles differ
	 * only through currentIv.
	 */
	PhotoDialogFragment.ItemOnClickListener itemOnClickListener;
	
	public void showPhotoDialog(){
		if(null == itemOnClickListener) {
			itemOnClickListener = new PhotoDialogFragment.ItemOnClickListener() {
				@Override
				public void onItemClick(int index) {
					photoDialogFragment.dismiss();
					// Index 0 opens the camera without recording. Index 1 opens the album picker
					// for one photo with no camera cell, GIF or video. Both first go through the
					// permission request.
					if(index == 0) {
						getTakePhotoAndAlbum(new BaseActivity.PermissionSuccessListener() {
							@Override
							public void getPermissionSuccess() {
								CameraOpener.builder().setCanRecode(false).start(context);
							}
						});
					} else if (index == 1) {
						getTakePhotoAndAlbum(new BaseActivity.PermissionSuccessListener() {
							@Override
							public void getPermissionSuccess() {
								PhotoPicker.builder()
									.setGridColumnCount(4)
									.setPhotoCount(1)
									.setShowCamera(false)
									.setCanEdit(false)
									.setPreviewEnabled(true)
									.setShowGif(false)
									.setShowVideo(false)
									.start(context);
							}
						});						
					}
				}
			};
		}
		
		// The fragment is reused, and the listener is attached again before each show.
		if(photoDialogFragment == null) {
			photoDialogFragment = new PhotoDialogFragment();
		}
		photoDialogFragment.setItemOnClickListener(itemOnClickListener);
		photoDialogFragment.show(this.getFragmentManager(), "DialogFragment");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from the album picker and the camera both end in setImage2View, so they fill
		// whichever tile currentIv names. The picker branch takes the first of SELECTED_PHOTOS.
		// The camera branch acts only when output_type is "output_pic".
		if(resultCode == Activity.RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
			String type = data.getStringExtra("selected_type");
			if ("photo".equals(type)) {
				if (data != null) {
					ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
					if (photos!=null&&photos.size() > 0) {
						setImage2View(photos.get(0));
					} 
				}
			}
		} else if(resultCode == Activity.RESULT_OK && requestCode == CameraOpener.REQUEST_CODE) {
			if (data != null) {
				String outputType = data.getStringExtra("output_type");
				if("output_pic".equals(outputType)) {
					String pic = data.getStringExtra("output_pic");
					setImage2View(pic);
				}
			}
		} else if (requestCode == 10000) {
			if (data != null) {
				String pic = data.getStringExtra("output_pic");
				bankCardOcr(pic);
			}
		}
	}
	
	private void setImage2View(String uri) {
		if (currentIv != null) {
			// card1, card2 and card3 are the front, back and hand-held views assigned in
			// initFirstView. If no tile has been tapped, currentIv is null and the photo is
			// dropped.
			if(currentIv.getId() == R.id.card1) {
				frontUrl = uri;
			} else if(currentIv.getId() == R.id.card2) {
				backUrl = uri;
			} else if(currentIv.getId() == R.id.card3) {
				holdUrl = uri;
			}
			
			// The local file is shown through RotateTransformation in the tapped tile.
			Glide.with(context).load(new File(uri)).transform(new RotateTransformation(context)).into(currentIv);
		}
	}
	
	/**
	 * Base64-encodes the picture and posts it with an empty url. The card number field is filled
	 * only from a reply whose errorcode is 0. Any exception while encoding or building the request
	 * shows the same "fill in manually" toast as onFail.
	 */
	private void bankCardOcr(String imgUrl) {
		try {
			StringBuffer idcardImageData = new StringBuffer("");
			YouTuTool.getBase64FromFile(imgUrl, idcardImageData);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("image", idcardImageData);
			params.put("url", "");
	
			YoutuOcrClient.getInstance().bankCardOcr(params, new MapResponseCallBack() {
				@Override
				public void onResponse(Map responseMap) {
					// In this callback only onResponse and onError dismiss the loading dialog;
					// onSuccess and onFail do not.
					dismissLoadingDialog();
				}
	
				@Override
				public void onError(Throwable throwable) {
					throwable.printStackTrace();
					dismissLoadingDialog();
				}
	
				@Override
				public void onStart() {
					startLoadingDialog(context, "正在检测识别，请稍候...");
				}
	
				@Override
				public void onFail(String msg) {
					Toast.makeText(context, "识别失败，请手动填写或稍后重试！", Toast.LENGTH_LONG).show();
				}
	
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(@SuppressWarnings("rawtypes") Map resMap) {
					int errorCode = StringHelper.convertToInt(resMap.get("errorcode"));
					String errormsg = StringHelper.convertToString(resMap.get("errormsg"));
					if (errorCode == 0) {
						List<Map<String, Object>> items = (List<Map<String, Object>>) resMap.get("items");
						// Scans the recognised items in order and stops at the first one labelled
						// "卡号". Its itemstring replaces the card number field.
						for (Map<String, Object> map : items) {
							String item = StringHelper.convertToString(map.get("item"));
							if ("卡号".equals(item)) {
								String itemstring = StringHelper.convertToString(map.get("itemstring"));
								bankCardEt.setText(itemstring);
								break;
							}
						}
					} else {
						// A non-zero errorcode goes to YouTuTool.getErrorMsg with the server
						// message, which supplies the toast text.
						errormsg = YouTuTool.getErrorMsg(errorCode, errormsg);
						Toast.makeText(context, errormsg, Toast.LENGTH_LONG).show();
					}
				}
	
			});
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "识别失败，请手动填写或稍后重试！", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Checks run in a fixed order, and each failure shows a toast, focuses a field and stops. The
	 * order is card number, then whether a code was requested, then the code text. For example, a
	 * filled card number with no code requested yet shows "请先获取验证码" and focuses the code field.
	 */
	private void checkBankCard() {
		bankCardNo = bankCardEt.getText().toString();
		if(StringHelper.isBlank(bankCardNo)) {
			Toast.makeText(context, "银行卡号不能为空", Toast.LENGTH_LONG).show();
			bankCardEt.requestFocus();
			return;
		}
		
		if(StringHelper.isBlank(messageTaskId)) {
			Toast.makeText(context, "请先获取验证码", Toast.LENGTH_LONG).show();
			verCodeEt.requestFocus();
			return;
		}
		
		messageCode = verCodeEt.getText().toString();
		if(StringHelper.isBlank(messageCode)) {
			Toast.makeText(context, "验证码不能为空", Toast.LENGTH_LONG).show();
			verCodeEt.requestFocus();
			return;
		}
		
		// The server check returns tacBankName and tacCardType. They are stored for apply, so a
		// submission always carries the values from this check.
		IcityClient.getInstance().checkBankCardNo(context.getUserId_2(), bankCardNo, new MapResponseCallBack() {
			
			@Override
			public void onError(Throwable throwable) {
				throwable.printStackTrace();
				dismissLoadingDialog();
			}
			
			@Override
			public void onResponse(Map responseMap) {
				dismissLoadingDialog();
			}
			
			@Override
			public void onStart() {
				startLoadingDialog(context, "正在验证银行卡信息，请稍候...");
			}
			
			@Override
			public void onSuccess(@SuppressWarnings("rawtypes") Map resMap) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (HashMap<String, Object>) resMap.get("data");
				bankCardName = StringHelper.convertToString(map.get("tacBankName"));
				bankCardType = StringHelper.convertToString(map.get("tacCardType"));
				apply();
			}
			
			@Override
			public void onFail(String msg) {
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	
	private ImageView scanIv;
	private PassGuardEdit payPswEt;
	
	private String messageTaskId;
	private String messageCode;
	private String pwdResult;
	private String random;
	private String randJnlNo;
	private String bankCardName;
	private String bankCardType;
	
	/**
	 * Opens its own loading dialog before any file work, because compression and encoding run
	 * synchronously on this thread.
	 */
	private void apply() {
		startLoadingDialog(context, "正在提交申请，请稍后...", false);
		
		StringBuffer holdImageData = new StringBuffer("");
		StringBuffer frontImageData = new StringBuffer("");
		StringBuffer backImageData = new StringBuffer("");
		// Each photo is compressed to the screen's dimensions into the external cache directory,
		// then base64-encoded from the compressed copy. Any exception shows "实名认证照片出错", closes the
		// dialog and returns without sending anything.
		try {
			int screenWidth = AndroidHelper.getScreenWidth(context);
			int screenHeight = AndroidHelper.getScreenHeight(context);
			File dExternal = context.getExternalCacheDir();
			// Creates the cache directory if it is missing, so the compressed copies have
			// somewhere to be written.
			if (!dExternal.exists()) {
				dExternal.mkdirs();
			}
			
			String tmpidCardUrl3 = ImageCompressHelper.newCompressImage(screenWidth, screenHeight,
					holdUrl, AndroidHelper.getObjectName(holdUrl), dExternal);

			String tmpidCardUrl1 = ImageCompressHelper.newCompressImage(screenWidth, screenHeight,
					frontUrl, AndroidHelper.getObjectName(frontUrl), dExternal);

			String tmpidCardUrl2 = ImageCompressHelper.newCompressImage(screenWidth, screenHeight,
					backUrl, AndroidHelper.getObjectName(backUrl), dExternal);
			
			YouTuTool.getBase64FromFile(tmpidCardUrl3, holdImageData);
			YouTuTool.getBase64FromFile(tmpidCardUrl1, frontImageData);
			YouTuTool.getBase64FromFile(tmpidCardUrl2, backImageData);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "实名认证照片出错", Toast.LENGTH_LONG).show();
			dismissLoadingDialog();
			return;
		}
		
		// Sends everything gathered across the three panels: task id, SMS code, password output,
		// randJnlNo and random, card number, the front, back and hand-held images, then bank name
		// and type.
		IcityClient.getInstance().applyUpdateBankCardUnZero(getUserId_2(), messageTaskId, messageCode, pwdResult, randJnlNo, 
					random,bankCardNo, frontImageData.toString(), backImageData.toString(), holdImageData.toString(), 
							bankCardName, bankCardType, new MapResponseCallBack() {
			@Override
			public void onResponse(Map responseMap) {
				dismissLoadingDialog();
			}
			
			@Override
			public void onError(Throwable throwable) {
				super.onError(throwable);
				dismissLoadingDialog();
			}
			
			@Override
			public void onStart() {
				startLoadingDialog(context, "正在提交申请，请稍后...", false);
			}
			
			@Override
			public void onSuccess(@SuppressWarnings("rawtypes") Map resMap) {
				// Only a successful submit leaves the flow, through toSuccess.
				toSuccess();
			}
			
			@Override
			public void onFail(String msg) {
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Opens the shared result screen with this flow's title and a manual-review notice. It then
	 * finishes this activity, so Back does not return to the completed form.
	 */
	private void toSuccess() {
		Intent intent = new Intent();
		intent.putExtra("title", "绑卡更换申请提交成功");
		intent.putExtra("tipMsg", "您的钱包绑定卡更换申请已提交，正在进行人工审核，审核通过后您将收到审核验证码，到时请在钱包的银行卡管理中填写审核通过验证码并修改绑定卡");
		intent.setClass(context, OpenWalletSuccessActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Dismisses the photo dialog with state loss allowed, because instance state may already be
	 * saved at this point. It clears payPswEt, which getRandom's late reply checks for, and
	 * cancels the countdown so no tick touches views after destruction.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(photoDialogFragment != null) {
			if(photoDialogFragment.isAdded()) {
				photoDialogFragment.dismissAllowingStateLoss();
			}
			photoDialogFragment = null;
			itemOnClickListener = null;
		}
		payPswEt.destory();
		payPswEt = null;
		
		if(verCodeTimer != null) {
			verCodeTimer.cancel();
			verCodeTimer = null;
		}
	}
}
