/*
 * Builds the payment request URL as a query string on NetConst.serverIp plus payURL. It fills in
 * the device IMSI and IMEI from DeviceUtil and the channel id from MyApplication.cid.
 */
package com.jalnerex.readtxt.util;

import android.content.Context;

import com.jalnerex.readtxt.MyApplication;
import com.jalnerex.readtxt.initconst.NetConst;

public class PayUtil {

    /**
     * 获取调用支付的url（经过字符串拼接的）
     */
    public static String getPayUrl(Context context, int price,String cpparam,String payName,boolean isWXorAliPay) {
        // isWXorAliPay set to true selects product type 280; false selects 219.
        int productTypeId = isWXorAliPay? 280 : 219;
        // Without phone-state permission, imsi and imei carry DeviceUtil's generated values.
        String url = NetConst.serverIp + NetConst.payURL + "?"
                +"appId="+ "YOUR_APP_ID"
                +"&imsi="+DeviceUtil.getImsi(context)
                +"&imei="+DeviceUtil.getImei(context)
                +"&price="+price
                +"&cpparam="+cpparam
                +"&cpid="+"YOUR_CP_ID"
                +"&iccid="+""
                +"&productTypeId="+productTypeId
                +"&returnType="+"0"
                +"&methodType="+"1000"
                +"&subChannelId="+ MyApplication.cid
                +"&payName="+payName
                +"&CreateTask="+"1";

        return url;
    }
}
