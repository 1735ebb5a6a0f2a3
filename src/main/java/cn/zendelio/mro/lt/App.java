/*
 * Application subclass that stores itself in a static field when created and initialises the
 * uncaught-exception handler singleton, passing AuthActivity.class among its arguments.
 */
package cn.zendelio.mro.lt;

import android.app.Application;

import cn.zendelio.mro.lt.ui.AuthActivity;

import utils.UncaughtExceptionHandlerHelper.CrashApplication;
import utils.UncaughtExceptionHandlerHelper.UncaughtExceptionHandlerImpl;

public class App extends CrashApplication {
    /**
     * Set only in onCreate, so getInstance returns null before the application has been created.
     */
    private static App mApp;

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = this;
        UncaughtExceptionHandlerImpl.getInstance().init(this, false, true, 0L, AuthActivity.class);
    }

    public static Application getInstance() {
        return mApp;
    }

}
