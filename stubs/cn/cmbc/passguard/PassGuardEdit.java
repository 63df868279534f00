// Plain stand-in for the bank's secure password field PassGuardEdit (native crypto). It is an
// EditText with masked input and the system keyboard; the keys, the cipher key and the encrypt
// flag are taken and not used: getOutput1 gives the entered text as it is.
package cn.cmbc.passguard;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import com.lorvatix.mobile.sipedit.SipEditText;

public class PassGuardEdit extends SipEditText {

	private TextWatcher watcher;

	public PassGuardEdit(Context context) {
		super(context);
		init();
	}

	public PassGuardEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		setTransformationMethod(PasswordTransformationMethod.getInstance());
	}

	public void useNumberPad(boolean numberPad) {
		setInputType(numberPad ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
				: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		setTransformationMethod(PasswordTransformationMethod.getInstance());
	}

	public void setMaxLength(int maxLength) {
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}

	public void setEncrypt(boolean encrypt) {
	}

	public void setShowPassword(boolean showPassword) {
	}

	public void setWatchOutside(boolean watchOutside) {
	}

	public void setPublicKey(int keyIndex, String publicKey, String signature) {
	}

	public void setCipherKey(String cipherKey) {
	}

	public void initPassGuardKeyBoard() {
	}

	/** Focuses the field and opens the keyboard on it. */
	public void StartPassGuardKeyBoard() {
		requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** The entered password. */
	public String getOutput1() {
		return getText().toString();
	}

	/** The length of the entered password. */
	public int getOutput3() {
		return getText().length();
	}

	public boolean inputEqualsWith(PassGuardEdit other) {
		return getOutput1().equals(other.getOutput1());
	}

	public void clear() {
		setText("");
	}

	public void destory() {
		setInputChangeAction(null);
		clear();
	}

	public void setInputChangeAction(final textChangeAction action) {
		if (watcher != null) {
			removeTextChangedListener(watcher);
			watcher = null;
		}
		if (action == null) {
			return;
		}
		watcher = new TextWatcher() {
			private int before;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				before = s.length();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int after = s.length();
				if (after != before) {
					action.doActionFunction(after > before ? SipEditText.TextChangeType.INPUT
							: SipEditText.TextChangeType.DELETE, before, after);
				}
			}
		};
		addTextChangedListener(watcher);
	}
}
