/*
 * Builds Retrofit clients for URL and turns request failures into ApiError values, which the
 * handleStandardError methods then show as dialogs. Callers use getClient for plain calls or
 * getClientAuth, which adds a bearer token read from MyApplication.myPreferencesUtil on every
 * request. Each call builds a new OkHttp and Retrofit pair and also stores it in the static
 * retrofit field. Failed HTTP responses go through getError(int) and thrown exceptions through
 * getError(Throwable). The ApiError that comes back is passed to one of three dialog helpers,
 * which differ in which errors they show and how they report the button press.
 */
package app.lanroria.merchant.Network.API;

import android.app.Activity;
import android.content.DialogInterface;

import app.lanroria.merchant.BuildConfig;
import app.lanroria.merchant.Model.Enums.ApiError;
import app.lanroria.merchant.MyApplication;
import app.lanroria.merchant.R;
import app.lanroria.merchant.Utility.DialogsUtil;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Api Client for Retrofit2
 */

public class APIClient {

    public static final String ENV = "IT_PROD";
    public static final String DOMAIN = "https://backend.shop.example/";
    public static final String VERSION_API = "";

    /**
     * Retrofit's baseUrl must end in "/"; with VERSION_API empty, URL is just DOMAIN, which
     * already ends in one. The system property merchant.api.url points the app at another backend.
     */
    public static final String URL = System.getProperty("merchant.api.url", DOMAIN+VERSION_API);

    /**
     * Holds the client built by the most recent getClient or getClientAuth call; neither method
     * reads it back, so every call still returns a newly built instance.
     */
    private static Retrofit retrofit = null;

    public static final String PLATFORM = "android";
    public static final String USER_TYPE = "staff";


    public static Retrofit getClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Full request and response bodies are logged only in debug builds; release builds log
        // nothing.
        logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();

        return retrofit;
    }


    /**
     * Works like getClient, but adds an interceptor that sets the Authorization header and gives
     * the call, read and write phases 60 seconds each. The token is fetched as each request runs,
     * not when the client is built, so a token saved after this call still reaches later requests.
     * If getAuthData() returns null at that moment, the interceptor throws NullPointerException.
     */
    public static Retrofit getClientAuth() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The logging interceptor was added first, so the request it logs is this
                        // original one, before the Authorization header below is added.
                        Request original = chain.request();

                        // Request customization: add request headers
                        Request.Builder requestBuilder = original.newBuilder()
                                .addHeader("Authorization", "Bearer "+ MyApplication.myPreferencesUtil.getAuthData().getToken());

                        Request request = requestBuilder.build();
                        return chain.proceed(request);
                    }
                }).callTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();

        return retrofit;
    }


    /**
     * Any code not matched below falls to GENERIC, so a 500 or a 400 yields GENERIC while a 502
     * yields SERVER.
     */
    public static ApiError getError(int code) {
        ApiError apiError;

        if(code == 401)
            apiError = ApiError.AUTH;
        else if(code == 403)
            apiError = ApiError.PERMISSION_ERROR;
        else if(code == 404)
            apiError = ApiError.NOT_FOUND;
        else if(code == 512 || code == 502)
            apiError = ApiError.SERVER;
        else
            apiError = ApiError.GENERIC;

        return apiError;
    }

    /**
     * t must be non-null, because printStackTrace is called on it first. An unresolved host maps
     * to NETWORK, while a refused connection or a timeout both map to SERVER.
     */
    public static ApiError getError(Throwable t) {
        ApiError apiError;
        t.printStackTrace();
        if(t instanceof UnknownHostException)
            apiError = ApiError.NETWORK;
        else if(t instanceof ConnectException)
            apiError = ApiError.SERVER;
        else if (t instanceof SocketTimeoutException)
            apiError = ApiError.SERVER;
        else
            apiError = ApiError.GENERIC;

        return apiError;
    }


    /**
     * Shows a dialog with a single OK button and a message chosen by apiError. AUTH, NOT_FOUND and
     * null match no branch, so nothing is shown and the caller must handle those cases itself.
     */
    public static void handleStandardError(Activity context, ApiError apiError){
        if(apiError == ApiError.NETWORK){
            DialogsUtil.showDialogButtonOK(context,
                    context.getString(R.string.info),
                    context.getString(R.string.ops_risulti_offline_assicurati_di_essereconnesso));
        }
        else if(apiError == ApiError.PERMISSION_ERROR){
            DialogsUtil.showDialogButtonOK(context,
                    context.getString(R.string.info),
                    context.getString(R.string.checkPermissionUsageApp));
        }
        else if(apiError == ApiError.SERVER){
            DialogsUtil.showDialogButtonOK(context,
                    context.getString(R.string.info),
                    context.getString(R.string.errore_di_elaborazione_server));
        }
        else if(apiError == ApiError.GENERIC){
            DialogsUtil.showDialogButtonOK(context,
                    context.getString(R.string.info),
                    context.getString(R.string.errore_generico));
        }

    }

    /**
     * Passes singleButtonCallback to the dialog so the caller learns when OK is pressed. Unlike
     * the two-argument form it has no PERMISSION_ERROR branch, so that error, like AUTH and
     * NOT_FOUND, shows nothing and the callback never runs.
     */
    public static void handleStandardError(Activity context, ApiError apiError, MaterialDialog.SingleButtonCallback singleButtonCallback){
        if(apiError == ApiError.NETWORK){
            DialogsUtil.showDialogButtonOK(context,
                    context.getString(R.string.info),
                    context.getString(R.string.ops_risulti_offline_assicurati_di_essereconnesso),
                    singleButtonCallback);
        }
        else if(apiError == ApiError.SERVER){
            DialogsUtil.showDialogButtonOK(context,
                    context.getString(R.string.info),
                    context.getString(R.string.errore_di_elaborazione_server),
                    singleButtonCallback);
        }
        else if(apiError == ApiError.GENERIC){
            DialogsUtil.showDialogButtonOK(context,
                    context.getString(R.string.info),
                    context.getString(R.string.errore_generico),
                    singleButtonCallback);
        }

    }

    /**
     * Shows the same three messages as the callback variant through showDialogAssociateInfo with a
     * DialogInterface listener; any other apiError shows nothing and the listener is never called.
     */
    public static void handleStandardErrorDark(Activity context, ApiError apiError, DialogInterface.OnClickListener onClickListener){
        if(apiError == ApiError.NETWORK){
            DialogsUtil.showDialogAssociateInfo(context,
                    context.getString(R.string.info),
                    context.getString(R.string.ops_risulti_offline_assicurati_di_essereconnesso),
                    onClickListener);
        }
        else if(apiError == ApiError.SERVER){
            DialogsUtil.showDialogAssociateInfo(context,
                    context.getString(R.string.info),
                    context.getString(R.string.errore_di_elaborazione_server),
                    onClickListener);
        }
        else if(apiError == ApiError.GENERIC){
            DialogsUtil.showDialogAssociateInfo(context,
                    context.getString(R.string.info),
                    context.getString(R.string.errore_generico),
                    onClickListener);
        }

    }



}
