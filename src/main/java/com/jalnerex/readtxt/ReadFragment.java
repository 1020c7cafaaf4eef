/*
 * Shows a text book one page at a time and lets the reader turn pages, change display settings,
 * bookmark, auto-read and listen. Two screen-sized bitmaps, each wrapped in a static Canvas, are
 * drawn by BookPageFactory and handed to PageWidget, which animates the turn between them. The
 * field begin holds the reading position in the factory's buffer. Most redraw paths set the
 * factory's buffer begin and end to it, lay the page out again with currentPage, and redraw both
 * canvases. A PopRelativeLayer hosts fragment panels in up, middle and down slots, and their
 * clicks and seek bars come back through onClick and onProgressChanged. onResume builds the page
 * layout and factory and starts the ad timers; onPause and onStop save progress and stop timers,
 * auto-read and speech; onDestroy closes the book.
 */
package com.jalnerex.readtxt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RecoverySystem;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerex.readtxt.download.DownLoadManger;
import com.jalnerex.readtxt.download.DownOverListener;
import com.jalnerex.readtxt.download.ReadUrl;
import com.jalnerex.readtxt.fragment.AnimAction;
import com.jalnerex.readtxt.fragment.AutoReadFragment;
import com.jalnerex.readtxt.fragment.FirstFragment;
import com.jalnerex.readtxt.fragment.LightFragment;
import com.jalnerex.readtxt.fragment.ReadProgressFragment;
import com.jalnerex.readtxt.fragment.SetFragment;
import com.jalnerex.readtxt.fragment.TopFragment;
import com.jalnerex.readtxt.helper.DBHelper;
import com.jalnerex.readtxt.helper.LibraryBook;
import com.jalnerex.readtxt.helper.MarkBean;
import com.jalnerex.readtxt.helper.ResourseBook;
import com.jalnerex.readtxt.initconst.Const;
import com.jalnerex.readtxt.manager.GuidManager;
import com.jalnerex.readtxt.manager.RechargeManager;
import com.jalnerex.readtxt.mydialog.CustomProgressDialog;
import com.jalnerex.readtxt.mydialog.MarkDialog;
import com.jalnerex.readtxt.myview.MyToast;
import com.jalnerex.readtxt.myview.PopRelativeLayer;
import com.jalnerex.readtxt.user.UserData;
import com.jalnerex.readtxt.util.ChannelTools;
import com.jalnerex.readtxt.util.NetWorkTools;
import com.jalnerex.readtxt.util.SpeekUtil;
import com.jalnerex.readtxt.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ReadFragment extends FragmentActivity implements  
View.OnClickListener, RecoverySystem.ProgressListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener  {
	
	// 阅读相关定义
	public final static int MSG_FLASH = 0;
	public final static int MSG_FLASHTO = 1;
	public final static int MSG_NEXT = 2;
	public final static int MSG_WARN_LAST = 3;
	public final static int SHOW_GUID = 4;
	public final static int MSG_SHOW_BANNER = 5;
	public final static int MSG_SHOW_INADINTERVAL = 6;
	
	/**
	 * Static canvases over mCurPageBitmap and mNextPageBitmap; initReadLayout replaces them
	 * whenever the layout is rebuilt.
	 */
	public static Canvas mCurPageCanvas, mNextPageCanvas; 
	public PageWidget mPageWidget;
	private Bitmap mCurPageBitmap, mNextPageBitmap; 
	
	private MyToast toast;
	
	private final static String TAG = "Read";
	
	private BookPageFactory pagefactory;
	
	//数据相关
	private static String word = "";
	/**
	 * Reading position in the factory's buffer, loaded from the book in onCreate and written back
	 * to the book by saveNewProgress and onConfigurationChanged.
	 */
	public int begin = 0;
	private String bookPath;
	private LibraryBook book;
	private WindowManager.LayoutParams lp;
	private Toast mToast;

	public static FragmentManager fragmentManager;
	
	private CustomProgressDialog mpDialog;//等待弹出框
	
	private PopRelativeLayer popLayer;//down pop up pop
	
	private MarkDialog mDialog = null;//书签页面
	
	//处理消息队列类
	private Handler mHandler = new Handler() {
        @Override
        //消息处理
        public void handleMessage(Message msg) 
        {
            switch (msg.what) 
            {
                case MSG_FLASH:
                    {
                        postInvalidateUINoStopAnim();
                    }
                    break;
                    
                case MSG_FLASHTO: //接收到此消息 跳转页面
                	{
			 			// arg1 carries the target position; setting the factory's begin and end to
			 			// it makes postInvalidateUI lay out a fresh page starting there.
			 			begin = msg.arg1;
			 			pagefactory.setM_mbBufBegin(begin);
						pagefactory.setM_mbBufEnd(begin);
						
						postInvalidateUI();
                	}
                	break;
                	
                case MSG_NEXT://跳入下一页
                	{
                		// Turns the page with animation and then restarts speech on the new page's
                		// text.
                		animPageNext();
                		setSpeech();
                	}
                	break;
                	
                case MSG_WARN_LAST://消息最后一页
                	{
                		showLastWarn();
                	}
                	break;
                	
                case MSG_SHOW_BANNER: //定时弹出广告
                	{
                		showAD();
                	}
                	break;
                	
                case MSG_SHOW_INADINTERVAL:
                	{//定时弹出插页广告
                		ChannelTools.showInterstitial(ReadFragment.this, "3");
                	}
                	break;
            }
        }
	};

    // 语音朗读声明
	SpeekUtil mSpeech;
	/**
	 * Receiver and filter for battery broadcasts, registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private IntentFilter batteryLevelFilter;
	private BroadcastReceiver batteryLevelRcvr;
	
	//定义用户翻页按钮可点击的区间，如果落于此区间则弹出相应的操作对话框
	private int rangeRight;//右面坐标
	private int rangetLeft;//左面坐标
	private int rangeUp;//上面坐标
	private int rangeDown;//下面坐标
	
	/**
	 * Drawing size in pixels, with the status bar height already subtracted when the status bar is
	 * shown.
	 */
	int screenHeight,screenWidth;
	//阅读的总高度
	int readHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		  
		// The window feature has to be requested before setContentView, so the order of these
		// first calls matters.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setScreen();
		
		setContentView(R.layout.read); //阅读部分
		lp = getWindow().getAttributes();
		
		monitorBatteryState();
		
		setSystemTitle();
		
		// The launching Intent must carry the book under "book"; without it the next line throws a
		// NullPointerException.
		book = (LibraryBook)getIntent().getSerializableExtra("book");
		bookPath = book.getPath();//获取路径信息
		begin = (int)book.getRead();
		
		// Only the popup views are set up here; pagefactory is created later in initReadLayout
		// from onResume, so factory calls must not run before then.
		initFragment();//设置底部弹出框
		setLight(UserData.getInstance().light);//开始默认亮度值
		
		//土丝显示内容
		toast = new MyToast(this);
	}
		
		private void showAD()
		{
		}
		
		/**
		 * Ad timers, created anew on each onResume and cancelled in onPause.
		 */
		private Timer timer1,timer2;
		//自动更新banner广告定时器
		private void updateAD()
		{
			// Both tasks first fire after 3 seconds and then repeat every Const interval in
			// seconds; they only post messages, so the ad code runs on the UI thread.
			timer1 = new Timer();
			timer1.schedule(new TimerTask(){

				@Override
				public void run() {
					mHandler.sendEmptyMessage(MSG_SHOW_BANNER);
				}
				
			}, 3000L, Const.updateBannerADInterval * 1000);
			
			timer2 = new Timer();
			timer2.schedule(new TimerTask(){

				@Override
				public void run() {
					mHandler.sendEmptyMessage(MSG_SHOW_INADINTERVAL);
				}
				
			}, 3000L, Const.updateInADInterval * 1000);
		}

        /**
         * @Description 设置横竖屏
         */
		public void setScreen() 
		{
			// Only requests the orientation; read_turn flips isPortrait first and then calls this.
			if (UserData.getInstance().isPortrait) 
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} 
			else 
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		
		/**
		 * 横竖屏变化
         */
		@Override
		public void onConfigurationChanged(Configuration newConfig)
		{
				//横竖屏变化后重新布局
				super.onConfigurationChanged(newConfig);
				
				// Keeps the book object's position current before the bitmaps, widget and factory
				// are rebuilt for the new screen size.
				book.setRead(begin);//保存当前的阅读进度
				
				initReadLayout();
		}
	
	
		 
	 	@Override
		protected void onResume() {
			// Runs on every resume, so each return to the screen rebuilds the bitmaps, widget and
			// factory and reopens the book.
			initReadLayout();        
			super.onResume();
	         
	 		MobclickAgent.onResume(this);
	 		
	 		updateAD();//开启广告timer线程弹出广告
		}
		
	 	
	 	
	 	@Override
	 	protected void onDestroy() 
	 	{
	 		//退出阅读的时候的打点
	 		RechargeManager.getInstance().setAction(RechargeManager.ACTION_EXIT_READ, book.getName() + " 退出阅读," + begin);
	 		
	 		mPageWidget = null;
	 		// The book is closed before the factory reference is dropped.
	 		pagefactory.closeBook();
	 		pagefactory = null;
	 		
	 		unregisterReceiver(batteryLevelRcvr);
	 		
	 		super.onDestroy();
	 	}
	 	
	 	/**
         * @Description 获取手机状态栏高度
         */
	 	public static int getStatusBarHeight(Context context)
	 	{  
            // Reads the status bar height resource id through reflection on the platform's
            // internal R$dimen class; any failure is caught and the method returns 0.
            int statusBarHeight = 0;
            try 
            {  
                Class<?> c = Class.forName("com.android.internal.R$dimen");  
                Object obj = c.newInstance();  
                Field field = c.getField("status_bar_height");  
                // The static field holds a resource id, which is turned into a pixel size on the
                // next line.
                int x = Integer.parseInt(field.get(obj).toString());   
                statusBarHeight = context.getResources().getDimensionPixelSize(x);  
            } 
            catch (Exception e) 
            {  
                e.printStackTrace();  
            }   
            return statusBarHeight;  
        }

	 	
	 	/**
         * @Description 初始化阅读相关布局
         */
		private void initReadLayout()
		{
			// Only subtracts the status bar when it stays visible; in full screen the whole
			// display height is used.
			int stBarHeight = 0;
			//固定状态栏消息
	 		if(UserData.getInstance().showSystem)
			{
	 			stBarHeight = getStatusBarHeight(this);
			}
	 		else
	 		{
	 			stBarHeight =0;
	 		}
	 		
	 		RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.readlayout);
	 		DisplayMetrics dm = new DisplayMetrics();
	 		
	 		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	 		windowManager.getDefaultDisplay().getMetrics(dm);
	 		//横屏
	 		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
	 		{
	 			screenWidth = dm.widthPixels;
	 			screenHeight = dm.heightPixels - stBarHeight;
	 			initDate(true);
	 		} 
	 		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
	 		{
	 			screenWidth = dm.widthPixels;
	 			screenHeight = dm.heightPixels - stBarHeight;
	 			initDate(false);
	 		}
	 				 		
	 		//可以阅读的高度
	 		readHeight = screenHeight;
	 		
	 		// ARGB_8888 takes 4 bytes per pixel, so on a 1080 by 1920 screen each bitmap is
	 		// 1080*1920*4 = 8,294,400 bytes, and two are created on every rebuild.
	 		mCurPageBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
	 		mNextPageBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
	 		mCurPageCanvas = new Canvas(mCurPageBitmap);
	 		mNextPageCanvas = new Canvas(mNextPageBitmap);
	 		mPageWidget = new PageWidget(this, screenWidth, readHeight);
	 		
	 		// Drops the previous PageWidget so only the one sized for the current screen receives
	 		// touches.
	 		rlayout.removeAllViews();
	 		rlayout.addView(mPageWidget);
	 		mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
	 		mPageWidget.setOnTouchListener(this);
	 		
	 		// When a turn animation finishes, the current canvas is redrawn from the factory's new
	 		// page and speech, if running, moves to that page.
	 		mPageWidget.setAnimOver(new PageAnimOver() {
				@Override
				public void animEnd() {
					pagefactory.onDraw(mCurPageCanvas);
					
					if(mSpeech != null && mSpeech.getState())
					{
						setSpeech();
					}
				}
			});
	        
	 		// the factory of the last layout closes its book; the new one opens it again
	 		if (pagefactory != null) {
	 			pagefactory.closeBook();
	 		}
	 		// A fresh factory has default settings, so progress, battery, title, font, colors and
	 		// night mode are applied to it below before the book is opened.
	 		pagefactory = new BookPageFactory(screenWidth, readHeight);
	 		
	 		showProgress();
	 		showEle();//显示电池
	 		showTitle();
	 		
	 		setFontSize(UserData.getInstance().fontSize, UserData.getInstance().lineSize);//设置初始化字体
	 		pagefactory.setM_fontSize(UserData.getInstance().fontSize, UserData.getInstance().lineSize);
	 		
	 		setNight();//设置夜间模式
			
			// Local books open from file. Net books open from their cached file when it is larger
			// than 10000 as ReadUrl.getFileSize reports it, otherwise they are downloaded first.
			// With no network the cached file is opened anyway, and any other type opens nothing.
			switch (book.getType()) 
			{
				case LibraryBook.TYPE_LOCAL: //本地sd卡缓存的书
					openBook();
					break;
					
				case LibraryBook.TYPE_NET: //网络链接书
					if (NetWorkTools.isNewWorkValid(this)) 
					{
						// Cache location is Const.BOOKPATH, then the book id, then Const.TXT.
						File file = new File(Const.BOOKPATH + book.getId() + Const.TXT);
						try 
						{
							if (ReadUrl.getFileSize(file) > 10000L)
								openBook();
							else
								openNetBook();
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
					else 
					{
						openBook();
						Toast.makeText(this, "请打开网络", Toast.LENGTH_SHORT).show();
					}
					break;
										
				default:
					break;
			}
		}

        
		/**
         * @Description 打开本地书籍
         */
		private void openBook() 
		{
			
			// An IOException from opening is only printed and both canvases are still drawn from
			// whatever state the factory has.
			if (pagefactory != null) 
			{
				
				try 
				{
					pagefactory.openLocalbook(book, this, mHandler);
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
				pagefactory.onDraw(mNextPageCanvas);
				pagefactory.onDraw(mCurPageCanvas);
				mPageWidget.postInvalidate();
			}
		}
		
		
		/**
         * @Description 设置等待显示框
         */
		public void showProgressDialog(String str) 
		{
			// Each call creates a new dialog and keeps only the latest in mpDialog, which is the
			// one openNetBook's listener dismisses.
			mpDialog = CustomProgressDialog.createDialog(this);
			mpDialog.setMessage(str);
			mpDialog.show();
		}
		
		/**
         * @Description 下载打开网络书籍
         */
		public void openNetBook()
		{
			showProgressDialog("加载中...");
			
			// When the download listener fires, the wait dialog is dismissed and the downloaded
			// file is opened through openBook.
			ReadUrl readUrl = new ReadUrl(book, new DownOverListener() 
			{
				@Override
				public void downOver() 
				{
					mpDialog.dismiss();
					openBook();
				}
			}, true);
			readUrl.execute("0", book.getPath());
		}

		/**
         * @Description 显示进度
         */
		private void showProgress() 
		{
			// Copies the user's setting into the factory; like showTitle and showEle, it needs
			// pagefactory to exist.
			pagefactory.setShowProgress(UserData.getInstance().showProgress);
		}
		
		/**
         * @Description 显示标题信息
         */
		private void showTitle() 
		{
			pagefactory.setShowTitle(UserData.getInstance().showTopMsg, book.getName());
		}
		
		/**
         * @Description 显示电池
         */
		private void showEle() 
		{
			pagefactory.setElectric(UserData.getInstance().showPower);
		}
		
		/**
         * @Description 设置听书
         */
		private void setSpeech() 
		{
			// SpeekUtil is fetched and initialised once with mHandler; every call then restarts
			// speech with the text of the factory's current page.
			if (mSpeech == null) 
			{
				mSpeech = SpeekUtil.getInstance();
				mSpeech.init(this, mHandler);
			}
			mSpeech.start(pagefactory.getText());
		}
		
		/**
         * @Description 初始化Fragment
         */
		private void initFragment() 
		{
			// Inflates the three panel layouts that hold the up_frame, middle_frame and down_frame
			// containers that setUpPop, setMiddlePop and setDownPop replace.
			popLayer = (PopRelativeLayer) findViewById(R.id.read_poplayer);
			popLayer.setUpView(getLayoutInflater().inflate(R.layout.up_fragment, null));
			popLayer.setDownView(getLayoutInflater().inflate(R.layout.down_fragment, null));
			popLayer.setMiddleView(getLayoutInflater().inflate(R.layout.middle_fragment, null));
			
			// Stored in a static field, so it points at the manager of the most recently created
			// instance.
			fragmentManager = getSupportFragmentManager();
			
		}
		
		private void initDate(boolean isLand) 
		{
			//按空断定用户点击的区域，如果现在横屏或者竖屏变化，重新定义屏幕的范围坐标
			rangeUp = screenHeight/2 - screenHeight/4;
			rangeDown = screenHeight/2 + screenHeight/4;
			rangetLeft = screenWidth/2 - screenWidth/4;
			rangeRight = screenWidth/2 + screenWidth/4;
		}
		
		/**
         * @Description 设置fragment
         */
		private void setUpPop(Fragment fragment) {

			// The fragment swap is committed, then the up panel slides in; hasPop marks the panels
			// as open for onTouch.
			FragmentTransaction fragmentTransaction =  fragmentManager.beginTransaction();
			
			fragmentTransaction.replace(R.id.up_frame, fragment);
			fragmentTransaction.commit();//提交事务
			popLayer.openUp(null);
			
			hasPop = true;
		}

		private void setDownPop(Fragment fragment) {
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(R.id.down_frame, fragment,"aaa");
			fragmentTransaction.commit();//提交事务
			
			//弹出结束后执行引导
			popLayer.openDown(new AnimAction() {
				@Override
				public void actionOnEnd() 
				{
					GuidManager.getInstance().setContext(ReadFragment.this);
					GuidManager.getInstance().exeGuid(null, SHOW_GUID);
				}
			});
			
			hasPop = true;
		}
		
		
		private  void setMiddlePop(Fragment fragment)
		{
			// The middle slot is swapped without opening it; callers either open it themselves or
			// rely on another panel's animation.
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(R.id.middle_frame, fragment);
			fragmentTransaction.commit();//提交事务
			
		}
		

        /**
        * @Description 创建速度追踪器
        */
		private void createVelocityTracker() {
			// Made once. The second argument of computeCurrentVelocity is a maximum, so passing
			// mMinVelocity caps the X speed at plus or minus that value, and onTouch checks for
			// that capped value.
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
				ViewConfiguration.get(this);
				mMinVelocity = ViewConfiguration.getMinimumFlingVelocity();
			}
		}

		private void changeSeekBar(View v, int pro) {
			// Both arrow buttons share a parent with the read_progress bar. With jumpTo's scale of
			// 10000, a step of 10 moves 0.1% through the book; SeekBar clamps the progress to its
			// own range before jumpTo reads it back.
			SeekBar bar = (SeekBar) ((View) (v.getParent()))
					.findViewById(R.id.read_progress);
			bar.setProgress(bar.getProgress() + pro);
			jumpTo(bar.getProgress());
		}
		

        /**
         * @Description 点击事件
         */
		@Override
		public void onClick(View v) {
			// Buttons inside the panel fragments route their clicks here by view id.
			switch (v.getId()) {
			//夜间模式
			case R.id.light: 
				Tools.reportEvent(getApplicationContext(), Const.YD_6);
				
				// Toggles night mode, swaps the button icon to match, and redraws through
				// setNight.
				UserData.getInstance().isNight = UserData.getInstance().isNight ? false
						: true;
				if (UserData.getInstance().isNight)
					((ImageButton) v).setImageResource(R.drawable.day_light);
				else
					((ImageButton) v).setImageResource(R.drawable.light);
				setNight();
				break;
				
            //翻页方式
			case R.id.page_anim1: 
				// The chosen animation type is stored in UserData and reloadSelect refreshes the
				// highlight among the four buttons under the same parent.
				UserData.getInstance().animType = 1;
				reloadSelect((View) (v.getParent()));
				break;
				
			case R.id.page_anim2:
				UserData.getInstance().animType = 2;
				reloadSelect((View) (v.getParent()));
				break;
				
			case R.id.page_anim3:
				UserData.getInstance().animType = 3;
				reloadSelect((View) (v.getParent()));
				break;
				
			case R.id.page_anim4:
				UserData.getInstance().animType = 4;
				reloadSelect((View) (v.getParent()));
				break;
				
			case R.id.read_bright: //亮度调节
				Tools.reportEvent(getApplicationContext(), Const.YD_12);
				// Replaces the middle panel with the brightness panel via an animation;
				// changeReadSet also stops auto-read.
				changeReadSet(new LightFragment(this));
				break;
				
			case R.id.progress_left: //跳转向左
				changeSeekBar(v, -10);
				break;
				
			case R.id.progress_right://跳转向右
				changeSeekBar(v, 10);
				break;
				
			case R.id.read_progress: //阅读进度
				Tools.reportEvent(getApplicationContext(), Const.YD_7);
															
				// The progress panel is created with the factory's current progress so its bar
				// starts at the reading position.
				changeReadSet(new ReadProgressFragment(this,pagefactory.getProgress()));
				break;
				
			case R.id.read_mark:  //我的书签
				Tools.reportEvent(getApplicationContext(), Const.YD_9);
				
				// Auto-read is stopped so pages do not turn behind the bookmark dialog.
				mPageWidget.stopAuto();
				showMarkDialog();
				break;
				
			case R.id.read_auto: //一键自动阅读
				Tools.reportEvent(getApplicationContext(), Const.YD_10);
				changeReadSet(new AutoReadFragment(this));
				break;
			case R.id.read_set: //阅读设置
				Tools.reportEvent(getApplicationContext(), Const.YD_11);
				changeReadSet(new SetFragment(this));
				break;
				
			case R.id.auto_add: //自动阅读速度+1
				// setAutoTime clamps to 3..20 and setAutoProgress moves the speed bar to match.
				setAutoTime(UserData.getInstance().autoTime + 1);
				setAutoProgress(v);
				break;
				
			case R.id.auto_sub: //自动阅读速度-1
				setAutoTime(UserData.getInstance().autoTime - 1);
				setAutoProgress(v);
				break;
				
			case R.id.auto_stop: //自动阅读速度停止或者开始
				// Toggles auto-read; the icon is chosen after the toggle, so it shows stop while
				// reading runs and play once it has stopped.
				if (!mPageWidget.getAutoState()) //启动自动阅读
					autoRead(UserData.getInstance().autoTime);
				else {  //停止自动阅读
					mPageWidget.stopAuto();
					closeAutoPop();
					postInvalidateUI();
				}
				if (mPageWidget.getAutoState())  //设置当前默认为阅读状态
					((ImageButton) v).setImageResource(R.drawable.stop); 
				else
					((ImageButton) v).setImageResource(R.drawable.play);
				break;
				
			case R.id.read_turn: //横竖屏切换
				Tools.reportEvent(getApplicationContext(), Const.YD_13);
				
				mPageWidget.stopAuto();
				// Flips the stored orientation and requests it; the page is rebuilt for the new
				// size in onConfigurationChanged.
				UserData.getInstance().isPortrait = UserData.getInstance().isPortrait ? false
						: true;
				setScreen();
				break;
				
			case R.id.dis_add: //设置行距+1
				// setFontSize keeps the line spacing within 0..45 before setLineText shows it.
				setFontSize(UserData.getInstance().fontSize, UserData.getInstance().lineSize + 1);
				setLineText(v);
				break;
				
			case R.id.dis_sub://设置行距-1
				setFontSize(UserData.getInstance().fontSize, UserData.getInstance().lineSize - 1);
				setLineText(v);
				break;
			
			//字体设置
			case R.id.font_add: //设置字体+1
				// setFontSize keeps the font size within 20..80, so a press at 80 leaves it at 80.
				setFontSize(UserData.getInstance().fontSize + 1, UserData.getInstance().lineSize);
				setFontText(v);
				break;
				
			case R.id.font_bgcolor1:
				// Indices 1..6 pick a background bitmap in setBg, which also leaves night mode.
				setBg(1);
				break;
				
			case R.id.font_bgcolor2:
				setBg(2);
				break;
				
			case R.id.font_bgcolor3:
				setBg(3);
				break;
				
			case R.id.font_bgcolor4:
				setBg(4);
				break;
				
			case R.id.font_bgcolor5:
				setBg(5);
				break;
				
			case R.id.font_bgcolor6:
				setBg(6);
				break;
				
			case R.id.font_color1: //设置字体颜色
				// Sets the text color directly; unlike setBg, it does not clear isNight.
				setFontColor(Color.WHITE);
				break;
				
			case R.id.font_color2:
				setFontColor(Color.rgb(255, 224, 219));
				break;
				
			case R.id.font_color3:
				setFontColor(Color.rgb(198, 255, 255));
				break;
				
			case R.id.font_color4:
				setFontColor(Color.rgb(177, 203, 255));
				break;
				
			case R.id.font_color5:
				setFontColor(Color.rgb(58, 60, 87));
				break;
				
			case R.id.font_color6:
				setFontColor(Color.rgb(28, 28, 28));
				break;
				
			case R.id.font_sub: //设置字体-1
				setFontSize(UserData.getInstance().fontSize - 1, UserData.getInstance().lineSize);
				setFontText(v);
				break;
			
			case R.id.top_back: //退出阅读
				// Finishing runs onPause and onStop, which save the reading position.
				finish();
				break;
				
			case R.id.top_mark: //添加书签
				Tools.reportEvent(getApplicationContext(), Const.YD_4);
				addMark();
				break;
				
			case R.id.top_listen: //开始听书
				Tools.reportEvent(getApplicationContext(), Const.YD_5);
				
				// Speech needs the network; when it is available the button toggles speech on or
				// off and closes the panels.
				if (NetWorkTools.isNewWorkValid(this)) 
				{
					if (mSpeech != null && mSpeech.getState()) 
					{
						mSpeech.cancal();
						Toast.makeText(this, "朗读结束", Toast.LENGTH_SHORT).show();
					} 
					else 
					{
						setSpeech();
						Toast.makeText(this, "朗读开始", Toast.LENGTH_SHORT).show();
					}
					closeReadSet();
				} 
				else 
					Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
				break;
				
			case R.id.top_down: //开始下载
				DBHelper dbHelper = new DBHelper(this);
				//如果是商店的书，则查询状态，否则是本地图书
				if(book.getId() > 0)
				{
					ResourseBook resourseBook = dbHelper.queryResourseBook(book.getId());
					dbHelper.closeConnection();
					// The DB connection is closed before the result is used. The toast marks
					// haspay 3 as already downloaded; any other value, or a book not in the store's
					// table, starts a download.
					switch (resourseBook == null ? 0 : resourseBook.getHaspay()) {
					case 3://已下载
						Toast.makeText(this, "书籍已下载", Toast.LENGTH_SHORT).show();
						return ;
						
					default:
						DownLoadManger.getInstance().downLoadBook(book);
						return ;
					}
				}
				else
				{//本地图书
					Toast.makeText(this, "本地书籍，无需下载", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}	
		

		public void reloadSelect(View view) 
		{
			// All four buttons are reset to their plain icons first, so only the stored type is
			// highlighted; a type outside 1..4 leaves none highlighted.
			ImageButton btn1 = (ImageButton) view.findViewById(R.id.page_anim1);
			btn1.setImageResource(R.drawable.page_anim1);
			
			ImageButton btn2 = (ImageButton) view.findViewById(R.id.page_anim2);
			btn2.setImageResource(R.drawable.page_anim2);
			
			ImageButton btn3 = (ImageButton) view.findViewById(R.id.page_anim3);
			btn3.setImageResource(R.drawable.page_anim3);
			
			ImageButton btn4 = (ImageButton) view.findViewById(R.id.page_anim4);
			btn4.setImageResource(R.drawable.page_anim4);
			
			switch (UserData.getInstance().animType) {
			case 1:
				btn1.setImageResource(R.drawable.page_anim1s);
				break;
				
			case 2:
				btn2.setImageResource(R.drawable.page_anim2s);
				break;
				
			case 3:
				btn3.setImageResource(R.drawable.page_anim3s);
				break;
				
			case 4:
				btn4.setImageResource(R.drawable.page_anim4s);
				break;
			}
		}
		

        /**
         * @Description 获取自动阅读状态
         */
		public boolean getAutoState() {
			// a panel that the system re-creates asks before onResume has made the page
			return mPageWidget != null && mPageWidget.getAutoState();
		}
		
		private void setAutoProgress(View v) {
			SeekBar bar = (SeekBar) ((View) (v.getParent()))
					.findViewById(R.id.auto_progress);
			// Maps speeds 3..20 onto bar progress 0..17, the inverse of progress + 3 in
			// onProgressChanged.
			bar.setProgress(UserData.getInstance().autoTime - 3);

		}
		
		private void autoRead(int time) 
		{
			// Closes the panels, then starts the widget's timer with pageNext as the step run
			// after each turn, and turns one page straight away.
			closeReadSet();
			
			mPageWidget.startAuto(time, new PageAnimOver() {
				@Override
				public void animEnd() {
					pageNext();
				}
			});
			
			pageNext();
		}
		
		private void stopAutoRead() {
			// Stops the timer and redraws the page at begin so no half-finished turn stays on
			// screen.
			mPageWidget.stopAuto();
			postInvalidateUI();
		}
		

		private void setFontText(View v)
		{
			TextView text = (TextView) ((View) (v.getParent()))
					.findViewById(R.id.font_text);
			// Shows the stored value, which setFontSize has already clamped.
			text.setText("" + UserData.getInstance().fontSize);
		}
		
		private void setLineText(View v) {
			TextView text = (TextView) ((View) (v.getParent()))
					.findViewById(R.id.dis_text);
			text.setText("" + UserData.getInstance().lineSize);
		}
		
        /**
         * @Description 添加书签
         */
		private void addMark() 
		{
			// Stores the position begin with the first line of the page. An SQLException is
			// reported as a duplicate bookmark, any other exception as a failure, the connection
			// is closed in every case, and the panels close afterwards.
			DBHelper dbHelper = new DBHelper(this);
			
			try 
			{
				word = pagefactory.getFirstLineText();
				
				dbHelper.insertMark(new MarkBean(book.getId(), begin, word, ""));
				
				Toast.makeText(this, "书签添加成功", Toast.LENGTH_SHORT).show();
				
			} 
			catch (SQLException e) 
			{
				Toast.makeText(this, "该书签已存在", Toast.LENGTH_SHORT).show();
			} 
			catch (Exception e) 
			{
				Toast.makeText(this, "添加书签失败", Toast.LENGTH_SHORT).show();
			} 
			finally 
			{
				dbHelper.closeConnection();
			}
			closeReadSet();
		}
		
		/**
         * @Description 我的书签
         */
		private void showMarkDialog() 
		{
			DBHelper dbHelper = new DBHelper(this);
			ArrayList<MarkBean> markList = dbHelper.queryMark(book);
			
			// With no bookmarks only a toast appears and the panels stay open.
			if (markList.size() == 0) 
			{
				Toast.makeText(this, "还未添加书签", Toast.LENGTH_SHORT).show();
			} 
			else 
			{
				//创建一个对话框 style必须要设置
				mDialog = new MarkDialog(this,markList, mHandler, R.style.FullHeightDialog);
				mDialog.setCancelable(false); //按反回键，不可以取消
				mDialog.setTitle("我的书签");
				mDialog.show();
				
				//设置自定义holodialog的宽度
				WindowManager windowManager = getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				// The width is set after show so the dialog's window exists; this local lp hides
				// the field of the same name.
				WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
				lp.width = display.getWidth(); // 设置宽度为屏幕的宽度
				mDialog.getWindow().setAttributes(lp);
				
				closeReadSet();
			}
		}
		

        /**
         * @Description 快速跳转
         */
		private void jumpTo(int progress) 
		{
			// Progress is in hundredths of a percent, so 2550 shows "25.5%".
			showToast(progress / 100f + "%");//显示跳转进度
			// 跳转页面
			begin = (int) (pagefactory.getM_mbBufLen() * progress / 10000L);
			pagefactory.setM_mbBufBegin(begin);
			pagefactory.setM_mbBufEnd(begin);
			try {
				// Going back one page and then forward one moves begin onto a page boundary
				// computed by the factory instead of the raw offset.
				pagefactory.prePage(new PageBeginListener() {
					
					@Override
					public void pageBegin() {
						Toast.makeText(ReadFragment.this, "当前是第一页", Toast.LENGTH_SHORT).show();
					}
				});
				
				pagefactory.nextPage();
				begin = pagefactory.getM_mbBufBegin();
				pagefactory.setM_mbBufBegin(begin);
				pagefactory.setM_mbBufEnd(begin);
				
			} catch (IOException e1) {
				Log.e(TAG, "onTouch->prePage error", e1);
			}

			// 如果是最后一页则要做特殊处理
			if (progress == 10000) {
				try {
					pagefactory.prePage(new PageBeginListener() {
						
						@Override
						public void pageBegin() {
							showLastWarn();
						}
					});
					
					pagefactory.getM_mbBufBegin();
					begin = pagefactory.getM_mbBufEnd();
					pagefactory.setM_mbBufBegin(begin);
					pagefactory.setM_mbBufEnd(begin);
				} catch (IOException e) {
					Log.e(TAG, "onProgressChanged seekBar4-> IOException error",
							e);
				}
			}
			postInvalidateUI();
		}
		
		//设置亮度值
		private void setLight(int light) {
			UserData.getInstance().light = light;
			Window window = getWindow();
			android.view.WindowManager.LayoutParams params = window
					.getAttributes();
			// Maps 0..255 onto the window brightness fraction, so 128 gives about 0.50.
			float brightness = ((float) light) / 255;
			params.screenBrightness = brightness;
			window.setAttributes(params);
		}
		
		private void setNight() 
		{
			// Night mode draws gray text on plain black with no background bitmap; otherwise the
			// stored background and font color are re-applied. Either way the page is laid out
			// again at begin.
			if (UserData.getInstance().isNight) 
			{
				//夜间显示的亮度
				pagefactory.setM_textColor(Color.rgb(128, 128, 128));
				pagefactory.setBgBitmap(null);
				pagefactory.setBgcolor(Color.BLACK);
			} 
			else 
			{
				setBg(UserData.getInstance().bgColor);
				setFontColor(UserData.getInstance().fontColor);
			}
			closeReadSet();
			
			pagefactory.setM_mbBufBegin(begin);
			pagefactory.setM_mbBufEnd(begin);
			postInvalidateUI();
		}

        /**
         * @Description 设置系统默认字体大小
         */
		private void setFontSize(int size, int space) 
		{
			// Font size is kept within 20..80 and line spacing within 0..45, and the clamped
			// values are saved to UserData.
			if (size > 80) {
				size = 80;
			}
			if (size < 20) {
				size = 20;
			}

			if (space > 45)
				space = 45;

			if (space < 0)
				space = 0;

			UserData.getInstance().fontSize = size;
			UserData.getInstance().lineSize = space;
			pagefactory.setM_fontSize(size, space);

			pagefactory.setM_mbBufBegin(begin);
			pagefactory.setM_mbBufEnd(begin);
			
			try {
				// The page is laid out again from begin at the new size; an IOException is only
				// printed and the canvases are still drawn.
				pagefactory.currentPage();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			pagefactory.onDraw(mCurPageCanvas);
			pagefactory.onDraw(mNextPageCanvas);
			mPageWidget.postInvalidate();
		}
		

        /**
         * @Description 设置系统字体颜色
         */
		private void setFontColor(int color) {
			pagefactory.setM_textColor(color);
			UserData.getInstance().fontColor = color;

			pagefactory.setM_mbBufBegin(begin);
			pagefactory.setM_mbBufEnd(begin);
			closeReadSet();

			try {
				pagefactory.currentPage();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			pagefactory.onDraw(mCurPageCanvas);
			pagefactory.onDraw(mNextPageCanvas);
			mPageWidget.postInvalidate();
		}
		

        /**
         * @Description 设置系统字体背景
         */
		private void setBg(int color) 
		{
			// The index is stored even when it is outside 1..6, in which case the factory keeps
			// its previous background. Index 1 loads bg4 and 4 loads bg1; 2, 3, 5 and 6 load the
			// matching number.
			UserData.getInstance().bgColor = color;
			
			switch (color) 
			{
				case 1:
					pagefactory.setBgBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.bg4));
					break;
					
				case 2:
					pagefactory.setBgBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.bg2));
					break;
					
				case 3:
					pagefactory.setBgBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.bg3));
					break;
					
				case 4:
					pagefactory.setBgBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.bg1));
					break;
					
				case 5:
					pagefactory.setBgBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.bg5));
					break;
					
				case 6:
					pagefactory.setBgBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.bg6));
					break;
			}
			
			//关闭夜间模式
			UserData.getInstance().isNight = false;
			//重新设置阅读页面起点
			pagefactory.setM_mbBufBegin(begin);
			pagefactory.setM_mbBufEnd(begin);
			try {
				pagefactory.currentPage();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			pagefactory.onDraw(mCurPageCanvas);
			pagefactory.onDraw(mNextPageCanvas);
			mPageWidget.postInvalidate();
			closeReadSet();
		}
		
	
		private void setAutoTime(int num) {
			// The toast shows the requested value before clamping, so a press at 20 shows 21 while
			// 20 is stored.
			showToast("速度:" + num);
			if (num > 20) {
				num = 20;
			} else if (num < 3) {
				num = 3;
			}
			UserData.getInstance().autoTime = num;
		}
		
		//设置标题栏，阅读去除
		private void setSystemTitle(){
			// When the status bar is hidden the window stays full screen and may draw under the
			// system bars; otherwise both flags are cleared, including the full-screen flag set in
			// onCreate.
			if(!UserData.getInstance().showSystem){
				WindowManager.LayoutParams lp = getWindow().getAttributes();   
				
				//可以在requestFeature成功的情况下出隐藏标题栏
				lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;  
				
		        getWindow().setAttributes(lp);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);   
			}else{
				WindowManager.LayoutParams attr = getWindow().getAttributes(); 
				attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);  
				getWindow().setAttributes(attr);
		   		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}
		}
		
		/**
		 * 触摸翻页的状态
		 */
		boolean inMiddle = false;
		/**
		 * True while a drag has been handed to the widget; every later event goes straight to
		 * doTouchEvent until ACTION_UP.
		 */
		boolean isPage = false;
		/**
		 * Time of the press that landed in the middle rectangle, used to tell a tap from a hold.
		 */
		long time = 0;
		/**
		 * Set false when the last page is reached, so the rest of that gesture is swallowed until
		 * the next ACTION_UP.
		 */
		boolean canPage = true;
		private VelocityTracker mVelocityTracker;
		private int mMinVelocity;
		
		@SuppressWarnings("deprecation")
		@Override
		public boolean	onTouch(View v, MotionEvent e) 
		{
			//自动阅读状态下的停止与开始
			if (mPageWidget.getAutoState()) 
			{
				if (e.getAction() == MotionEvent.ACTION_UP) 
				{
					// While auto-reading, each lift either opens the auto panel, which pauses
					// reading, or closes it and restarts at the stored speed.
					if (hasPop) 
					{
						closeAutoPop();
						mPageWidget.restartAuto(UserData.getInstance().autoTime);
					} 
					else 
					{
						openAutoPop();
					}
				}
				return true;
			}
			else if(popLayer.isUp)//弹出框是否已经弹出 
			{
				if (e.getAction() == MotionEvent.ACTION_UP) 
				{
					// With the panels open, a lift anywhere on the page only closes them.
					closeReadSet();
				}
				return true;
			}
			else if(!canPage)
			{
				if (e.getAction() == MotionEvent.ACTION_UP) 
				{
					canPage = true;
				}
				return true;
			}
			else if (!isPage)
			{
				switch (e.getAction()) 
				{
					//点钮中间去
					case MotionEvent.ACTION_DOWN://点击下
						// Only a press inside the middle rectangle is timed; presses elsewhere
						// just wait for the lift or a move.
						if(e.getY() > rangeUp && e.getY() < rangeDown 
						&& e.getX() < rangeRight && e.getX() > rangetLeft)
						{//如果落入中间点区域，阅读设置区域
							time = System.currentTimeMillis();
							inMiddle = true;
						}
						break;
						
					case MotionEvent.ACTION_UP://点击托起
						//如果一直在中间，则执行点击操作
						if(inMiddle && System.currentTimeMillis()-time < 500)
						{
							openReadSet();
							inMiddle = false;
						}
						else
						{//如果中间已经逃逸则翻页
							mPageWidget.abortAnimation();
							mPageWidget.calcCornerXY(e.getX(), e.getY());
							
							//如果可以翻页，则交给翻页控件处理
							if(repareNext())
							{
								return mPageWidget.doTouchEvent(e);
							}
							return true;
						}
						break;
						
					case MotionEvent.ACTION_MOVE: //拖动
						createVelocityTracker();
						mVelocityTracker.addMovement(e);
						// 设置units的值为1000，意思为一秒时间内运动了多少个像素
						mVelocityTracker.computeCurrentVelocity(1000,//1秒钟内，
								mMinVelocity); //系统最小允许的速度
						float x = mVelocityTracker.getXVelocity();//获得x轴速度
						mVelocityTracker.getYVelocity();
						// With the cap from createVelocityTracker, plus or minus 50 means the drag
						// reached the capped speed, which happens only when mMinVelocity is 50;
						// slower moves fall through without paging.
						if(x == 50.f)//向右
						{
							mPageWidget.abortAnimation();
							// The corner point is placed in the left or right quarter so the
							// widget can work out the turn direction before repareNext asks it.
							mPageWidget.calcCornerXY(screenWidth/4, e.getY());
							if(!repareNext())
							{
								// repareNext returns false at the last page, so the event is left
								// unhandled.
								return false;
							}
							
							isPage = true;
							mPageWidget.doTouchEvent(e);
						}
						else if(x == -50.0f)//向左
						{
							mPageWidget.abortAnimation();
							mPageWidget.calcCornerXY(screenWidth/2 + screenWidth/4, e.getY());
							if(!repareNext())
							{
								return false;
							}
							
							isPage = true;
							mPageWidget.doTouchEvent(e);
						}
						break;
				}
				return true;
			}
			else
			{
				// Mid-drag events all go to the widget, and the lift ends the drag.
				boolean ret = mPageWidget.doTouchEvent(e);
				
				if(e.getAction() == MotionEvent.ACTION_UP)
				{
					isPage = false;
				}
				return ret;
			}
		}
		
		/**
		 * @Description 开始设置
		 */
		private void openAutoPop()
		{
			// Shows only the down and middle panels and pauses the auto-read timer rather than
			// stopping it.
			if(!popLayer.isUp)
			{
				popLayer.setVisibility(View.VISIBLE);
				setDownPop(new FirstFragment(this));//显示最下层的fragment界面
				setMiddlePop(new AutoReadFragment(this));
				mPageWidget.pauseAuto();
			}
		}
		

		private void closeAutoPop()
		{
			 if(popLayer.isUp)
			 {
				 // Middle closes first, then the down panel, then the layer is hidden; hasPop is
				 // cleared at once, before the animations end.
				 popLayer.closeMiddle(new AnimAction() {
					@Override
					public void actionOnEnd() 
					{
						 popLayer.closeDown(new AnimAction() {
								@Override
								public void actionOnEnd() {
									popLayer.setVisibility(View.INVISIBLE);
								}
							});
					}
				});
				 hasPop = false;
			 }
			
		}
		
		/**
		 * @Description 阅读设置
		 */
		private void openReadSet()
		{
			if(!popLayer.isUp)
			{
				// Redraws the still page first, then opens all three panels and stops the widget
				// from drawing turns while they are up.
				postInvalidateUI();//停止动画并重绘当前页
				popLayer.setVisibility(View.VISIBLE);
				setUpPop(new TopFragment(this));
				setDownPop(new FirstFragment(this));
				setMiddlePop(new ReadProgressFragment(this,pagefactory.getProgress()));
				mPageWidget.canDraw = false;
			}
		}
		
		/**
		 * 更换中间的层view
		 * @param fragment
		 */
		private void changeReadSet(final Fragment fragment)
		{
			// Auto-read stops, the middle panel animates out, and its fragment is swapped and
			// opened again once that animation ends.
			mPageWidget.stopAuto();
			popLayer.changeMiddle(new AnimAction() {
				@Override
				public void actionOnEnd() 
				{
					setMiddlePop(fragment);
					popLayer.openMiddle(null);
				}
			});
		}
		
		/**
		 * @Description 关闭阅读设置
		 */
		private void closeReadSet()
		{
			 // Does nothing when the panels are closed, which is why setNight, setBg, addMark and
			 // others call it freely. Otherwise the middle panel closes, then the up and down
			 // panels, and the layer is hidden once the up panel finishes.
			 if(popLayer.isUp)//弹出后不能翻页
			 {
				 
				 popLayer.closeMiddle(new AnimAction() {
					@Override
					public void actionOnEnd() 
					{
						 popLayer.closeUp(new AnimAction() {
								@Override
								public void actionOnEnd() 
								{
									 popLayer.setVisibility(View.INVISIBLE);
								}
							});
						 popLayer.closeDown(null);
					}
				});
				 hasPop = false;
				 mPageWidget.canDraw = true;
			 }
		}
		
		/**
		 * Set by setUpPop and setDownPop and cleared by the close methods; the auto-read branch of
		 * onTouch reads it.
		 */
		boolean hasPop=false;//上面，下面，中间的菜单是否弹出
		

		/**
		 * @Description 准备翻页数据，返回是否可以翻页
         */
		private boolean repareNext() 
		{
			//初始化下一页的数据
			pagefactory.onDraw(mCurPageCanvas);
			
			//从左划到右--上一页
			if(mPageWidget.DragToRight())
			{
				try 
				{
					pagefactory.prePage(new PageBeginListener() {
						@Override
						public void pageBegin() {
							Toast.makeText(ReadFragment.this, "当前是第一页", Toast.LENGTH_SHORT).show();
						}
					});
					//设置下页的页面头，与单词
					begin = pagefactory.getM_mbBufBegin();
					word = pagefactory.getFirstLineText();
				} 
				catch (IOException e) 
				{
				}
				pagefactory.onDraw(mNextPageCanvas);
			}
			else //读取下一页数据
			{
				try 
				{
					pagefactory.nextPage();
					begin = pagefactory.getM_mbBufBegin();
					word = pagefactory.getFirstLineText();
				} 
				catch (IOException e) 
				{
				}
				//判断是否是书的最后一页
				if (pagefactory.islastPage()) 
				{
					canPage = false;
					//最后一页
					showLastWarn();
					return false;
				}
				//显示下页
				pagefactory.onDraw(mNextPageCanvas);
			}
			
			mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
			return true;
		}
		
		/**
		 * @Description 阅读结束
		 */
		private void showLastWarn()
		{
			// A net book may still be downloading, so its end shows a buffering message instead of
			// the last-page notice.
			if(book.getType()==LibraryBook.TYPE_NET)
			{
				Toast.makeText(this, "努力缓冲中...", Toast.LENGTH_SHORT).show();
				return ;
			}
			Toast.makeText(this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
		}
		
		/**
		 * @Description 重新根据begin 读取数据，这样在自动跳转屏幕的时候防止屏幕数据和begin值不同的问题
		 */
		public void postInvalidateUI() 
		{
			// Cancels any running turn, lays the page out again from begin, takes back the
			// factory's begin and first line, and draws the same page on both canvases so the
			// widget shows a still page.
			mPageWidget.abortAnimation();
			try {
				pagefactory.setM_mbBufBegin(begin);
				pagefactory.setM_mbBufEnd(begin);
				
				pagefactory.currentPage();
				begin= pagefactory.getM_mbBufBegin();
				word=pagefactory.getFirstLineText();
			} catch (IOException e1) {
				Log.e(TAG, "postInvalidateUI->IOException error", e1);
			}
			pagefactory.onDraw(mCurPageCanvas);
			pagefactory.onDraw(mNextPageCanvas);
			mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
			
			mPageWidget.postInvalidate();
		}
		
		public void postInvalidateUINoStopAnim() 
		{
			// Same steps as postInvalidateUI except the running turn animation is left alone;
			// MSG_FLASH uses it.
			try {
				pagefactory.setM_mbBufBegin(begin);
				pagefactory.setM_mbBufEnd(begin);
				
				pagefactory.currentPage();
				begin= pagefactory.getM_mbBufBegin();
				word=pagefactory.getFirstLineText();
			} catch (IOException e1) {
				Log.e(TAG, "postInvalidateUI->IOException error", e1);
			}
			pagefactory.onDraw(mCurPageCanvas);
			pagefactory.onDraw(mNextPageCanvas);
			mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
			
			mPageWidget.postInvalidate();
		}
		
		@Override
		public void onProgress(int progress) {
			
		}
		
		//Seekbar 相关的
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
		{
			// setProgress calls from changeSeekBar and setAutoProgress arrive with fromUser false,
			// so they do not trigger a second jump or speed change.
			if (!fromUser) //只处理手动滑动
				return;
			
			switch (seekBar.getId()) 
			{
			    case R.id.auto_progress: //处理自动阅读的时间
				    // Bar progress 0 gives speed 3; setAutoTime also clamps the result to 3..20.
				    int time = progress + 3;
				    setAutoTime(time);
				    break;
				   
			    case R.id.light_progress: //处理亮度调节
				    // Converts 0..255 to a percentage for the toast, so 128 shows 50%.
				    int lig = (int) ((progress / 255f) * 100);
				    showToast("亮度:" + lig + "%");
				    setLight(progress);
				    break;
				    
			    case R.id.read_progress: //准备跳转页面
				    jumpTo(progress);
				    break;
			}
		}
		
		//跳转到下一个页面
		private void animPageNext() 
		{
			// The corner is set near the bottom right; repareNext prepares the page for the
			// direction the widget reports, and the animation starts only if it returns true.
			mPageWidget.abortAnimation();
			mPageWidget.calcCornerXY(screenWidth - 50, screenHeight - 100);
			if (repareNext())
				mPageWidget.startPage(screenWidth - 50, screenHeight - 20);
		}
		
		//跳转到上一个页面
	    private void animPagePro() 
	    {
	    	mPageWidget.abortAnimation();
			// Same as animPageNext but with the corner near the bottom left, for the volume-up
			// key.
			mPageWidget.calcCornerXY(50.0F, screenHeight - 20);
			if (repareNext())
				mPageWidget.startPage(50, screenHeight - 20);
	    }
	    
	    @Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			switch (seekBar.getId()) {
			case R.id.read_progress:
				// After the progress bar is released, running speech restarts from the page jumped
				// to.
				if (mSpeech != null && mSpeech.getState())
					setSpeech();
				break;
			}
		}
		
		/**
		 * @Description 保存阅读进度，退出的时候进行保存阅读的进度
		 */
		private void saveNewProgress()
		{
			// 保存到数据库里面
			DBHelper helper = new DBHelper(this);
			// Copies begin into the book and writes it to the database, so both onPause and onStop
			// save the position.
			book.setRead(begin);
			helper.upReadProgress(book);
		}
		
		@Override
		protected void onStop() 
		{
			saveNewProgress();
			UserData.getInstance().saveData();
			if(mSpeech != null){ 
				// Speech is cancelled when the screen is no longer visible.
				mSpeech.cancal();
			}
			
			super.onStop();
		}
		

        @Override
		protected void onPause() 
		{
        	saveNewProgress();
        	UserData.getInstance().saveData();
        	
        	// Stops auto-read so pages do not turn while paused, and cancels both ad timers, which
        	// onResume creates again.
        	if (mPageWidget.getAutoState()) 
        	{
				mPageWidget.stopAuto();
			}
        	
			super.onPause();
			
			MobclickAgent.onPause(this);
			
			//释放定时器
			if(timer1 != null){
				timer1.cancel();
				
			}
			if(timer2 != null){
				timer2.cancel();
				
			}
		}
		

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) 
		{
			boolean flag;
			switch (keyCode) 
			{
				case KeyEvent.KEYCODE_VOLUME_UP:
					
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					// Uses the same condition as onKeyDown, so the key-up of a page-flipping
					// volume key is consumed as well.
					if ((mSpeech == null || !mSpeech.getState()) && UserData.getInstance().flipVolumeKey) 
					{
						return true;
					}
			}
			flag = super.onKeyUp(keyCode, event);
			return flag;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) 
		{
			boolean flag;
			
			//如果没有朗读,使用键盘音量上下键翻页
			switch (keyCode) 
			{
				case KeyEvent.KEYCODE_BACK://返回键
					// With the panels open, Back closes them and the reader stays; otherwise the
					// screen finishes.
					if (popLayer.isUp)
					{
						closeReadSet();
						return false;
					}
					finish();
					break;
					
				case KeyEvent.KEYCODE_VOLUME_UP://加大音量键
					// Volume keys turn pages only when speech is off and the user has enabled
					// flipping; otherwise they reach the system.
					if((mSpeech == null || !mSpeech.getState()) && UserData.getInstance().flipVolumeKey){
						animPagePro();
						return true;
					}
					break;
					
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					if((mSpeech == null || !mSpeech.getState()) && UserData.getInstance().flipVolumeKey){
						animPageNext();
						return true;
					}
					break;
			}
			flag = super.onKeyDown(keyCode, event);
			return flag;
		}

		/**
		 * 跳往下一页，最后一页时停止自动阅读并提示
		 */
		public void pageNext()//跳转到下一个页面
		{
			// Used as the auto-read step: the next canvas keeps the page being left, then the
			// factory advances. At the last page auto-read stops, paging is blocked and a warning
			// is posted; otherwise the current canvas gets the new page.
			pagefactory.onDraw(mNextPageCanvas);
			try {
				pagefactory.nextPage();
				begin = pagefactory.getM_mbBufBegin();
				word = pagefactory.getFirstLineText();
			}
			catch (IOException e1) {
			}

			if (pagefactory.islastPage()) {
				canPage = false;
				mPageWidget.stopAuto();
				mHandler.sendEmptyMessage(MSG_WARN_LAST);
			} else {
				pagefactory.onDraw(mCurPageCanvas);
				mPageWidget.postInvalidate();
			}
		}
		
		private void monitorBatteryState() 
		{
			batteryLevelRcvr = new BroadcastReceiver() 
			{
				@Override
				public void onReceive(Context context, Intent intent) 
				{
					StringBuilder sb = new StringBuilder();
					
					// For example level 45 with scale 100 gives 45; a missing level or a
					// non-positive scale leaves -1.
					int rawlevel = intent.getIntExtra("level", -1);
					int scale = intent.getIntExtra("scale", -1);
					int level = -1;
					if (rawlevel >= 0 && scale > 0) 
					{
						level = (rawlevel * 100) / scale;
					}
					pagefactory.setBattery(level);
					
					sb.append("The phone");
					sb.append(' ');
				}
			};
			batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			registerReceiver(batteryLevelRcvr, batteryLevelFilter);
		}
		
		public void showToast(String text)
		{
			// One Toast is reused so rapid seek updates replace its text instead of queueing many
			// toasts.
			if(mToast == null)
			{
				mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
				mToast.setGravity(Gravity.CENTER, 0, 0);
			}
			else
			{
				mToast.setText(text);
				mToast.setDuration(Toast.LENGTH_SHORT);
			}
			mToast.show();
		}
		
		public void buySucces()
		{
			// Passes the purchase result to the factory.
			pagefactory.buyBook();
		}

}
