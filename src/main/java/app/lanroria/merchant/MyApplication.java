package app.lanroria.merchant;

import android.app.Application;
import android.content.Context;

import app.lanroria.merchant.Utility.LogUtil;
import app.lanroria.merchant.Utility.MyPreferencesUtil;
import app.lanroria.merchant.Utility.SentryUtil;

public class MyApplication extends Application {

    /**
     * L' oggetto che andrà a gestire le preferenze di questa app
     */
    public static MyPreferencesUtil myPreferencesUtil;

    private static SentryUtil sentryUtil;


    //serve per chiamare il context qualsiasi punto
    public static Context mCtx;

    @Override
    public void onCreate() {
        super.onCreate();


        //Creo il "gestore" delle preferenze per tutta l' app
        myPreferencesUtil= new MyPreferencesUtil(this);

        // The context is stored here so that getSentryUtil can build one even when no other
        // reference to the application exists.
        mCtx = this;

        //inizializzo sentry-io
        sentryUtil = new SentryUtil(this);
        sentryUtil.initSentry();

        //creo i log di init app
        LogUtil.logInitApp();

    }

    /**
     * If no instance is set yet, this builds one from mCtx without calling initSentry. Before
     * onCreate runs, mCtx is still null.
     */
    public static SentryUtil getSentryUtil() {
        if (sentryUtil==null) {
            sentryUtil = new SentryUtil(mCtx);
        }
        return sentryUtil;
    }

    public void setSentryUtil(SentryUtil sentryUtil) {
        MyApplication.sentryUtil = sentryUtil;
    }
}
