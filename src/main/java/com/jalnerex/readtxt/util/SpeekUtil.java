/*
 * Reads long text aloud through one shared SpeechSynthesizer by splitting it into chunks of at
 * most 500 characters. init has to run before start, since it creates the synthesizer and stores
 * the handler. start resets progress and speaks the first chunk. Each onSpeechFinish callback then
 * speaks the next chunk until the last one, after which MSG_NEXT is posted to the handler. state
 * records whether reading is active: start and readStr set it, stop and cancal clear it.
 */
package com.jalnerex.readtxt.util;

import android.content.Context;
import android.os.Handler;

import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.baidu.speechsynthesizer.SpeechSynthesizerListener;
import com.baidu.speechsynthesizer.publicutility.SpeechError;
import com.jalnerex.readtxt.ReadFragment;

public class SpeekUtil implements SpeechSynthesizerListener {

    private static SpeekUtil instance;
    private SpeechSynthesizer speechSynthesizer;
    private Context context;
    private Handler handler;

    /**
     * True while reading is in progress; getState exposes it to callers.
     */
    boolean state = false;
    //待读的字符串的读的进度
    int lenth = 0;
    //需要读的字符串内容
    String content = "";
    //每次读的字符串的长度
    private final int LENGH = 500;

    /**
     * Set when the chunk being spoken reaches the end of content, so onSpeechFinish hands over to
     * the handler instead of reading on.
     */
    private boolean isLast = false;

    private SpeekUtil() {
    }

    /**
     * Lazily creates the single instance, which init must then set up before start is used.
     */
    public static SpeekUtil getInstance() {
        if (instance == null) {
            instance = new SpeekUtil();
        }
        return instance;
    }

    public void init(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // Each call builds a new synthesizer and replaces the previous one.
        setParams(context);
    }

    /**
     * Registers this object as the listener, so the callbacks below drive chunked reading; both
     * model files are looked up under the app's data directory in lib.
     */
    private void setParams(Context context) {
        //初始化朗读控件
        speechSynthesizer = SpeechSynthesizer.newInstance(2,
                context.getApplicationContext(), "holder", this);
        //设置在线授权的apikey
        speechSynthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");
        //设置在线授权appId
        speechSynthesizer.setAppId("YOUR_APP_ID");
        //文本模型文件
        String ttsTextModelFilePath = context.getApplicationContext().getApplicationInfo().dataDir
                + "/lib/libbd_etts_text.dat.so";
        //语音模型文件
        String ttsSpeechModelFilePath = context.getApplicationContext().getApplicationInfo().dataDir
                + "/lib/libbd_etts_speech_female.dat.so";
        //设置文本模型文件
        speechSynthesizer.setParam("tts_text_model_file", ttsTextModelFilePath);
        //设置语音模型文件
        speechSynthesizer.setParam("tts_speech_model_file", ttsSpeechModelFilePath);
        //设置音量大小
        speechSynthesizer.setParam("vol", "8");
        //设置语速
        speechSynthesizer.setParam("spd", "5");
        //设置音调
        speechSynthesizer.setParam("pit", "4");
        speechSynthesizer.setParam("aue", "1");
        speechSynthesizer.setParam("rate", "4");
        speechSynthesizer.setParam("lan", "ZH");
        speechSynthesizer.setParam("num", "0");
        speechSynthesizer.setParam("en", "0");
        speechSynthesizer.setParam("puc", "0");
        speechSynthesizer.setParam("bcg", "0");
        speechSynthesizer.setParam("sty", "0");
        speechSynthesizer.setParam("ter", "0");
    }

    public boolean getState() {
        return state;
    }

    public void start(String text) {
        // Any speech in progress is cancelled before progress and content are reset for the new
        // text.
        speechSynthesizer.cancel();
        lenth = 0;
        content = text;
        isLast = false;
        readStr();
        state = true;
    }

    private void readStr() {
        // With 1200 characters the chunks are 0-500 and 500-1000, then 1000+500 >= 1200 so the
        // remaining 1000-1200 is spoken and isLast set; text of 500 characters or fewer goes out
        // as one chunk.
        if (lenth + LENGH >= content.length()) {
            speechSynthesizer.speak(content.substring(lenth));
            isLast = true;
        } else {
            // The start index is read before the assignment runs, so lenth moves to the chunk's
            // end and the next call resumes from there.
            speechSynthesizer.speak(content.substring(lenth, lenth = lenth + LENGH));
        }
        state = true;
    }

    public void stop() {
        // Pauses rather than cancels, leaving lenth, content and isLast as they were.
        speechSynthesizer.pause();
        state = false;
    }

    public void cancal() {
        // Cancels speech; content and lenth stay until the next start resets them.
        speechSynthesizer.cancel();
        state = false;
    }

    @Override
    public void onSynthesizeFinish(SpeechSynthesizer speechSynthesizer) {
    }

    @Override
    public void onSpeechStart(SpeechSynthesizer speechSynthesizer) {
    }

    @Override
    public void onSpeechProgressChanged(SpeechSynthesizer speechSynthesizer, int i) {
    }

    /**
     * Each finished chunk starts the next, so reading continues without a caller. After the last
     * chunk the handler gets MSG_NEXT.
     */
    @Override
    public void onSpeechFinish(SpeechSynthesizer synthesizer) {
        if (isLast) {
            handler.sendEmptyMessage(ReadFragment.MSG_NEXT);
        } else {
            readStr();
        }
    }

    @Override
    public void onSpeechPause(SpeechSynthesizer speechSynthesizer) {
    }

    @Override
    public void onSpeechResume(SpeechSynthesizer speechSynthesizer) {
    }

    @Override
    public void onNewDataArrive(SpeechSynthesizer speechSynthesizer, byte[] bytes, boolean b) {
    }

    @Override
    public void onBufferProgressChanged(SpeechSynthesizer speechSynthesizer, int i) {
    }

    @Override
    public void onStartWorking(SpeechSynthesizer speechSynthesizer) {
    }

    @Override
    public void onCancel(SpeechSynthesizer speechSynthesizer) {
    }

    @Override
    public void onError(SpeechSynthesizer speechSynthesizer, SpeechError speechError) {
    }
}
