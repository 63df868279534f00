// Plain stand-in for the bank's secure password field PassGuardEdit. It sits on the secure keyboard's
// field (SipEditText, which drives the keyboard in the tree): the public key and the server random
// (cipher key) go into the keyboard's engine when the keyboard is built, getOutput1 is the engine's
// encrypted value (empty while nothing is typed), getOutput3 the number of characters typed.
package cn.cmbc.passguard;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.lorvatix.mobile.keyboard.SipKeyboard;
import com.lorvatix.mobile.keyboard.TextChangeListener;
import com.lorvatix.mobile.sipcryptor.CodeException;
import com.lorvatix.mobile.sipedit.SipEditText;

public class PassGuardEdit extends SipEditText {

	private static final String TAG = "PassGuardEdit";

	private boolean numberPad;
	private int keyIndex;
	private String publicKey;
	private String signature;
	private String cipherKey;

	public PassGuardEdit(Context context) {
		super(context);
	}

	public PassGuardEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void useNumberPad(boolean numberPad) {
		this.numberPad = numberPad;
	}

	public void setMaxLength(int maxLength) {
		setMaxInputLength(maxLength);
	}

	/** The value is always given encrypted. */
	public void setEncrypt(boolean encrypt) {
	}

	public void setShowPassword(boolean showPassword) {
	}

	public void setWatchOutside(boolean watchOutside) {
		setDismissOnOutsideTouch(watchOutside);
	}

	public void setPublicKey(int keyIndex, String publicKey, String signature) {
		this.keyIndex = keyIndex;
		this.publicKey = publicKey;
		this.signature = signature;
	}

	public void setCipherKey(String cipherKey) {
		this.cipherKey = cipherKey;
	}

	/** Builds the keyboard with the key and the cipher key set so far; earlier input is dropped. */
	public void initPassGuardKeyBoard() {
		try {
			SipKeyboard board = createKeyboard(numberPad ? 1 : 0);
			if (board != null) {
				board.setPublicKeyAndSignature(keyIndex, publicKey, signature);
				board.setServerRandom(cipherKey);
			}
		} catch (CodeException e) {
			Log.e(TAG, "initPassGuardKeyBoard: " + e);
		}
	}

	/** Focuses the field and opens its keyboard (once it is built). */
	public void StartPassGuardKeyBoard() {
		requestFocus();
		showKeyboard();
	}

	/** The encrypted password; empty while nothing is typed. */
	public String getOutput1() {
		if (getInputLength() == 0) {
			return "";
		}
		try {
			return keyboard.getEncryptData();
		} catch (CodeException e) {
			Log.e(TAG, "getOutput1: " + e);
			return "";
		}
	}

	/** The length of the entered password. */
	public int getOutput3() {
		return getInputLength();
	}

	public boolean inputEqualsWith(PassGuardEdit other) {
		if (keyboard == null || other.keyboard == null) {
			return getInputLength() == other.getInputLength();
		}
		try {
			return keyboard.isInputMatch(other.keyboard);
		} catch (CodeException e) {
			Log.e(TAG, "inputEqualsWith: " + e);
			return false;
		}
	}

	public void clear() {
		clearInput();
	}

	public void destory() {
		setInputChangeAction(null);
		releaseKeyboard();
	}

	public void setInputChangeAction(final textChangeAction action) {
		setTextChangeListener(action == null ? null : new TextChangeListener() {
			@Override
			public void onTextChange(SipEditText.TextChangeType changeType, int oldLength, int newLength) {
				action.doActionFunction(changeType, oldLength, newLength);
			}
		});
	}
}
