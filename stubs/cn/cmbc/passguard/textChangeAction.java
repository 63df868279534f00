// Plain stand-in for the bank password field's textChangeAction: told of each change with the lengths before and after.
package cn.cmbc.passguard;

import com.lorvatix.mobile.sipedit.SipEditText;

public interface textChangeAction {

	void doActionFunction(SipEditText.TextChangeType textChangeType, int lengthBefore, int lengthAfter);
}
