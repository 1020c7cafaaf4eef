package com.cynezo.yuekan.common;

import android.app.Application;

/**
 * Holds the Application for the helpers that need a context without being given one (prefs, the
 * server_url setting). YueKan calls init first thing in onCreate.
 */
public class AppManager {

    private static final AppManager instance = new AppManager();

    private Application application;

    private AppManager() {
    }

    public static AppManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
