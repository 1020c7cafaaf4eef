/*
 * Shows a remote library page in a WebView and turns any navigation whose URL contains "justRead"
 * into opening that book locally. The bookId query value is parsed, and the book's info JSON is
 * fetched on a new thread. The result is posted to handler, which runs on the main thread. An
 * empty response shows a toast; otherwise the first parsed book is inserted into the library table
 * and passed to ReadFragment, and then this screen finishes.
 */
package com.jalnerex.readtxt;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jalnerex.readtxt.activity.BaseActivity;
import com.jalnerex.readtxt.download.DownLoadManger;
import com.jalnerex.readtxt.helper.DBHelper;
import com.jalnerex.readtxt.helper.LibraryBook;
import com.jalnerex.readtxt.initconst.NetConst;
import com.jalnerex.readtxt.util.ReadJson;

public class WebRead extends BaseActivity
{
    private WebView webview;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        webview = new WebView(this);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl("http://203.0.113.1:8080/bookManage/Jsp/library.jsp");
        setContentView(webview);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the justRead URL itself; every
                // other URL loads normally inside the view.
                if(url.contains("justRead")){
                    setBook(url);
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * Written by setBook and read by the worker thread. If a URL has no bookId parameter, it keeps
     * its previous value, which starts at 0.
     */
    int id = 0;

    private void setBook(String url) {
        // Example: "...?page=2&bookId=42" splits into "page=2" and "bookId=42", so id becomes 42.
        // Without a "?", indexOf returns -1 and the whole URL is split.
        int startIndex = url.indexOf("?");
        String allPrar = url.substring(startIndex+1);
        String[] prar = allPrar.split("&");
        for(int i = 0; i<prar.length; i++){
            if(prar[i].contains("bookId")){
                String bookId = prar[i].replace("bookId","").replace("=","").trim();
                id = Integer.valueOf(bookId);
                break;
            }
        }
        //从服务器获取指定book的Info信息
        Runnable task = new Runnable() {
            @Override
            public void run() {
                //从服务器端获取BookInfo
                String json = DownLoadManger.downJson(NetConst.serverIp + NetConst.bookInfoURL + "?bookId=" + id);
                // An empty string from downJson means no data and is reported as message 0;
                // otherwise the JSON travels as the obj of message 1.
                if(json.equals(""))
                    handler.sendEmptyMessage(0);
                else{//通过Message把json交给主线程
                    Message msg = handler.obtainMessage(1, json);
                    handler.sendMessage(msg);
                }
            }
        };
        Thread mThread = new Thread(task);
        mThread.start();
    }

    /**
     * Created on the main thread together with the activity, so handleMessage runs there and may
     * show toasts and start activities.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    Toast.makeText(WebRead.this,"没有资源",Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    LibraryBook book = ReadJson.getBookByJosn(msg.obj.toString()).get(0);
                    insertBook(book);
                    break;
            }
        }
    };

    private void insertBook(LibraryBook book){
        DBHelper helper = new DBHelper(this);
        helper.insertLibrary(book);
        helper.closeConnection();
        // The book travels as an intent extra under "book"; finish() then removes this screen from
        // the back stack.
        Intent intent = new Intent(this, ReadFragment.class);
        intent.putExtra("book", book);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's history; only when no history is left does it
        // close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);


    }
}
