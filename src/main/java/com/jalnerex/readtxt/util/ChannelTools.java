/*
 * Static helpers that build a random digit string, fetch an interval value from the server into
 * Const, and make three display calls into Mo. All three display calls share one listener pattern:
 * onNoAD logs its argument under "ADERRORINFO", and onADShow and onADClicked send MobclickAgent
 * events named "adshow-" or "adclick-" followed by the position string. onADClosed does nothing in
 * any of them.
 */
package com.jalnerex.readtxt.util;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.jalnerex.readtxt.initconst.Const;
import com.jalnerex.readtxt.initconst.NetConst;
import com.mo.union.Mo;
import com.mo.union.inter.MOADListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ChannelTools {




    /**
     * 獲取規定長度的隨機數
     */
    public static String getRandomStr(int length) {
        // Each pass appends one digit from 0 to 9, so length 3 may give "072" with the leading
        // zero kept. A length of 0 or less gives an empty string.
        Random random = new Random();
        String str = "";
        for (int i = 0; i < length; i++) {
            str += random.nextInt(10);
        }
        return str;
    }

    /**
     * Blocks on a network call, so it must run off the main thread. Only a connection timeout, of
     * five seconds, is set.
     */
    public static void getUpdateInterval(final int  type) {
        //Get請求
        HttpParams httpParams = new BasicHttpParams();
        //設置連接超時時間
        HttpConnectionParams.setConnectionTimeout(httpParams, 5 * 1000);

        HttpClient httpClient = new DefaultHttpClient(httpParams);
        HttpGet httpGet = new HttpGet(NetConst.serverIp + NetConst.adIntervalURL + "?type=" + type);
        try {
            //发送get请求
            HttpResponse httpResponse = httpClient.execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                JSONObject jsonObject = new JSONObject(result);
                System.out.println("result~~~"+result);
                // For a body {"time":"30"}, type 1 sets Const.updateInADInterval to 30 and type 2
                // sets updateBannerADInterval; any other type changes nothing. A missing or
                // non-numeric time throws, the last catch swallows it, and the value stays as it
                // was.
                if (type==1)Const.updateInADInterval = Integer.valueOf(jsonObject.optString("time"));
                else if (type==2)Const.updateBannerADInterval= Integer.valueOf(jsonObject.optString("time"));
            } else {
                Log.d("vivi","\u7f03\u6220\u7cb6\u95bf\u6b12\ue1e4\u5bee\u509a\u7236\u951b\ufffd!!!");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        // Reached after success and after any caught Exception, so the client's connections are
        // released in both cases.
        httpClient.getConnectionManager().shutdown();
    }


    public static void showBannerAd(final Activity activity, ViewGroup viewGroup,final String pos) {

        // A GONE container is made visible first so the result has room. An INVISIBLE one is left
        // as it is.
        if (viewGroup.getVisibility() == View.GONE) {
            viewGroup.setVisibility(View.VISIBLE);
        }
        Mo.showBanner(activity, viewGroup,pos, new MOADListener() {
            @Override
            public void onNoAD(Object o) {

                Log.d("ADERRORINFO",o.toString());

            }
            @Override
            public void onADClicked() {

                MobclickAgent.onEvent(activity,"adclick-"+pos);

            }

            @Override
            public void onADShow(String platform) {

             MobclickAgent.onEvent(activity,"adshow-"+pos);

            }
            @Override
            public void onADClosed() {


            }
        });
    }

    public static void showInterstitial(final Activity activity, final String pos) {

        // No container is passed here, unlike in the banner and native calls.
        Mo.showInterstitial(activity, null, pos, new MOADListener() {
            @Override
            public void onNoAD(Object o) {

                Log.d("ADERRORINFO",o.toString());

            }

            @Override
            public void onADShow(String platform) {
                MobclickAgent.onEvent(activity,"adshow-"+pos);

            }
            @Override
            public void onADClosed() {


            }
            @Override
            public void onADClicked() {

                MobclickAgent.onEvent(activity,"adclick-"+pos);


            }
        });


    }

    public static void showNative(final Activity activity, ViewGroup viewGroup,final String pos) {

        if (viewGroup.getVisibility() == View.GONE) {
            viewGroup.setVisibility(View.VISIBLE);
        }
        // Clears whatever a previous call left in the container before asking for new content.
        if (viewGroup.getChildCount() > 0) {
            viewGroup.removeAllViews();
        }
        Mo.showNative(activity, viewGroup, pos, new MOADListener() {
            @Override
            public void onNoAD(Object o) {

                Log.d("ADERRORINFO",o.toString());

            }
            @Override
            public void onADShow(String platform) {
                MobclickAgent.onEvent(activity,"adshow-"+pos);

            }
            @Override
            public void onADClosed() {


            }

            @Override
            public void onADClicked() {

                MobclickAgent.onEvent(activity,"adclick-"+pos);


            }

        });

    }


}
