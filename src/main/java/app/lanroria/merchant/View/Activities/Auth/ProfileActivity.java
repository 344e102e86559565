/*
 * Shows the logged-in user's profile and current merchant, with back, logout and change-merchant
 * actions in a custom toolbar. loadData reads the user from the auth data in preferences each time
 * it runs, so it can be run again after the fleet list returns. Name, surname, email and role
 * share one rule: null hides the label and value, blank shows a not-available string, and anything
 * else is shown as is. Multi-fleet users see the fleet stored in preferences and an edit button
 * that opens the fleet list for a result. Other users see the fleet attached to their own user
 * record, with the button hidden.
 */
package app.lanroria.merchant.View.Activities.Auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.lanroria.merchant.Controller.UserController;
import app.lanroria.merchant.Model.Enums.PermissionCode;
import app.lanroria.merchant.Model.POJO.Fleet;
import app.lanroria.merchant.Model.POJO.User;
import app.lanroria.merchant.MyApplication;
import app.lanroria.merchant.R;
import app.lanroria.merchant.View.Activities.ListFleetActivity;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code that marks a return from the fleet list, so onActivityResult knows to reload
     * the merchant shown.
     */
    public static final int REQUEST_UPDATE_MERCHANT = 4502;

    Toolbar toolbar;
    TextView txt_title_toolbar;
    ImageButton btn_back;
    ImageButton btn_logout;
    Button btn_modifica_merchant;

    TextView txt_name_label;
    TextView txt_surname_label;
    TextView txt_email_label;
    TextView txt_type_user_label;
    TextView txt_merchant_label;
    TextView txt_name_value;
    TextView txt_surname_value;
    TextView txt_email_value;
    TextView txt_type_user_value;
    TextView txt_merchant_value;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        initUI();
        loadData();
    }



    public void initUI() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The default title is suppressed because txt_title_toolbar, set below, carries the screen
        // title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        btn_logout = findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(this);

        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        txt_title_toolbar = findViewById(R.id.txt_title_toolbar);
        txt_title_toolbar.setText(R.string.profile);

        btn_modifica_merchant = findViewById(R.id.btn_modifica_merchant);
        btn_modifica_merchant.setOnClickListener(this);

        txt_name_label = findViewById(R.id.txt_name_label);
        txt_surname_label = findViewById(R.id.txt_surname_label);
        txt_email_label = findViewById(R.id.txt_email_label);
        txt_type_user_label = findViewById(R.id.txt_tipologia_utente_label);
        txt_merchant_label = findViewById(R.id.txt_merchant_label);

        txt_name_value = findViewById(R.id.txt_name_value);
        txt_surname_value = findViewById(R.id.txt_surname_value);
        txt_email_value = findViewById(R.id.txt_email_value);
        txt_type_user_value = findViewById(R.id.txt_type_user_value);
        txt_merchant_value = findViewById(R.id.txt_merchant_value);

    }


    @Override
    public void onClick(View v) {


        switch (v.getId()) {

            case R.id.btn_back: {

                finish();
                break;
            }

            case R.id.btn_logout: {

                // The activity is passed in so the controller has a context for the logout.
                UserController.getUserController().doLogout(this);
                break;
            }

            case R.id.btn_modifica_merchant: {

                // The permission is checked again at click time from the stored auth data. Users
                // without it get no action, matching the hidden button.
                if (MyApplication.myPreferencesUtil.getAuthData().getUser().hasPermission(PermissionCode.USER_MULTI_FLEET)) {

                    Intent i = new Intent(this, ListFleetActivity.class);
                    startActivityForResult(i, REQUEST_UPDATE_MERCHANT);
                }
                break;
            }
        }


    }


    public void loadData() {

        User user = MyApplication.myPreferencesUtil.getAuthData().getUser();


        // With no stored user, every view keeps the text and visibility set by the layout.
        if (user != null) {

            // Example: null hides both name views; "   " trims to empty and shows the
            // not-available string; any other value is shown untrimmed.
            if (user.getFirstName() == null) {

                txt_name_value.setVisibility(View.GONE);
                txt_name_label.setVisibility(View.GONE);
            }

            else {

                if (user.getFirstName().trim().isEmpty()) {

                    txt_name_value.setText(getString(R.string.non_disponibile));

                }else {

                    txt_name_value.setText(user.getFirstName());
                }

                // loadData can run more than once, so views hidden by an earlier run with a null
                // value are shown again once a value is present.
                if (txt_name_value.getVisibility() == View.GONE) {

                    txt_name_value.setVisibility(View.VISIBLE);
                    txt_name_label.setVisibility(View.VISIBLE);
                }
            }



            if (user.getLastName() == null) {

                txt_surname_value.setVisibility(View.GONE);
                txt_surname_label.setVisibility(View.GONE);
            }

            else {

                if (user.getLastName().trim().isEmpty()) {

                    txt_surname_value.setText(getString(R.string.non_disponibile));

                }else {

                    txt_surname_value.setText(user.getLastName());
                }

                if (txt_surname_value.getVisibility() == View.GONE) {

                    txt_surname_value.setVisibility(View.VISIBLE);
                    txt_surname_label.setVisibility(View.VISIBLE);
                }
            }




            if (user.getEmail() == null) {

                txt_email_value.setVisibility(View.GONE);
                txt_email_label.setVisibility(View.GONE);
            }

            else {

                if (user.getEmail().trim().isEmpty()) {

                    txt_email_value.setText(getString(R.string.non_disponibile));

                }else {

                    txt_email_value.setText(user.getEmail());
                }

                if (txt_email_value.getVisibility() == View.GONE) {

                    txt_email_value.setVisibility(View.VISIBLE);
                    txt_email_label.setVisibility(View.VISIBLE);
                }
            }



            if (user.getRole() == null) {

                txt_type_user_value.setVisibility(View.GONE);
                txt_type_user_label.setVisibility(View.GONE);
            }

            else {

                if (user.getRole().trim().isEmpty()) {

                    txt_type_user_value.setText(getString(R.string.non_disponibile));

                }else {

                    txt_type_user_value.setText(user.getRole());
                }

                if (txt_type_user_value.getVisibility() == View.GONE) {

                    txt_type_user_value.setVisibility(View.VISIBLE);
                    txt_type_user_label.setVisibility(View.VISIBLE);
                }
            }


            // Only multi-fleet users can change merchant. Their current merchant comes from the
            // fleet saved in preferences, not from the user record.
            if (user.hasPermission(PermissionCode.USER_MULTI_FLEET)) {

                btn_modifica_merchant.setVisibility(View.VISIBLE);

                if (MyApplication.myPreferencesUtil.getFleet() != null) {

                    Fleet f = MyApplication.myPreferencesUtil.getFleet();
                    txt_merchant_value.setText(f.getName());
                }

                else {

                    txt_merchant_value.setText(getString(R.string.non_impostato));
                }


            }else {

                btn_modifica_merchant.setVisibility(View.GONE);

                // A missing fleet or a null name shows the not-set string; an empty name is shown
                // as it is.
                Fleet fleet = user.getFleet();
                if (fleet != null && fleet.getName() != null) {

                    txt_merchant_value.setText(fleet.getName());

                }else {

                    txt_merchant_value.setText(getString(R.string.non_impostato));
                }
            }
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Reloads for any result code, including a cancelled fleet choice, so the merchant shown
        // always matches what preferences hold.
        if (requestCode == REQUEST_UPDATE_MERCHANT) {

            loadData();
        }
    }
}
