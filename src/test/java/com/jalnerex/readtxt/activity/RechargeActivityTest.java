/*
 * Checks that an unpaid payment changes nothing, reached two ways: the recharge screen on the user
 * tab, and the BuyGoldDialog that IntroActivity opens for a priced book when gold is short. Each
 * path picks an amount from a grid, starts a payment and waits for the 支付未完成 toast that follows
 * the server's answer. It then checks the gold count, its label and, for the book, that nothing
 * was shelved.
 */
package com.jalnerex.readtxt.activity;

import static com.jalnerex.readtxt.activity.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.jalnerex.readtxt.MyApplication;
import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.helper.DBHelper;
import com.jalnerex.readtxt.helper.ResourseBook;
import com.jalnerex.readtxt.initconst.Const;
import com.jalnerex.readtxt.mydialog.BuyGoldDialog;
import com.jalnerex.readtxt.user.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Buying gold: the pay gateway answers unpaid, so the gold stays as it is and the user is told. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class RechargeActivityTest {

	@Test
	public void unpaidRechargeKeepsTheGold() throws Exception {
		MainActivity main = UserJobs.start(0, null);
		UserJobs.userTab(main).getView().findViewById(R.id.gorecharge).performClick();
		RechargeActivity recharge = UserJobs.next(main, RechargeActivity.class);
		((GridView) recharge.findViewById(R.id.user_grid)).performItemClick(null, 2, 2);
		assertEquals("支付金额：" + Const.money[2] + "元", ((TextView) recharge.findViewById(R.id.user_payinfo)).getText());

		recharge.findViewById(R.id.ali_fl).performClick();
		recharge.findViewById(R.id.wechat_fl).performClick();
		// Each of the two payment buttons ends in its own toast, so two toasts mean both answers
		// are in.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertEquals(0, UserData.getInstance().goldNum);
		assertEquals("我的金币:0", ((TextView) recharge.findViewById(R.id.user_moneytext)).getText());
	}

	@Test
	public void bookWithTooLittleGoldOpensTheRechargeDialog() throws Exception {
		MainActivity main = UserJobs.start(0, null);
		ResourseBook book = new DBHelper(main).queryResourseBook(2);
		// The book must cost something, or buying it would need no gold.
		assertTrue(book.getCost() > 0);
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class,
				new Intent(main, IntroActivity.class).putExtra("resourse", book)).setup().get();
		intro.findViewById(R.id.intro_buy).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof BuyGoldDialog && dialog.isShowing());

		((GridView) dialog.findViewById(R.id.recharge_gv)).performItemClick(null, 0, 0);
		dialog.findViewById(R.id.dialog_wechat_fl).performClick();
		waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dialog.isShowing());
		assertEquals(0, UserData.getInstance().goldNum);
		assertNull(new DBHelper(main).findLibraryBook(book.getId()));
	}
}
