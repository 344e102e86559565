/*
 * Runs the login screen: an intro panel gives way to the credential form, a link opens password
 * recovery, and the login button checks both fields before sending them through the user
 * controller. onCreate needs a fixed order: the session-expired flag is read from the intent, then
 * views are bound, then the progress dialog is built, and only then can loadData show its
 * snackbar, which is anchored to a bound view. A reply is accepted only when the user has a
 * product read or write permission. In that case the auth data is stored, the error-reporting user
 * is set, and the task is replaced by the fleet list or the main screen.
 */
package app.lanroria.merchant.View.Activities.Auth;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.lanroria.merchant.Controller.UserController;
import app.lanroria.merchant.Interface.API.NetworkListener;
import app.lanroria.merchant.Model.DTO.AuthResponseDTO;
import app.lanroria.merchant.Model.DTO.UserLoginDTO;
import app.lanroria.merchant.Model.Enums.ApiError;
import app.lanroria.merchant.Model.Enums.PermissionCode;
import app.lanroria.merchant.MyApplication;
import app.lanroria.merchant.Network.API.APIClient;
import app.lanroria.merchant.R;
import app.lanroria.merchant.Utility.DialogsUtil;
import app.lanroria.merchant.Utility.SentryUtil;
import app.lanroria.merchant.View.Activities.ListFleetActivity;
import app.lanroria.merchant.View.Activities.MainActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    Button btn_login;
    TextInputEditText username_edit_text;
    TextInputEditText password_edit_text;
    TextInputLayout password_inputlayout;
    TextInputLayout username_inputlayout;
    TextView txt_recoverpsw_click;
    ConstraintLayout constrailayout_login;
    Button btn_go_login;
    /**
     * Blocking progress dialog. It is shown just before the login request and dismissed first
     * thing in both the response and the error callback.
     */
    MaterialDialog dialog_progress;
    MaterialDialog.Builder dialogBuilder;

    /**
     * Stays false when the intent has no extras. Bundle.getBoolean also gives false when the key
     * is absent, so only an explicit true triggers the session-expired snackbar.
     */
    boolean from_session_expired = false;

    /**
     * linear_login holds the credential form and layout_beforelogin the intro panel; btn_go_login
     * switches from the second to the first.
     */
    LinearLayout linear_login;
    LinearLayout layout_beforelogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getDataFromExtras();
        initUI();
        initDialog();
        loadData();
    }


    public void getDataFromExtras() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            from_session_expired = extras.getBoolean("from_session_expired");
        }


    }

    /**
     * Must run after initUI, because the snackbar is anchored to constrailayout_login, which is
     * null until bound.
     */
    public void loadData() {

        if (from_session_expired) {

            Snackbar.make(constrailayout_login,getString(R.string.sessione_scaduta_ripeti_il_login),Snackbar.LENGTH_LONG).show();
        }

    }


    /**
     * progress(true, 0) makes the dialog indeterminate. cancelable(false) stops back presses and
     * outside touches from hiding it while a request is pending.
     */
    public void initDialog() {

        dialogBuilder = new MaterialDialog.Builder(this)
                .title(R.string.attenzione)
                .content(R.string.elaborazione_in_corso)
                .widgetColorRes(R.color.colorPrimary)
                .cancelable(false)
                .progress(true, 0);

        dialog_progress = dialogBuilder.build();
    }



    public void initUI() {

        constrailayout_login = findViewById(R.id.constrailayout_login);
        linear_login = findViewById(R.id.linear_login);
        layout_beforelogin = findViewById(R.id.layout_beforelogin);
        btn_go_login = findViewById(R.id.btn_go_login);
        btn_go_login.setOnClickListener(this);
        password_edit_text = findViewById(R.id.password_edit_text);
        btn_login = findViewById(R.id.btn_login);
        username_edit_text = findViewById(R.id.username_edit_text);
        txt_recoverpsw_click = findViewById(R.id.txt_recoverpsw_click);
        // OR-ing in the underline flag keeps the text's existing paint flags, so the recovery text
        // is only underlined and otherwise unchanged.
        txt_recoverpsw_click.setPaintFlags(txt_recoverpsw_click.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        txt_recoverpsw_click.setTextColor(getResources().getColor(R.color.colorPrimary));
        password_inputlayout = findViewById(R.id.password_inputlayout);
        username_inputlayout = findViewById(R.id.username_inputlayout);
        txt_recoverpsw_click.setOnClickListener(this);
        btn_login.setOnClickListener(this);
    }


    /**
     * Checks the username first, then the password. A field that is empty or only whitespace gets
     * an error and no request is sent; for example, username "  " trims to empty, so the password
     * is never checked. The values sent are the untrimmed originals.
     */
    public void doLogin() {

        final String username = username_edit_text.getText().toString();
        final String psw = password_edit_text.getText().toString();




        if (!username.trim().isEmpty()) {


            username_inputlayout.setErrorEnabled(false);


            if (!psw.trim().isEmpty()) {




                // Shown before the asynchronous call so that every path through the callbacks
                // below has a dialog to dismiss.
                dialog_progress.show();
                password_inputlayout.setErrorEnabled(false);

                UserLoginDTO credentials = new UserLoginDTO(username, psw);
                UserController.getUserController().doLogin(credentials, new NetworkListener() {
                    @Override
                    public void onResponse(Object response) {
                        dialog_progress.dismiss();


                        // A null reply is handled like a server error and also recorded as an
                        // error-reporting event, so the user stays on the login form.
                        if (response != null) {

                            AuthResponseDTO data = (AuthResponseDTO) response;

                            // Either permission is enough. Without both, an info dialog is shown
                            // and nothing is stored, so the user remains logged out on this
                            // screen.
                            if (data.getUser().hasPermission(PermissionCode.PRODUCT_READ) || data.getUser().hasPermission(PermissionCode.PRODUCT_WRITE)) {

                                // Set Auth Data
                                MyApplication.myPreferencesUtil.setAuthData(data);

                                // Called only after the auth data has been saved just above.
                                SentryUtil sentryUtil = SentryUtil.getSentryUtil(getApplicationContext());
                                sentryUtil.initUser();

                                // Vado alla home

                                if (data.getUser().hasPermission(PermissionCode.USER_MULTI_FLEET)) {

                                    // Multi-fleet users pick a fleet first; this intent carries
                                    // both "fromLogin" and "from"="home". finishAffinity closes
                                    // this activity and those below it in the task, so back does
                                    // not return to login.
                                    Intent i = new Intent(LoginActivity.this, ListFleetActivity.class);
                                    i.putExtra("fromLogin", true);
                                    i.putExtra("from","home");
                                    LoginActivity.this.startActivity(i);
                                    LoginActivity.this.finishAffinity();
                                }else {

                                    Intent i = new Intent(LoginActivity.this, MainActivity.class);
                                    i.putExtra("fromLogin", true);
                                    LoginActivity.this.startActivity(i);
                                    LoginActivity.this.finishAffinity();
                                }

                            }else {

                                DialogsUtil.showDialogButtonOK(LoginActivity.this,getString(R.string.info),getString(R.string.checkPermissionUsageApp));
                            }

                        }

                        else {

                            APIClient.handleStandardError(LoginActivity.this, ApiError.SERVER);
                            MyApplication.getSentryUtil().simpleEvent("[Error] Login Data null");
                        }
                    }


                    @Override
                    public void onError(ApiError error, int statCode) {

                        dialog_progress.dismiss();

                        // A wrong username or password shows an error under the password field.
                        // Every other error goes to the shared API handler.
                        if (error == ApiError.AUTH) {

                            password_inputlayout.setErrorEnabled(true);
                            password_inputlayout.setError(getString(R.string.username_e_la_psw_non_corrispondono));
                        }else {

                            APIClient.handleStandardError(LoginActivity.this, error);
                        }
                    }
                });
            }

            else {

                password_inputlayout.setErrorEnabled(true);
                password_edit_text.setError(getString(R.string.completa_campo_psw));
            }

        }else{

            username_inputlayout.setErrorEnabled(true);
            username_edit_text.setError(getString(R.string.completa_campo_username));
        }


    }

    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view's id; all three views registered in initUI route here.
        switch (v.getId()) {

            case R.id.btn_login: {

                doLogin();
                break;
            }

            // Opens recovery without finishing this activity, so going back from it returns to the
            // login form.
            case R.id.txt_recoverpsw_click: {

                this.overridePendingTransition(0, 0);
                Intent i =  new Intent(LoginActivity.this,RecoverPasswordActivity.class);


                startActivity(i);
                break;
            }

            case R.id.btn_go_login: {

                // Reveals the form and removes the intro panel from layout; there is no path back
                // to the panel on this screen.
                linear_login.setVisibility(View.VISIBLE);
                layout_beforelogin.setVisibility(View.GONE);
                break;
            }




        }


    }
}
