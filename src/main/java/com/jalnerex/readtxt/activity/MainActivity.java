/*
 * Builds the app's main screen, with three fragments in a ViewPager, bottom tab buttons, a sliding
 * indicator strip and a title bar whose settings button opens a popup menu. onCreate sets up
 * global state (user data, storage folders, saved downloads) and then startReadView builds the UI.
 * On the first run, AsyncSetApprove and then GetBookInfo fetch the server's book list, store it
 * through DBHelper and post MSG_LOAD to handler. On later runs, upInfo downloads update info and
 * fetches the list again only when it reports an update. While the activity is resumed, a Timer
 * posts ad requests to handler at a fixed interval, and onPause stops it.
 */
package com.jalnerex.readtxt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalnerex.readtxt.MyApplication;
import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.ReadFragment;
import com.jalnerex.readtxt.adapter.ViewPagerAdapter;
import com.jalnerex.readtxt.download.DownLoadManger;
import com.jalnerex.readtxt.download.DownOverListener;
import com.jalnerex.readtxt.helper.DBHelper;
import com.jalnerex.readtxt.helper.LocalBook;
import com.jalnerex.readtxt.helper.ResourseBook;
import com.jalnerex.readtxt.helper.UpdataInfo;
import com.jalnerex.readtxt.initconst.Const;
import com.jalnerex.readtxt.initconst.NetConst;
import com.jalnerex.readtxt.listener.EventListen;
import com.jalnerex.readtxt.manager.GuidManager;
import com.jalnerex.readtxt.manager.ResourceManager;
import com.jalnerex.readtxt.mydialog.CustomProgressDialog;
import com.jalnerex.readtxt.myview.SettingPopup;
import com.jalnerex.readtxt.okhttp.OkHttpResult2;
import com.jalnerex.readtxt.okhttp.OkHttpUtil;
import com.jalnerex.readtxt.tabfragment.LocalTabFragment;
import com.jalnerex.readtxt.tabfragment.NetBookFragment;
import com.jalnerex.readtxt.tabfragment.UserInfoTabFragment;
import com.jalnerex.readtxt.user.UserData;
import com.jalnerex.readtxt.util.AsyncSetApprove;
import com.jalnerex.readtxt.util.ChannelTools;
import com.jalnerex.readtxt.util.NetWorkTools;
import com.jalnerex.readtxt.util.Tools;
import com.baidu.speechsynthesizer.publicutility.SpeechLogger;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面
 *
 * 插屏广告间隔时间由updateInADInterval字段控制
 */

public class MainActivity extends FragmentActivity {
    /**
     * Book ids read from the update info in upInfo. On the first-run path the ids go straight to
     * locFrag instead, so this stays null there.
     */
    private int[] storeBooks = null;

    /**
     * Server books keyed by book id, filled by every GetBookInfo run. It is never cleared, so a
     * later fetch replaces entries with the same id and keeps the rest.
     */
    public HashMap<Integer, ResourseBook> resBook;

    private LinearLayout mlocalLinearLayout;
    private ImageView mlocalImageView;
    private LinearLayout mnetresLinearLayout;
    private ImageView mnetresImageView;
    private LinearLayout muserLinearLayout;
    private ImageView muserImageView;
    private View mTitleRightView;//标题栏右尖头
    //标题图片
    private ImageView title;
    //跟随页卡的横切
    private ImageView mTabLine;
    /**
     * @Fields widthScreen : 切图，1/3屏幕宽度
     */
    private int widthScreen1_3;
    private ViewPager viewPager;

    //定时器
    public Timer timer1;
    /**
     * Recreated on each onResume and cancelled in onPause, so at most one ad timer runs while the
     * activity is in front.
     */
    public Timer timer2;
    private LocalTabFragment locFrag;
    private NetBookFragment netFrag;
    private UserInfoTabFragment userFrag;
    private ViewPagerAdapter viewPagerAapter;//viewPager适配器

    private final int MSG_START = 1;
    private final int MSG_LOAD = 2;
    private final int MSG_SHOW_INADINTERVAL = 4;//收到此消息则请求插屏广告

    private SettingPopup menuWindow;//设置Popwindow
    /**
     * Shared by the bottom tabs, both title buttons and the settings popup, which is built with
     * this same listener.
     */
    private BottomLayoutListener listener;

    //进度框
    private CustomProgressDialog mpDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, which happens later inside
        // startReadView. UserData must exist before isInit calls getInstance, and initFolder runs
        // before the download manager loads.
        super.onCreate(savedInstanceState);
        //不显示标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        new LocalBook(this);
        resBook = new HashMap<Integer, ResourseBook>();
        //创建用户数据
        UserData.createInstance(this);
        //初始化文件夹
        initFolder();
        DownLoadManger.getInstance().loadDate(this);
        //切主页面
        startReadView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause for session statistics.
        MobclickAgent.onResume(this);
        //定时开启插屏广告
        updateAD();
    }


    private void startReadView() {
        // The order matters: initView finds the views that initTabLine and setListener use. isInit
        // runs first, so its asynchronous callbacks, which touch locFrag, viewPager and handler,
        // depend on finishing after initView has assigned them.
        setContentView(R.layout.activity_main);
        init();
        isInit();
        initView();
        initTabLine();
        setListener();
    }

    @Override
    protected void onDestroy() {
        // Persists the download list before the activity goes away.
        DownLoadManger.getInstance().saveDown();
        super.onDestroy();
    }

    private void init() {
        // Only a failure to load the decoder library is caught and logged. An UnsatisfiedLinkError
        // from any of the other three propagates and aborts onCreate.
        System.loadLibrary("gnustl_shared");
        try {
            System.loadLibrary("BDSpeechDecoder_V1");
        } catch (UnsatisfiedLinkError e) {
            SpeechLogger.logD("load BDSpeechDecoder_V1 failed, ignore");
        }

        System.loadLibrary("bd_etts");
        System.loadLibrary("bds");

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        // The usable height excludes the status bar, e.g. 1920 px minus a 72 px bar stores 1848.
        Const.ScreenHight = dm.heightPixels - ReadFragment.getStatusBarHeight(this);
        Const.ScreenWidth = dm.widthPixels;
    }

    private void initTabLine() {
        Display display = this.getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // The strip is one third of the screen, matching the three tabs; e.g. 1080 px wide gives
        // 360 px.
        widthScreen1_3 = metrics.widthPixels / 3;
        // The strip's width is set here, and MyPageListener later moves it only through its left
        // margin.
        ViewGroup.LayoutParams lp = mTabLine.getLayoutParams();
        lp.width = widthScreen1_3;
        mTabLine.setLayoutParams(lp);
    }

    private void setListener() {
        // One listener instance handles every clickable view and dispatches on the view id.
        listener = new BottomLayoutListener();
        mlocalLinearLayout.setOnClickListener(listener);
        mnetresLinearLayout.setOnClickListener(listener);
        muserLinearLayout.setOnClickListener(listener);
        findViewById(R.id.title_set).setOnClickListener(listener);
        findViewById(R.id.title_search).setOnClickListener(listener);
    }

    /**
     * 定时开启插屏广告：3秒后首次请求，之后按updateInADInterval秒间隔请求
     */
    private void updateAD() {
        timer2 = new Timer();
        // The first request comes after 3000 ms and then repeats every Const.updateInADInterval
        // seconds, e.g. 60 gives 60000 ms. The interval must be positive, because Timer.schedule
        // rejects a period of zero or less. The task runs on the timer's thread, so it only posts
        // a message and the ad is shown from handleMessage.
        timer2.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MSG_SHOW_INADINTERVAL);
            }
        }, 3000, Const.updateInADInterval * 1000);
    }

    /**
     * 初始化布局View
     */
    private void initView() {
        //上报事件
        Tools.reportEvent(MainActivity.this, Const.SJ);

        // The fragment order in the list sets the page index: 0 local, 1 net, 2 user.
        // onPageSelected, handleMessage and the click handler all switch on these indices.
        viewPager = (ViewPager) findViewById(R.id.id_viewpager);
        /*底部ImageView*/
        mlocalImageView = (ImageView) findViewById(R.id.iv_local);
        mnetresImageView = (ImageView) findViewById(R.id.iv_netres);
        muserImageView = (ImageView) findViewById(R.id.iv_user);
        /*标题ImageView*/
        title = (ImageView) findViewById(R.id.title_text);
        /*顶部尖头布局*/
        mTitleRightView = findViewById(R.id.title_right);

        /*底部ImageView切换横线*/
        mTabLine = (ImageView) findViewById(R.id.iv_tabline);
        //把Fragment添加到List集合里面
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(locFrag = new LocalTabFragment());
        fragments.add(netFrag = new NetBookFragment());
        fragments.add(userFrag = new UserInfoTabFragment());

        // The fragment instances are also kept in locFrag, netFrag and userFrag so that other code
        // can call them directly.
        viewPagerAapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(viewPagerAapter);
        viewPager.setOnPageChangeListener(new MyPageListener());

        //底部LinearLayout
        mlocalLinearLayout = (LinearLayout) findViewById(R.id.ll_local);
        mnetresLinearLayout = (LinearLayout) findViewById(R.id.ll_netres);
        muserLinearLayout = (LinearLayout) findViewById(R.id.ll_user);
    }

    public void showProgressDialog(String message) {
        // Each call replaces the stored reference, and closeProgressDialog dismisses only the most
        // recent dialog.
        mpDialog = CustomProgressDialog.createDialog(this);
        mpDialog.setMessage(message);
        mpDialog.show();
    }

    public void closeProgressDialog() {
        // The null check and the reset make repeated calls harmless. Several completion paths call
        // this, and a second call does nothing.
        if (mpDialog != null) {
            mpDialog.dismiss();
            mpDialog = null;
        }
    }

    private void isInit() {
        // First run: show a dialog, run AsyncSetApprove, and when it finishes start GetBookInfo
        // with 0 for the full import. Later runs check for updates and restore the download list
        // instead.
        if (!UserData.getInstance().isInit()) {
            showProgressDialog("正在初始化,请稍后...");
            AsyncSetApprove setApprove = new AsyncSetApprove(this, new EventListen() {
                @Override
                public void doInOver() {
                    new GetBookInfo().execute(0);
                }
            });
            setApprove.execute("");
        } else {
            //检测更新
            upInfo();
            //读取下载列表
            DownLoadManger.getInstance().readDown();
        }
    }

    /**
     * The parameter picks the mode. 0 is the first-run import, which stores every book, marks the
     * user data as initialised and posts MSG_LOAD. 1 is an update, which stores only ids not
     * already in the database.
     */
    class GetBookInfo extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            // doInBackground only issues the request and returns at once. All parsing and database
            // work happens in this callback when the response arrives.
            OkHttpUtil.get2(NetConst.serverIp + NetConst.booklistURL, new OkHttpResult2() {
                @Override
                public void onFailure(String error) {
                    // On a network failure the dialog is closed and nothing is stored. For a
                    // first-run import, UserData is then not marked as initialised, so the import
                    // is attempted again on the next launch.
                    closeProgressDialog();
                }

                @Override
                public int onSuccess(String result) {

                    try {

                        // The response must be a JSON array of book objects. A missing field makes
                        // getInt or getString throw JSONException, which ends the loop, so books
                        // parsed before it stay in resBook but nothing is written.
                        JSONArray jsonArray = new JSONArray(result);

                        for (int i = 0; i < jsonArray.length(); ++i) {

                            JSONObject jo = jsonArray.getJSONObject(i);

                            //bookId, bookname, author, url, img, count, booktype, introduction, cost
                            int bookId = jo.getInt("bookId");
                            String bookname = jo.getString("bookname");
                            String author = jo.getString("author");
                            String url = jo.getString("url");
                            String img = jo.getString("cover");
                            int count = jo.getInt("count");
                            int booktype = Integer.valueOf(jo.getString("booktype"));
                            String introduction = jo.getString("introduction");
                            int cost = jo.getInt("cost");

                            //存取资源书籍
                            ResourseBook book = new ResourseBook(bookId, bookname, author, url, img, count,
                                    booktype, introduction, cost);

                            // A duplicate bookId in the response overwrites the earlier entry, so
                            // each id is stored once.
                            resBook.put(book.getId(), book);
                        }


                        // Update mode inserts only the difference. For example, if the database
                        // holds ids 1 and 2 and the server returns 1, 2 and 3, only book 3 is
                        // inserted.
                        if (params[0] == 1) {
                            HashMap<Integer, ResourseBook> oldRes = new DBHelper(MainActivity.this).findAllResourseBook();
                            // that read closed the connection: the inserts take a new one
                            DBHelper dbHelper = new DBHelper(MainActivity.this);
                            for (Integer integer : resBook.keySet()) {
                                if (!oldRes.containsKey(integer)) {
                                    dbHelper.insertResourse(resBook.get(integer));
                                }
                            }

                        } else {


                            // First-run mode inserts every fetched book without checking for
                            // existing rows.
                            DBHelper dbHelper = new DBHelper(MainActivity.this);

                            for (Integer integer : resBook.keySet()) {
                                dbHelper.insertResourse(resBook.get(integer));
                            }

                            UpdataInfo updatainfo = ResourceManager.getInstance().getUpdatInfo("",MainActivity.this);
                            // The shelf ids are handed to the local fragment here rather than
                            // stored in storeBooks.
                            locFrag.setStoreBooks(updatainfo.getIds());
                            UserData.getInstance().setInit();

                            // The UI work is posted to handler instead of being done in this
                            // callback.
                            handler.sendEmptyMessage(MSG_LOAD);
                        }

                        // Reached in both modes, so the dialog shown by isInit or upInfo is closed
                        // once the list is handled.
                        closeProgressDialog();


                    } catch (JSONException e) {
                        // After a parse error the dialog is still closed, and in first-run mode
                        // setInit and MSG_LOAD are skipped.
                        e.printStackTrace();
                        closeProgressDialog();
                    }


                    return 0;
                }
            });


            return null;
        }
    }


    private void upInfo() {
        // When offline, no download is attempted, and storeBooks comes from the update info that
        // getUpdatInfo returns for an empty path.
        if (!NetWorkTools.isNewWorkValid(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            UpdataInfo updatainfo = ResourceManager.getInstance().getUpdatInfo("",this);
            storeBooks = updatainfo.getIds();
        } else {
            showProgressDialog("数据更新中,请稍后...");
            // The dialog stays up until downOver. It is closed either here or, when an update is
            // reported, by GetBookInfo once the list is processed.
            DownLoadManger.getInstance().doUpdata(new DownOverListener() {
                @Override
                public void downOver() {
                    // The update info is read from updatainfo.xml under BASEPATH. A null result
                    // leaves storeBooks unchanged and closes the dialog.
                    UpdataInfo updatainfo = ResourceManager.getInstance().getUpdatInfo(Const.BASEPATH +
                            "updatainfo.xml",MainActivity.this);
                    if (updatainfo != null)
                        storeBooks = updatainfo.getIds();

                    if (updatainfo != null && updatainfo.isUpdata()) {
                        new GetBookInfo().execute(1);
                    } else {
                        closeProgressDialog();
                    }

                }
            });
        }
    }


    private void initFolder() {
        // All storage paths are global statics derived from the app's internal files directory,
        // e.g. …/files/astReader/books/ for books.
        Const.BASEPATH = MyApplication.getApplication().getFilesDir() + "/astReader/";
        File base = new File(Const.BASEPATH);
        // mkdir creates only one level, so the base folder has to exist before the subfolders
        // below are created.
        if (!base.exists()) {
            base.mkdir();
        }

        Const.BOOKPATH = Const.BASEPATH + "books/";
        File books = new File(Const.BOOKPATH);
        if (!books.exists()) {
            books.mkdir();
        }
        Const.IMGPATH = Const.BASEPATH + "img/";
        File img = new File(Const.IMGPATH);
        if (!img.exists()) {
            img.mkdir();
        }

        Const.DOWNLOADPATH = Const.BASEPATH + "download/";
        File download = new File(Const.DOWNLOADPATH);
        if (!download.exists()) {
            download.mkdir();
        }
    }

    class MyPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The cast requires mTabLine's parent to be a LinearLayout. The margin follows the
            // swipe continuously: on page 1, half way to page 2 with a 360 px strip, it is (1 +
            // 0.5) × 360 = 540 px.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine.getLayoutParams();
            //positionOffset就是偏移量，一直从静止态0到理论上的最大值1
            //滑动过一屏，应该偏移1 table的距离，所以就是position+positionOffset
            lp.leftMargin = (int) (((float)position + positionOffset) * widthScreen1_3);
            mTabLine.setLayoutParams(lp);
        }

        /**
         * 对Fragment界面滑动，改变底部ImageView图片
         *
         * @param position
         */
        @Override
        public void onPageSelected(int position) {
            // 每次滑动去掉页卡所有选中状态
            resetImageViewSrc();
            // resetImageViewSrc has already cleared all three tab icons, so only the selected one
            // is set back to its highlighted image here.
            switch (position) {
                case 0:
                    locFrag.forCheck();
                    mTitleRightView.setVisibility(View.VISIBLE);
                    mlocalImageView.setImageResource(R.drawable.tab_loc_s);
                    title.setImageResource(R.drawable.text_loc);
                    //上报事件
                    Tools.reportEvent(MainActivity.this, Const.SJ);
                    break;
                case 1:
                    // Leaving the local page calls the local fragment's back handling first.
                    locFrag.onBackKeyDown();
                    mTitleRightView.setVisibility(View.VISIBLE);
                    mnetresImageView.setImageResource(R.drawable.tab_net_s);
                    title.setImageResource(R.drawable.text_net);
                    // Guide step 2 sends the pager back to page 0 when it finishes. Together with
                    // step 1 in MSG_LOAD, this produces the sequence page 0, then page 1, then
                    // page 0.
                    GuidManager.getInstance().exeGuid(new EventListen() {
                        @Override
                        public void doInOver() {
                            viewPager.setCurrentItem(0, true);
                        }
                    }, 2);
                    break;
                case 2:
                    mTitleRightView.setVisibility(View.GONE);
                    muserImageView.setImageResource(R.drawable.tab_user_s);
                    title.setImageResource(R.drawable.text_user);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Restores every tab to its normal icon, ready for onPageSelected to highlight one.
     */
    private void resetImageViewSrc() {
        mlocalImageView.setImageResource(R.drawable.tab_loc);
        mnetresImageView.setImageResource(R.drawable.tab_net);
        muserImageView.setImageResource(R.drawable.tab_user);
    }


    /**
     * The handler is created during construction on the main thread, so messages from the timer
     * and the HTTP callback are handled on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START:
                    startReadView();
                    break;
                case MSG_LOAD:
                    // Runs once the first-run import has finished: it shows page 0 and refreshes
                    // both list fragments.
                    viewPager.setCurrentItem(0, true);
                    locFrag.local();
                    netFrag.loadList();
                    GuidManager.getInstance().setContext(MainActivity.this);
                    // When guide step 1 finishes, the pager moves to page 1, and onPageSelected
                    // then starts step 2.
                    GuidManager.getInstance().exeGuid(new EventListen() {
                        @Override
                        public void doInOver() {
                            viewPager.setCurrentItem(1, true);
                        }
                    }, 1);
                    break;
                case MSG_SHOW_INADINTERVAL:
                    System.out.println("插屏请求了~~~~~~~~");
                    // One interstitial request per timer tick, for as long as timer2 runs.
                    ChannelTools.showInterstitial(MainActivity.this, "2");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * menuWindow is created only by the title_set case, so the pop_ cases can run only after that
     * popup has been shown.
     */
    class BottomLayoutListener implements View.OnClickListener {

        /**
         * The field is reused by the three popup cases, and each one assigns a new Intent before
         * starting its activity.
         */
        Intent intent;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_local:
                    mTitleRightView.setVisibility(View.VISIBLE);
                    viewPager.setCurrentItem(0, true);
                    //上报事件
                    Tools.reportEvent(MainActivity.this, Const.SJ);
                    break;
                case R.id.ll_netres:
                    mTitleRightView.setVisibility(View.VISIBLE);
                    viewPager.setCurrentItem(1, true);
                    break;
                case R.id.ll_user:
                    mTitleRightView.setVisibility(View.GONE);
                    viewPager.setCurrentItem(2, true);
                    break;
                // The manage item always switches to page 0 before opening the manager, because
                // locFrag handles it.
                case R.id.pop_manager:
                    //上报事件
                    Tools.reportEvent(MainActivity.this, Const.SJGL);
                    //管理
                    viewPager.setCurrentItem(0, true);
                    menuWindow.dismiss();
                    locFrag.showManager();
                    break;
                case R.id.pop_putin:
                    menuWindow.dismiss();
                    Tools.reportEvent(MainActivity.this, Const.DRSJ);
                    intent = new Intent();
                    intent.setClass(MainActivity.this, FileListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.pop_set:
                    //上报事件
                    Tools.reportEvent(MainActivity.this, Const.SZ);
                    menuWindow.dismiss();
                    intent = new Intent();
                    intent.setClass(MainActivity.this, SettingActivity.class);
                    startActivity(intent);
                    break;
                case R.id.pop_about:
                    //上报事件
                    Tools.reportEvent(MainActivity.this, Const.GY);
                    menuWindow.dismiss();
                    intent = new Intent();
                    intent.setClass(MainActivity.this, AboutActivity.class);
                    startActivity(intent);

                    break;
                case R.id.title_set:
                    locFrag.onBackKeyDown();
                    //实例化SettingPopup
                    menuWindow = new SettingPopup(MainActivity.this, this);
                    // The popup is anchored top-right and pushed down by the action bar height
                    // plus 20 px, e.g. a 144 px bar gives a 164 px offset.
                    View view = findViewById(R.id.include_actionbar);
                    int hight = view.getHeight();
                    //显示窗口
                    menuWindow.showAtLocation((View) MainActivity.this.findViewById(R.id.include_actionbar),
                            Gravity.RIGHT | Gravity.TOP, 0, hight + 20); //设置layout在PopupWindow中显示的位置
                    break;
                case R.id.title_search:
                    startActivity(new Intent(MainActivity.this, SearchPageActivity.class));
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //保存所有更改
        UserData.getInstance().saveData();
        MobclickAgent.onPause(this);
        //停止定时器
        if (timer1 != null) {
            // Cancelling here balances the new timer that onResume creates, so ad requests stop
            // while the activity is paused.
            timer1.cancel();
        }
        if (timer2 != null) {
            timer2.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is first offered to the local fragment. If it returns true, the key is
                // consumed.
                boolean have = locFrag.onBackKeyDown();
                if (have) {
                    return true;
                }
            // Back falls through to this case when the fragment did not consume it, so the
            // activity's default back handling runs.
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

}
