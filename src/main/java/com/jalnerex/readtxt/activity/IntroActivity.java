/*
 * Shows the details of one book handed in under the "resourse" intent extra, and lets the user
 * read, buy or download it. onCreate lays out and sizes the views and reads the book, then
 * onResume calls setData on every return. Each return therefore rechecks the library database and
 * DownLoadManger to decide whether the download button shows. Buying takes gold from the shared
 * UserData, stores the paid flag in the database and adds the book to the library. Reading adds
 * the book to the library or updates its read time, then opens ReadFragment and closes this
 * screen.
 */
package com.jalnerex.readtxt.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.ReadFragment;
import com.jalnerex.readtxt.download.DownLoadManger;
import com.jalnerex.readtxt.helper.DBHelper;
import com.jalnerex.readtxt.helper.LibraryBook;
import com.jalnerex.readtxt.helper.ResourseBook;
import com.jalnerex.readtxt.initconst.Const;
import com.jalnerex.readtxt.initconst.NetConst;
import com.jalnerex.readtxt.listener.EventListen;
import com.jalnerex.readtxt.manager.RechargeManager;
import com.jalnerex.readtxt.mydialog.CustomProgressDialog;
import com.jalnerex.readtxt.user.UserData;
import com.jalnerex.readtxt.util.GlideUtil;
import com.jalnerex.readtxt.util.ImageUitl;
import com.jalnerex.readtxt.util.NetWorkTools;
import com.jalnerex.readtxt.util.Tools;

/**
 * 作品介绍界面
 */
public class IntroActivity extends BaseActivity implements View.OnClickListener {
	private Intent it;
	private ImageView imageView;
	private TextView bookname;
	private TextView author;
	private TextView booktype;
	private TextView introduction;
	private ImageButton tryreadBtn;
	private ImageButton buyBtn;
	private ImageButton readBtn;
	private ImageButton downBtn;
	private ResourseBook resourseBook;
	private CustomProgressDialog mpDialog;
	private LinearLayout linearLayout;
	private ViewGroup viewGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduction);
		initViews();
		setSize();
		// Must be set here, before onResume, because setData reads resourseBook on every resume.
		resourseBook = (ResourseBook) getIntent().getSerializableExtra("resourse");

	}

	private void setSize() {
		setTextSize(R.id.info_text1, 19);
		setTextSize(R.id.info_text2, 19);
		setTextSize(R.id.info_text3, 19);
		setTextSize(R.id.info_text11, 22);
		bookname.setTextSize(TypedValue.COMPLEX_UNIT_PX, ImageUitl.getFontSize(22));
		author.setTextSize(TypedValue.COMPLEX_UNIT_PX, ImageUitl.getFontSize(18));
		booktype.setTextSize(TypedValue.COMPLEX_UNIT_PX, ImageUitl.getFontSize(18));
		introduction.setTextSize(TypedValue.COMPLEX_UNIT_PX, ImageUitl.getFontSize(17));
	}

	private void setTextSize(int ID, int size) {
		TextView textView = (TextView) findViewById(ID);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ImageUitl.getFontSize(size));
	}

	private void setData() {
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		GlideUtil.load(this, NetConst.serverIp + NetConst.coverURL + resourseBook.getImg(),R.drawable.default_work_cover, imageView);
		bookname.setText(resourseBook.getName());
		author.setText(resourseBook.getAuthor());
		// booktype is 1-based, so booktype 1 maps to BOOKTYPES[0]; a value of 0, or one past the
		// array length, throws.
		booktype.setText(Const.BOOKTYPES[resourseBook.getBooktype() - 1]);
		introduction.setText(resourseBook.getIntroduction());
		tryreadBtn.setVisibility(View.GONE);
		buyBtn.setVisibility(View.GONE);
		readBtn.setVisibility(View.VISIBLE);
		DBHelper helper = new DBHelper(this);
		LibraryBook book = helper.findLibraryBook(resourseBook.getId());
		helper.closeConnection();

		// The download button hides only when the book is already in the library and is either a
		// local book or known to DownLoadManger. A book not on the shelf always shows it.
		if (book != null && (book.getType() == LibraryBook.TYPE_LOCAL || DownLoadManger.getInstance().isDown(book.getId()))) {
			downBtn.setVisibility(View.GONE);
		} else {
			downBtn.setVisibility(View.VISIBLE);
		}
	}

	private void initViews() {
		linearLayout = (LinearLayout) findViewById(R.id.intro_ll3);
		ViewGroup.LayoutParams para = linearLayout.getLayoutParams();
		// Integer division: a 1920 px screen gives 1920 / 11 = 174, minus 10, which is 164 px.
		para.height = Const.ScreenHight / 11 - 10;
		linearLayout.setLayoutParams(para);

		imageView = (ImageView) findViewById(R.id.intro_bookcover);
		ViewGroup.LayoutParams paras = imageView.getLayoutParams();
		// The cover keeps a 94:135 width-to-height ratio. On a 1920 px screen h is 480, so the
		// width is 480 / 135 * 94 ≈ 334 px.
		float h = Const.ScreenHight / 4.0F;
		paras.height = (int) h;
		paras.width = (int) (h / 135 * 94);

		imageView.setLayoutParams(paras);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		bookname = (TextView) findViewById(R.id.intro_bookname);
		author = (TextView) findViewById(R.id.intro_author);
		booktype = (TextView) findViewById(R.id.intro_booktype);
		introduction = (TextView) findViewById(R.id.intro_tv);
		findViewById(R.id.intro_back).setOnClickListener(this);

		tryreadBtn = (ImageButton) findViewById(R.id.intro_try_read);
		tryreadBtn.setOnClickListener(this);
		buyBtn = (ImageButton) findViewById(R.id.intro_buy);
		buyBtn.setOnClickListener(this);
		readBtn = (ImageButton) findViewById(R.id.intro_read);
		readBtn.setOnClickListener(this);
		downBtn = (ImageButton) findViewById(R.id.intro_down);
		downBtn.setOnClickListener(this);
		viewGroup = (ViewGroup) findViewById(R.id.intro_native_container);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.intro_back:
			finish();
			break;
		case R.id.intro_try_read:
			readBook();
			Tools.reportEvent(IntroActivity.this, Const.SJXQ_1);
			break;
		case R.id.intro_buy:
			Tools.reportEvent(IntroActivity.this, Const.SJXQ_2);
			// With enough gold the purchase completes at once. Otherwise the recharge dialog
			// opens, and buySucces runs only when its doInOver callback fires.
			if (UserData.getInstance().goldNum >= resourseBook.getCost()) {
				buySucces();
			} else {
				RechargeManager.getInstance().showRechargeDialog(this,resourseBook,new EventListen() {
					@Override
					public void doInOver() {
						buySucces();
					}
				});
			}

			break;
		case R.id.intro_read:
			readBook();
			break;
		case R.id.intro_down:
			if (NetWorkTools.isNewWorkValid(this)) {
				downBtn.setVisibility(View.GONE);
				// on the shelf while it downloads: its ring pauses and resumes it, and a restart finds it
				DBHelper helper = new DBHelper(this);
				if (!helper.hasLoaclBook(resourseBook))
					helper.insertLibrary(resourseBook);
				helper.closeConnection();
				DownLoadManger.getInstance().downLoadBook(resourseBook);
			} else {
				Toast.makeText(this, "请打开网络", Toast.LENGTH_SHORT).show();
			}

			break;
		}

	}

	/**
	 * Records the purchase action, deducts the cost from the in-memory gold count and sets haspay
	 * to 2. It then writes that flag to the RESOURSEBOOK row matching the book id and adds the
	 * book to the library.
	 */
	private void buySucces() {
		RechargeManager.getInstance().setAction(RechargeManager.ACTION_BUY, resourseBook.getName() + "金币购买");
		UserData.getInstance().goldNum -= resourseBook.getCost();
		resourseBook.setHaspay(2);
		DBHelper helper = new DBHelper(IntroActivity.this);
		ContentValues contentValues = new ContentValues();
		contentValues.put("haspay", resourseBook.getHaspay());
		helper.update(Const.RESOURSEBOOK, contentValues, "id=?", new String[] { resourseBook.getId() + "" });

		tryreadBtn.setVisibility(View.GONE);
		buyBtn.setVisibility(View.GONE);
		readBtn.setVisibility(View.VISIBLE);
		downBtn.setVisibility(View.VISIBLE);
		helper.insertLibrary(resourseBook);
		helper.closeConnection();
		Toast.makeText(this, "购买成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResume() {
		// setData runs before super.onResume, so the views refresh each time the user comes back,
		// for example after a recharge.
		setData();
		super.onResume();
	}

	// 打开书
	private void readBook() {
		// Only TYPE_NET books are opened; any other type just shows and closes the dialog.
		showProgressDialog("正在加载电子书...");
		switch (resourseBook.getType()) {
		case LibraryBook.TYPE_NET:

			if (NetWorkTools.isNewWorkValid(this)) {
				DBHelper helper = new DBHelper(IntroActivity.this);
				// ResourseBook can be passed where a LibraryBook is expected. A book already on
				// the shelf is swapped for its stored library record, which gets its read time
				// updated.
				LibraryBook book = resourseBook;
				if (helper.hasLoaclBook(resourseBook)) {
					book = helper.findLibraryBook(resourseBook.getId());
					helper.upReadTime(book);
				} else {
					helper.insertLibrary(resourseBook);
				}
				helper.closeConnection();
				it = new Intent();
				it.setClass(IntroActivity.this, ReadFragment.class);
				it.putExtra("book", book);
				startActivity(it);
				// Closes this screen so Back from the reader skips the detail page.
				finish();
			} else {
				Toast.makeText(this, "请检查您的网络！！！", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
		// Reached on every path, including when there is no network, so the dialog never stays
		// open.
		closeProgressDialog();
	}

	public void showProgressDialog(String str) {
		mpDialog = CustomProgressDialog.createDialog(this);
		mpDialog.setMessage(str);
		mpDialog.show();
	}

	public void closeProgressDialog() {
		// Safe to call repeatedly; clearing the field makes a second call do nothing.
		if (mpDialog != null) {
			mpDialog.dismiss();
			mpDialog = null;
		}
	}
}
