/*
 * Entry screen that checks Google Play for a newer app version through AppUpdaterUtils each time
 * it resumes, before routing the user. If an update exists, the update dialog is shown and routing
 * stops. If not, startActivity waits briefly on a background thread, then goes to login when no
 * auth data is stored, or refreshes the token and routes by permission. Users without product read
 * or write are told so and sent to login. Multi-fleet users with no stored fleet go to
 * ListFleetActivity, and the rest go to MainActivity. A failed update check shows an info dialog
 * whose button runs the check again.
 */
package app.lanroria.merchant.View.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.lanroria.merchant.Controller.UserController;
import app.lanroria.merchant.Interface.API.NetworkListener;
import app.lanroria.merchant.Model.Enums.ApiError;
import app.lanroria.merchant.Model.Enums.PermissionCode;
import app.lanroria.merchant.MyApplication;
import app.lanroria.merchant.Network.API.APIClient;
import app.lanroria.merchant.R;
import app.lanroria.merchant.Utility.DialogsUtil;
import app.lanroria.merchant.View.Activities.Auth.LoginActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.appupdater.AppUpdaterUtils;
import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;

public class SplashActivity extends AppCompatActivity {

    /**
     * Forwarded to LoginActivity as the "json" extra. Nothing in this class assigns it, so it is
     * passed as null.
     */
    String json = null;

    //<editor-fold desc="APP">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Called from onResume rather than onCreate, so the check repeats each time the screen
        // returns to the foreground.
        goNextView();
    }
    //</editor-fold>

    //<editor-fold desc="INIT">
    public void goNextView(){
        AppUpdaterUtils appUpdaterUtils = new AppUpdaterUtils(this)
                .setUpdateFrom(UpdateFrom.GOOGLE_PLAY)
                .withListener(new AppUpdaterUtils.UpdateListener() {
                    @Override
                    public void onSuccess(Update update, Boolean isUpdateAvailable) {
                        Log.e("Latest Version", update.getLatestVersion());
                        Log.e("Latest Version Code", "" + update.getLatestVersionCode());
                        Log.e("Release notes", update.getReleaseNotes());
                        Log.e("URL", "" + update.getUrlToDownload());
                        Log.e("Is update available?", Boolean.toString(isUpdateAvailable));

                        // When an update exists, routing stops here and the update dialog is the
                        // only way onward.
                        if(isUpdateAvailable){
                            DialogsUtil.showDialogUpdateApp(SplashActivity.this, update.getUrlToDownload().toString());
                        }else{
                            startActivity();
                        }
                    }

                    @Override
                    public void onFailed(AppUpdaterError error) {
                        Log.d("AppUpdater Error", "Something went wrong");

                        DialogsUtil.showDialogAssociateInfo(
                                SplashActivity.this,
                                getString(R.string.info),
                                getString(R.string.problemi_verifica_pres_agg_app),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // OK restarts the whole update check, so a failure that
                                        // keeps happening brings this dialog back each time.
                                        goNextView();
                                    }
                                }
                        );
                    }
                });

        appUpdaterUtils.start();
    }

    public void startActivity(){
        Thread thread = new Thread(){

            @Override
            public void run() {
                try{
                    // A short pause before routing. An interrupt only prints the stack trace, and
                    // the finally block still routes.
                    sleep(300);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }finally {
                    // Stored auth data decides between refreshing the session and going straight
                    // to login.
                    if(MyApplication.myPreferencesUtil.getAuthData() != null) {
                        UserController.getUserController().refreshToken(new NetworkListener() {
                            @Override
                            public void onResponse(Object obj) {

                                // Uses the same rule as MainActivity.checkRoles: the user needs at
                                // least one of product read or product write.
                                if(!(MyApplication.myPreferencesUtil.getAuthData().getUser().hasPermission(PermissionCode.PRODUCT_READ) || MyApplication.myPreferencesUtil.getAuthData().getUser().hasPermission(PermissionCode.PRODUCT_WRITE))){
                                    DialogsUtil.showDialogButtonOK(
                                            SplashActivity.this,
                                            getString(R.string.info),
                                            getString(R.string.checkPermissionUsageApp),
                                            new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                                    goToLogin();
                                                }
                                            }
                                    );
                                }else{
                                    Intent intent;
                                    // The picker opens only when both conditions hold, so a
                                    // multi-fleet user with a stored fleet goes straight home.
                                    // "from" is "home", so the picker opens MainActivity after a
                                    // choice.
                                    if(MyApplication.myPreferencesUtil.getAuthData().getUser().hasPermission(PermissionCode.USER_MULTI_FLEET) && MyApplication.myPreferencesUtil.getFleet() == null){
                                        intent = new Intent(SplashActivity.this, ListFleetActivity.class);
                                        intent.putExtra("from", "home");
                                    }else{
                                        intent = new Intent(SplashActivity.this, MainActivity.class);
                                        intent.putExtra("fromLogin", true);
                                    }
                                    // Set for both targets, though ListFleetActivity reads only
                                    // "from".
                                    intent.putExtra("fromLogin", true);
                                    startActivity(intent);
                                    // finishAffinity also closes the activities below this one in
                                    // the task, so back does not return to the splash.
                                    finishAffinity();
                                }
                            }

                            @Override
                            public void onError(ApiError error, int error_code) {
                                // AUTH expires the session. Network, server and generic errors
                                // show their message, and OK tries again.
                                if(error == ApiError.AUTH){
                                    UserController.getUserController().sessioneExpired(SplashActivity.this);
                                } else {
                                    // The retry callback restarts from the delayed thread and
                                    // skips the update check.
                                    APIClient.handleStandardError(SplashActivity.this, error, (dialog, which) -> startActivity());
                                }
                            }
                        });
                    }else{
                        goToLogin();
                    }
                }
            }
        };

        thread.start();

    }

    /**
     * Shared exit to login, used when no auth data is stored or the user lacks product
     * permissions. It clears the task the same way as the main route.
     */
    public void goToLogin(){
        Intent i = new Intent(SplashActivity.this, LoginActivity.class);
        i.putExtra("json", json);
        startActivity(i);
        finishAffinity();
    }
    //</editor-fold>
}
