package com.bribetor.icity.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.cmbc.passguard.PassGuardEdit;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.widget.EditPayPswDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayPswDialogTest {

	/**
	 * The checkout's pay-password dialog: its secure number pad opens by itself once the server's
	 * random is in, and the sixth digit hands over the encrypted password with that random.
	 */
	@Test
	public void theSixthDigitHandsOverTheEncryptedPassword() {
		Wallet.signIn("u1001");
		BaseActivity host = AppRun.launch(BaseActivity.class, new Intent());
		final String[] finished = new String[3];
		EditPayPswDialog dialog = new EditPayPswDialog(host);
		dialog.setListener(new EditPayPswDialog.ClickListenerInterface() {
			@Override
			public void cancle() {
			}

			@Override
			public void forgetPsw() {
			}

			@Override
			public void pswEditFinish(String output1, String randJnlNo, String random) {
				finished[0] = output1;
				finished[1] = randJnlNo;
				finished[2] = random;
			}
		});
		dialog.show();
		AppRun.run(800);
		PassGuardEdit field = (PassGuardEdit) dialog.findViewById(R.id.pay_psw);
		assertTrue(field.getSipKeyboard().isShowing());

		Wallet.type(field, "12345");
		assertNull(finished[0]);
		assertEquals("●●●●●", field.getText().toString());
		Wallet.type(field, "6");
		assertTrue(finished[0].matches("[0-9A-F]{256}"));
		assertEquals("RJ0001", finished[1]);
		assertEquals("4F3A9C21", finished[2]);
		// a seventh digit is not taken
		Wallet.type(field, "7");
		assertEquals(6, field.getOutput3());
	}
}
