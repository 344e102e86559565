/*
 * Lets a user request a password-recovery email for a username. The button checks that the field
 * is not blank, shows a blocking progress dialog and passes the untrimmed username to the user
 * controller. Success and a NOT_FOUND error lead to the same info dialog, whose OK button closes
 * the screen. Any other error goes to the shared API error handler.
 */
package app.lanroria.merchant.View.Activities.Auth;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.lanroria.merchant.Controller.UserController;
import app.lanroria.merchant.Interface.API.NetworkListener;
import app.lanroria.merchant.Model.Enums.ApiError;
import app.lanroria.merchant.Network.API.APIClient;
import app.lanroria.merchant.R;
import app.lanroria.merchant.Utility.DialogsUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class RecoverPasswordActivity extends AppCompatActivity implements View.OnClickListener {


    TextInputEditText username_edittext;
    TextInputLayout username_inputlayout;
    Button btn_recoverpsw;

    MaterialDialog dialog_progress;
    MaterialDialog.Builder dialogBuilder;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recoverpassword);

        initUI();
        initDialog();
    }


    /**
     * Same configuration as the login screen: indeterminate, and it cannot be dismissed by the
     * user while a request is pending.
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

        username_edittext = findViewById(R.id.username_edittext);
        username_inputlayout = findViewById(R.id.username_inputlayout);
        btn_recoverpsw = findViewById(R.id.btn_recoverpsw);
        btn_recoverpsw.setOnClickListener(this);
    }


    /**
     * The request runs only when the trimmed username is non-empty; otherwise an error is shown on
     * the field and no call is made.
     */
    public void doRecoverPsw() {

        String username = username_edittext.getText().toString();

        if (!username.trim().isEmpty()) {

            username_inputlayout.setErrorEnabled(false);
            // Shown before the call so that both callbacks have a dialog to dismiss.
            dialog_progress.show();

            UserController.getUserController().doRecoverPassword(username, new NetworkListener() {
                @Override
                public void onResponse(Object data) {

                    dialog_progress.dismiss();

                    // The screen closes only when OK is pressed, so the message stays readable
                    // until the user dismisses it.
                    DialogsUtil.showDialogButtonOK(RecoverPasswordActivity.this, getString(R.string.info), getString(R.string.riceverai_a_breve_mail_rec_psw), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            dialog.dismiss();
                            RecoverPasswordActivity.this.finish();
                        }
                    });
                }

                @Override
                public void onError(ApiError error, int statCode) {

                    dialog_progress.dismiss();

                    // An unknown user gets the same message, so existing accounts are not revealed
                    if (error == ApiError.NOT_FOUND) {

                        DialogsUtil.showDialogButtonOK(RecoverPasswordActivity.this, getString(R.string.info), getString(R.string.riceverai_a_breve_mail_rec_psw), new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                dialog.dismiss();
                                RecoverPasswordActivity.this.finish();
                            }
                        });
                    }

                    else {

                        // The activity stays open after these errors, so the user can correct the
                        // username and retry.
                        APIClient.handleStandardError(RecoverPasswordActivity.this, error);
                    }

                }
            });


        }

        else {

            username_inputlayout.setErrorEnabled(true);
            username_edittext.setError(getString(R.string.completa_campo_username));
        }

    }


    @Override
    public void onClick(View v) {

        // Only the recovery button is registered with this listener in initUI.
        switch (v.getId()) {

            case R.id.btn_recoverpsw: {

                doRecoverPsw();
                break;
            }
        }
    }
}
