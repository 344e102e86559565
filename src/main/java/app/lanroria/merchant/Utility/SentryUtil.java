/*
 * Wraps the Sentry Java client's static API. initSentry initializes the global client with the
 * Android factory, sets server name and environment, and then attaches the stored user. The other
 * methods forward breadcrumbs, messages and exceptions through Sentry's static calls, which use
 * that client. An instance holds only a context, and getSentryUtil lazily creates one shared
 * instance, kept in the public static field.
 */
package app.lanroria.merchant.Utility;

import android.content.Context;

import app.lanroria.merchant.MyApplication;

import io.sentry.Sentry;
import io.sentry.SentryClient;
import io.sentry.android.AndroidSentryClientFactory;
import io.sentry.event.BreadcrumbBuilder;
import io.sentry.event.UserBuilder;

public class SentryUtil {
    public static SentryUtil sentryUtil;
    Context mCtx;
    public SentryUtil(Context context){
        mCtx = context;
    }

    public void initSentry() {
        // Only one call to Sentry.init is needed, as an instance is saved statically for later use.
        SentryClient client = Sentry.init("https://SENTRY_PUBLIC_KEY@sentry.io/SENTRY_PROJECT_ID", new AndroidSentryClientFactory(this.mCtx));
        client.setServerName("https://backend.example/");
        client.setEnvironment("IT_PROD");
        initUser();
    }
    /**
     * Passes the stored username to setUser. Nothing is set when there is no auth data or no user.
     */
    public void initUser() {
        if( MyApplication.myPreferencesUtil.getAuthData()!=null) {
            if( MyApplication.myPreferencesUtil.getAuthData().getUser()!=null) {
               this.setUser( MyApplication.myPreferencesUtil.getAuthData().getUser().getUsername());
            }
        }
    }
    public void unsafeMethodTryCrash() {
        throw new UnsupportedOperationException("You shouldn't call this!");
    }

    /**
     * The value goes into the email field of the Sentry user and replaces any user already on the
     * context.
     */
    public void setUser(String email) {
        Sentry.getContext().setUser(new UserBuilder().setEmail(email).build());
    }

    public void breadcrumb(String breadcrumb) {
        Sentry.getContext().recordBreadcrumb(
                new BreadcrumbBuilder().setMessage(breadcrumb).build()
        );
    }

    public void simpleEvent(String simpleEvent) {
        Sentry.capture(simpleEvent);
    }

    public void simpleExceptionThrowable(Throwable exception) {
        Sentry.capture(exception);
    }


    public void simpleException(Exception exception) {
        Sentry.capture(exception);
    }

    /**
     * ctx is used only on the first call; later calls return the existing instance and ignore the
     * argument.
     */
    public static SentryUtil getSentryUtil(Context ctx) {
        if(SentryUtil.sentryUtil==null)
            SentryUtil.setSentryUtil(new SentryUtil(ctx));

        return SentryUtil.sentryUtil;
    }

    public static void setSentryUtil(SentryUtil sentryUtil) {
        SentryUtil.sentryUtil = sentryUtil;
    }
}
