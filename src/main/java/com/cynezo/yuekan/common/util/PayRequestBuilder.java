package com.cynezo.yuekan.common.util;

import android.content.Context;

import com.cynezo.yuekan.BuildInfo;
import com.cynezo.yuekan.R;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The pay gateway's order URL (on the server of the string resource server_url). Its JSON reply
 * carries infoState ("0" ok), payUrl and referer (WeChat), android (Alipay) and payStatusUrl.
 */
public final class PayRequestBuilder {

    private PayRequestBuilder() {
    }

    /**
     * @param amount      in fen
     * @param cpOrder     the app's order number
     * @param productName already URL-encoded
     */
    public static String buildOrderUrl(Context context, int amount, String cpOrder, String productName, boolean isWeixin) {
        String query = "app_id=" + BuildInfo.APP_ID
                + "&channel=" + BuildInfo.CHANNEL_CODE
                + "&amount=" + amount
                + "&cp_order=" + cpOrder
                + "&product=" + productName
                + "&pay_type=" + (isWeixin ? "wx" : "alipay");
        return context.getString(R.string.server_url) + "/paygate/order?" + query + "&sign=" + md5(query);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
