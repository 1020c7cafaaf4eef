/*
 * Holds the reader's display and reading settings as public fields of one shared object, loaded
 * from the private preferences file "mark" when that object is built. Callers change the fields
 * directly and must call saveData to keep them. readData and saveData use matching key strings, so
 * a key renamed in only one of them loses the stored value.
 */
package com.jalnerex.readtxt.user;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.jalnerex.readtxt.MyApplication;
import com.jalnerex.readtxt.helper.DBHelper;

public class UserData {
	/**
	 * Only one object is kept at a time: getInstance builds it lazily and createInstance replaces
	 * it.
	 */
	private static UserData instance=null;
	/**
	 * Built for each new object from the static appContext, so it uses whatever context was set
	 * before the constructor ran.
	 */
	private SharedPreferences sp = appContext
			.getSharedPreferences("mark", Context.MODE_PRIVATE);
	// The application until MainActivity names itself, so a screen the system brings back first
	// still finds the preferences; only the activity's application context is kept.
	private static Context appContext = MyApplication.getApplication();
	public DBHelper dbHelper;

	/**
	 * Counter for local books: AsyncSetApprove pre-increments it and negates it, so their ids run
	 * -1, -2 and so on.
	 */
	public int locolCount=0;
	public boolean showProgress;
	public boolean showSystem;
	public boolean showTopMsg;
	public boolean animationFlip;
	public boolean showPower;
	public boolean flipVolumeKey;
	public boolean isPortrait;
	public boolean isNight = false;
	public int animType=2;
	public int fontSize=30;
	public int lineSize;
	public int fontColor;
	public int bgColor;
	public int light=30;
	public int autoTime=10;
	public int goldNum=0;
	/**
	 * readData runs after the field initializers, so its getInt defaults win: a fresh install gets
	 * fontSize 25 and light 70, not 30.
	 */
	private UserData(){
		readData();
	}
	public static UserData getInstance() {
		if(instance==null)
			instance=new UserData();
		return instance;
		
	}
	public static void createInstance(Activity context) {
		// Must come before the constructor call, because the new object's sp reads appContext
		// while it is being built.
		appContext=context.getApplicationContext();
		instance=new UserData();
	}
	public boolean getGuid(){
		return sp.getBoolean("guid", true);
	}
	public void guided(){
		SharedPreferences.Editor edit=sp.edit();
		edit.putBoolean("guid", false);
		edit.commit();
	}
	public void readData(){
		locolCount=sp.getInt("locolCount", 0);
		showProgress = getDate("progress");
		showSystem = getDate("system");
		showTopMsg = getDate("topmsg");
		animationFlip = getDate("aflip");
		showPower = getDate("power");
		flipVolumeKey = getDate("filpkey");
		isPortrait = getDate("isPortrait");
		isNight = sp.getBoolean("isNight", false);
		fontSize = sp.getInt("fontSize", 25);
		lineSize = sp.getInt("lineSize",15);
		fontColor=sp.getInt("fontColor", Color.rgb(28, 28, 28));
		bgColor=sp.getInt("bgColor",1);
		light=sp.getInt("light", 70);
		autoTime=sp.getInt("autoTime", 10);
		goldNum=sp.getInt("goldNum", 0);
		animType=sp.getInt("animType", 2);
	}
	/**
	 * Missing keys read as true, so all seven toggles read through here start on. isNight is read
	 * directly and starts off.
	 */
	public boolean getDate(String tag){
		boolean backDatTag;
		backDatTag = sp.getBoolean(tag, true);
		return backDatTag;
	}
	/**
	 * commit writes synchronously, so this call blocks until the file is written.
	 */
	public void saveData() {
		SharedPreferences.Editor edit = sp.edit();

		edit.putInt("locolCount", locolCount);
		edit.putBoolean("progress", showProgress);
		edit.putBoolean("system", showSystem);
		edit.putBoolean("topmsg", showTopMsg);
		edit.putBoolean("aflip", animationFlip);
		edit.putBoolean("power", showPower);
		edit.putBoolean("filpkey", flipVolumeKey);
		edit.putBoolean("isPortrait", isPortrait);
		edit.putBoolean("isNight", isNight);
		edit.putInt("fontSize", fontSize);
		edit.putInt("lineSize",lineSize);
		edit.putInt("fontColor", fontColor);
		edit.putInt("bgColor", bgColor);
		edit.putInt("light", light);
		edit.putInt("autoTime", autoTime);
		edit.putInt("goldNum", goldNum);
		edit.putInt("animType", animType);
		edit.commit();
	}

	public boolean isInit() {
		return sp.getBoolean("isInit", false);
	}

	public void setInit() {
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("isInit", true);
		edit.commit();
	}
	
}
