/*
 * Same callback shape as OkHttpResult, but the success response arrives as a raw string.
 */
package com.jalnerex.readtxt.okhttp;

public interface OkHttpResult2 {
    //返回码
    int onSuccess(String response);
    //失败,返回错误信息
    void onFailure(String error);
}
