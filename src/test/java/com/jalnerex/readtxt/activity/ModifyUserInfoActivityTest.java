/*
 * Walks one profile edit through ModifyUserInfoActivity, from the user tab to the server. For the
 * avatar, the test answers the camera and crop requests by hand through the activity's shadow and
 * writes the cropped file where the crop intent points. Nickname and signature go through the
 * shared editor dialog via edit, sex through a popup, and birthday through a date picker fragment.
 * After submit the test reads the stored profile back with a raw login request, so it checks what
 * the server kept as well as what the tab shows.
 */
package com.jalnerex.readtxt.activity;

import static com.jalnerex.readtxt.activity.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnerex.readtxt.MyApplication;
import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.initconst.NetConst;
import com.jalnerex.readtxt.tabfragment.UserInfoTabFragment;
import com.ycuwq.datepicker.date.DatePickerDialogFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Editing the profile from the user tab: avatar from the camera, nickname, signature, sex, birthday, submit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ModifyUserInfoActivityTest {

	@Test
	public void editedProfileIsStoredAndShown() throws Exception {
		MainActivity main = UserJobs.start(1002, "13900139000");
		UserInfoTabFragment tab = UserJobs.userTab(main);
		tab.getView().findViewById(R.id.userinfo_username).performClick();
		ModifyUserInfoActivity modify = UserJobs.next(main, ModifyUserInfoActivity.class);

		modify.findViewById(R.id.headItem).performClick();
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) ((ViewGroup) sheet.getContentView()).getChildAt(0)).performItemClick(null, 0, 0);
		ShadowActivity screen = shadowOf(modify);
		ShadowActivity.IntentForResult camera = screen.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// A null result intent is enough here, since the activity goes on to start the crop
		// request fetched next.
		screen.receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
		// the crop app writes where the FileProvider URI leads: the named file in the external cache
		Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream photo = new FileOutputStream(new File(modify.getExternalCacheDir(), cropped.getLastPathSegment()));
		// The first four bytes of the PNG signature give the upload a file that is not empty.
		photo.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		photo.close();
		screen.receiveResult(crop.intent, Activity.RESULT_OK, null);
		// The upload answers on another thread; the success toast marks it done.
		waitFor(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));

		modify.findViewById(R.id.nickNameItem).performClick();
		edit(ShadowDialog.getLatestDialog(), "小书虫");
		modify.findViewById(R.id.signatureItem).performClick();
		edit(ShadowDialog.getLatestDialog(), "爱读书");
		modify.findViewById(R.id.sexItem).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.girl)
				.performClick();
		modify.findViewById(R.id.birthdayItem).performClick();
		// Showing the picker is a fragment transaction, so the looper must run before the fragment
		// is in the list.
		ShadowLooper.idleMainLooper();
		List<Fragment> shown = modify.getSupportFragmentManager().getFragments();
		// The picker was added last, so it is the final fragment.
		DatePickerDialogFragment picker = (DatePickerDialogFragment) shown.get(shown.size() - 1);
		// Months here count from 1: month 3 is shown as 03 below.
		picker.setSelectedDate(1990, 3, 7);
		((ViewGroup) ((ViewGroup) picker.getView()).getChildAt(1)).getChildAt(1).performClick();
		assertEquals("女", ((TextView) modify.findViewById(R.id.sex)).getText());
		assertEquals("1990-03-07", ((TextView) modify.findViewById(R.id.birthday)).getText());

		modify.findViewById(R.id.submit).performClick();
		waitFor(modify::isFinishing);
		assertEquals("小书虫", ((TextView) tab.getView().findViewById(R.id.userinfo_username)).getText());

		// Rebuilds the sign-in parameter for this user; NO_WRAP keeps line breaks out of the
		// Base64 form value.
		String refresh = Base64.encodeToString("{\"signtype\":1,\"uid\":\"13900139000\"}".getBytes(), Base64.NO_WRAP);
		Response answer = MyApplication.getOkHttpClient().newCall(new Request.Builder().url(NetConst.serverIp + NetConst.loginURL)
				.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "param=" + refresh)).build()).execute();
		JSONObject stored = new JSONObject(answer.body().string()).getJSONObject("user");
		assertEquals("小书虫", stored.getString("name"));
		assertEquals("爱读书", stored.getString("introduce"));
		assertEquals("女", stored.getString("sex"));
		assertEquals("1990-03-07", stored.getString("birthday"));
		// An icon URL under the server's icon folder shows that the uploaded avatar was recorded.
		assertTrue(stored.getString("iconurl").startsWith(NetConst.serverIp + "/readtxt/icon/"));
	}

	/** Types the text into the editor dialog and completes it. */
	private static void edit(Dialog editor, String text) {
		((EditText) editor.findViewById(R.id.editText)).setText(text);
		editor.findViewById(R.id.complete).performClick();
	}
}
