/*
 * Walks the wallet's history screens, each reached through the date-range screen and its next_tv.
 * It checks the date range and paging sent for transfers and what both lists show. It also checks
 * that a range longer than three months is stopped by a toast before any list screen opens.
 */
package com.bribetor.icity.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.wallet.WalletDetailsActivity;
import com.bribetor.icity.ui.wallet.WalletDetailsTimeActivity;
import com.bribetor.icity.ui.wallet.WalletIndexActivity;
import com.bribetor.icity.ui.wallet.WalletProfitDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WalletHistoryTest {

	/** The last 30 days of transfers and of earnings, each from its own list. */
	@Test
	public void theLastMonthsTransfersAndEarningsAreListed() {
		Wallet.signIn("u1001");
		Activity home = AppRun.launch(WalletIndexActivity.class, new Intent());
		Wallet.tapText(home, "交易明细");
		Activity range = AppRun.follow(home);
		Wallet.tapId(range, R.id.next_tv);
		Activity trades = AppRun.follow(range);
		assertTrue(trades instanceof WalletDetailsActivity);
		// sentAll keeps request order, so get(0) is the first page and the last element is the
		// latest page fetched.
		List<Map<String, String>> pages = Wallet.sentAll("/icce5/icity_wallet_tradeInfo");
		Map<String, String> sent = pages.get(0);
		// endDate is today as yyyyMMdd. beginDate is 30 calendar days back, and Calendar.add rolls
		// across month and year ends.
		Calendar day = Calendar.getInstance();
		SimpleDateFormat ymd = new SimpleDateFormat("yyyyMMdd");
		assertEquals(ymd.format(day.getTime()), sent.get("endDate"));
		day.add(Calendar.DATE, -30);
		assertEquals(ymd.format(day.getTime()), sent.get("beginDate"));
		assertEquals("1", sent.get("beginNumber"));
		// the list's end asks for the next page, from the row after the two shown
		assertEquals("3", pages.get(pages.size() - 1).get("beginNumber"));
		assertTrue(AppRun.texts(trades).toString(), AppRun.texts(trades).containsAll(Arrays.asList(
				"500.00元", "2024-05-02", "工商银行转入", "120.00元", "2024-05-03", "转出至工商银行")));

		// The same home activity is used again, and follow(home) now yields the range screen
		// opened by this tap.
		Wallet.tapId(home, R.id.profit_rl);
		range = AppRun.follow(home);
		Wallet.tapId(range, R.id.next_tv);
		Activity earnings = AppRun.follow(range);
		assertTrue(earnings instanceof WalletProfitDetailsActivity);
		assertTrue(AppRun.texts(earnings).containsAll(Arrays.asList("+0.12元", "1280.50元")));
	}

	/** A range longer than three months is refused before anything is asked of the server. */
	@Test
	public void aRangeOverThreeMonthsIsRefused() {
		Wallet.signIn("u1001");
		Activity range = AppRun.launch(WalletDetailsTimeActivity.class, new Intent());
		Wallet.tapId(range, R.id.start_date_rl);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar start = Calendar.getInstance();
		// Four months back exceeds three months even when a short month clamps the day, for
		// example the 31st moving to the 30th.
		start.add(Calendar.MONTH, -4);
		picker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
		// The dialog's positive button is clicked directly, and run(100) lets the chosen start
		// date reach the screen before next_tv is tapped.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.run(100);
		Wallet.tapId(range, R.id.next_tv);
		assertEquals("日期间隔不能大于三个月", ShadowToast.getTextOfLatestToast());
		// A null follow means next_tv started no screen after the refusal.
		assertNull(AppRun.follow(range));
	}
}
