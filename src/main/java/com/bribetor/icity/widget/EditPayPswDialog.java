/*
 * Shows a non-cancelable dialog for a six-digit payment password typed on the PassGuardEdit secure
 * keyboard. Each show asks the server, through IcityClient, for a random and a randJnlNo. It sets
 * the random as the field's cipher key, builds the keyboard and opens it 500 ms later through
 * mHandler. When the sixth digit is entered, the encrypted output goes to the
 * ClickListenerInterface with that randJnlNo and random. The close button and the forgot-password
 * text only call the listener, which decides whether to dismiss.
 */
package com.bribetor.icity.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cmbc.passguard.PassGuardEdit;
import cn.cmbc.passguard.textChangeAction;

import com.lorvatix.mobile.sipedit.SipEditText;
import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.StringHelper;

import java.util.Map;

public class EditPayPswDialog extends Dialog  {
	private ImageView closeBtn;
	private PassGuardEdit payPswEt;
	private TextView fogetPsw;
	/**
	 * Must be set through setListener before the user can tap or type, because every callback
	 * calls it without a null check.
	 */
	private ClickListenerInterface listener;
	private String random;
	private String randJnlNo;
	private BaseActivity context;

	public EditPayPswDialog(BaseActivity context) {
		super(context,R.style.citysSelect);
		this.context = context;
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views are created here, on the first show, so clearPsw called before that finds
		// payPswEt still null.
		initView();
	}

	public void initView(){
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_pay_psw_layout, null);
		setContentView(view);
		// The back key does not close the dialog; closing is left to the listener's cancle.
		setCancelable(false);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		// Size comes from the screen width and the offset from the screen height; e.g. a 1080 by
		// 1920 screen gives an 864 by 540 window placed 384 px below the top.
		lp.width = (int) (d.widthPixels * 0.8); // 宽度为屏幕宽度0.8
		lp.height = (int) (d.widthPixels*0.5); // 高度为屏幕宽度0.5
		lp.y = (int) (d.heightPixels*0.2);
		dialogWindow.setAttributes(lp);
		// Clearing these flags lets the window take focus and key input; the soft input mode keeps
		// the system keyboard hidden on open and stops the window from resizing or panning for it.
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);  
		//设置输入法模式 
		dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | 
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING); 
		closeBtn = (ImageView)view.findViewById(R.id.closeImg);
		payPswEt = (PassGuardEdit)view.findViewById(R.id.pay_psw);
		fogetPsw = (TextView)view.findViewById(R.id.forget_psw_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.cancle();
			}
		});
		
        payPswEt.useNumberPad(true);
        payPswEt.setEncrypt(true);
        // The length limit of 6 is what the lengthAfter == 6 check below relies on to detect a
        // complete password.
        payPswEt.setMaxLength(6);
        payPswEt.setShowPassword(true);
        payPswEt.setWatchOutside(true);
        payPswEt.setPublicKey(
                0,
                "308187028181009BF03D2FC10218A09FED2D4CFB5121E840DAF4CC0F75B06D5944C45AA0A90DBBBEE5392415F0C2BD4492C7DEF7F23ABDD31777495CF585B97D0904B355041EE440E72A4927EB71711E699635908F3A76C5456C64E0D24B1AF3E0E7311E12C880EB6EA42E2A5A2AE77A2581EBD7C3618B44E97DF9EB555EE3098AD2EC5A889001020103",
                "94BBFE900BD1E081C28C5A315C66B661B191570AB985EB9B0280DE0C490756AF242769EB671287B429E5C397FEC0DA2A8ED1287B3DA84BF8548EE15365AAD671CBC5CD148433CAC55CDBB4E7A285C43DC926197BA0E7EEBA18482E5F283337D0F080BBF43B583D00219F2450862517548BF7033927961FDD4ABB2A3C6DA39061");
        payPswEt.setFocusable(true);
        payPswEt.setFocusableInTouchMode(true);
        
        payPswEt.setInputChangeAction(new textChangeAction() {  
            @Override  
            public void doActionFunction(SipEditText.TextChangeType textChangeType, int lengthBefore, int lengthAfter) {  
            	// Fires once the sixth digit is in. It passes the encrypted output with the
            	// randJnlNo and random of the getRandom that built the keyboard.
            	if(lengthAfter == 6){
            		String pwdResult = payPswEt.getOutput1();
            		listener.pswEditFinish(pwdResult, randJnlNo, random);
            	}
            }  
        });  
        
		fogetPsw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.forgetPsw();
			}
		});
	};
	
	public void setListener(ClickListenerInterface listener){
		this.listener = listener;
	}
	
    /**
     * 清除键盘和安控上面的密码
     */
    public void clearPsw(){
    	payPswEt.clear();
    }
	
	/**
	 * Every show requests a new random; the keyboard opens once it is built with that random.
	 */
	@Override
	public void show() {
		// super.show runs first so that onCreate has built payPswEt before the request's callbacks
		// use it.
		super.show();  
		getRandom();
	}
	
	/**
	 * The Handler binds to the looper of the thread that builds the dialog, so showInput runs
	 * there; messages other than 0 are ignored.
	 */
	Handler mHandler = new Handler() {
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        switch (msg.what) {
	        case 0:
	            showInput();
	            break;
	        default:
	            break;
	        }
	    }
	};

	public void showInput(){
		// In the flow shown here, this runs only after initPassGuardKeyBoard, through the delayed
		// message sent from onSuccess.
		payPswEt.StartPassGuardKeyBoard();
	}
	
    private void getRandom() {
        // onStart shows a loading dialog that onError, onFail and onSuccess each dismiss. onFail
        // also toasts the server message. On either failure the keyboard is not opened, and random
        // and randJnlNo keep their earlier values, which are null before any success.
        IcityClient.getInstance().getPayPswRandom(context.getUserId_2(),
                new MapResponseCallBack() {

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        context.dismissLoadingDialog();
                    }
                    
                    @Override
                    public void onStart() {
                        context.startLoadingDialog(context, "正在初始化密码控件,请稍候...", false);
                    }
                    
                    @Override
                    public void onFail(String msg) {
                    	context.dismissLoadingDialog();
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }

                    @SuppressWarnings("unchecked")
					@Override
                    public void onSuccess(Map resMap) {
                    	context.dismissLoadingDialog();
                        // Both values come from the response's "data" map; each show overwrites
                        // them, and pswEditFinish later sends whichever pair was stored last.
                        Map<String, Object> map = (Map<String, Object>) resMap
                                .get("data");
                        random = StringHelper.convertToString(map
                                .get("random"));
                        randJnlNo = StringHelper.convertToString(map
                                .get("randJnlNo"));
                        // The random becomes the field's cipher key before the keyboard is built.
                        payPswEt.setCipherKey(random);
                        payPswEt.initPassGuardKeyBoard();
                        // Message 0 opens the keyboard 500 ms later.
                        mHandler.sendEmptyMessageDelayed(0, 500);
               }
            });
    }
	
	/**
	 * cancle answers the close button, forgetPsw the forgot-password text, and pswEditFinish the
	 * sixth digit, with the encrypted output and that show's randJnlNo and random.
	 */
	public interface ClickListenerInterface {
		
		public void cancle();
		
		public void forgetPsw();
		
		public void pswEditFinish(String output1, String randJnlNo, String random);

	}
	
}
