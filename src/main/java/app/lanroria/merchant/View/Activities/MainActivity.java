/*
 * Home screen that shows the tag button only to users with product read or write permission,
 * beside profile, info and reload buttons. onCreate reads the "fromLogin" extra, binds the views
 * and then runs checkRoles. Every screen launched from here uses REQUEST_UPDATE_FLEET, so coming
 * back from any of them reruns checkRoles. The tag button opens the tagger directly, or first
 * opens ListFleetActivity when a multi-fleet user has no stored fleet. A long press on the info
 * button gathers the app log and user details and offers them to a mail app through a chooser.
 */
package app.lanroria.merchant.View.Activities;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import app.lanroria.merchant.Model.Enums.PermissionCode;
import app.lanroria.merchant.MyApplication;
import app.lanroria.merchant.R;
import app.lanroria.merchant.Utility.DialogsUtil;
import app.lanroria.merchant.Utility.LogUtil;
import app.lanroria.merchant.View.Activities.Auth.ProfileActivity;
import app.lanroria.merchant.View.Activities.Tagger.MainTaggerActivity;

import com.hmomeni.progresscircula.ProgressCircula;

import java.io.File;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener{

    /**
     * Intent extras, kept so getDataFromExtras can read fromLogin. It is null when the intent
     * carries none.
     */
    Bundle bundle;
    Toolbar toolbar;
    ProgressCircula progressBar;
    RelativeLayout rel_ricarica_modalita;
    TextView txt_title_toolbar, txt_errore_caricamento;
    ImageButton btn_info, btn_profile;
    Button btn_tag, btn_ricarica;

    /**
     * Passed on unchanged to MainTaggerActivity, and false when the extra is absent.
     */
    boolean fromLogin = false;
    /**
     * One request code is shared by the profile, tagger and fleet-picker launches.
     * onActivityResult checks only this code and ignores the result code.
     */
    public static final int REQUEST_UPDATE_FLEET = 4502;

    //<editor-fold desc="APP">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getDataFromExtras();

        initUI();

        loadData();
    }
    //</editor-fold>

    //<editor-fold desc="INIT">
    public void loadData(){
        txt_title_toolbar.setText(getString(R.string.home));

        // The title is set once, then visibility is applied from the stored permissions.
        checkRoles();
    }

    public void checkRoles(){
        // The reload panel and progress indicator are hidden here, and this method never shows
        // them.
        rel_ricarica_modalita.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        // The button is hidden only when the user has neither permission, so either one alone
        // keeps it visible. This line needs getAuthData and its user to be non-null.
        if (!MyApplication.myPreferencesUtil.getAuthData().getUser().hasPermission(PermissionCode.PRODUCT_WRITE) && !MyApplication.myPreferencesUtil.getAuthData().getUser().hasPermission(PermissionCode.PRODUCT_READ)) {
            btn_tag.setVisibility(View.GONE);
        } else {
            btn_tag.setVisibility(View.VISIBLE);
        }
    }
    
    public void getDataFromExtras(){
        this.bundle = getIntent().getExtras();
        if(bundle != null){
            this.fromLogin = bundle.getBoolean("fromLogin");
        }
    }

    public void initUI(){

        toolbar = findViewById(R.id.toolbar);
        txt_title_toolbar = findViewById(R.id.txt_title_toolbar);
        setSupportActionBar(toolbar);
        // The toolbar shows its title in txt_title_toolbar instead of the built-in action bar
        // title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        progressBar = findViewById(R.id.progressBar);

        btn_profile = findViewById(R.id.btn_profile);
        btn_profile.setOnClickListener(this);

        btn_info = findViewById(R.id.btn_info);
        btn_info.setOnClickListener(this);
        // One button has two actions: a tap shows the about dialog and a long press sends the log.
        btn_info.setOnLongClickListener(this);

        btn_tag = findViewById(R.id.btn_tag);
        btn_tag.setOnClickListener(this);

        btn_ricarica = findViewById(R.id.btn_ricarica);
        btn_ricarica.setOnClickListener(this);

        rel_ricarica_modalita = findViewById(R.id.rel_ricarica_modalita);

        txt_errore_caricamento = findViewById(R.id.txt_errore_caricamento);
    }
    //</editor-fold>

    //<editor-fold desc="AZIONI">
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_info:
                DialogsUtil.showDialogButtonOKGravityCenterInfoPrivacy(
                        this,
                        getString(R.string.info),
                        getString(R.string.app_name) + "\nv 2.1.0\n"+"\n"+ "Copyright © 2020 Northwind Cold S.r.l\n"+"All Rights Reserved"
                );
                break;
            case R.id.btn_profile:
                startActivityForResult(new Intent(this, ProfileActivity.class), REQUEST_UPDATE_FLEET);
                break;
            case R.id.btn_tag:

                // There are three paths. A multi-fleet user with a stored fleet goes to the
                // tagger. A multi-fleet user without one goes to the fleet picker tagged "tag",
                // which opens the tagger after a choice. Everyone else goes straight to the
                // tagger.
                if(MyApplication.myPreferencesUtil.getAuthData().getUser().hasPermission(PermissionCode.USER_MULTI_FLEET)){
                    if(MyApplication.myPreferencesUtil.getFleet() != null){
                        Intent intent = new Intent(this, MainTaggerActivity.class);
                        intent.putExtra("fromLogin", fromLogin);
                        startActivityForResult(intent, REQUEST_UPDATE_FLEET);
                    }else{
                        Intent intent = new Intent(MainActivity.this, ListFleetActivity.class);
                        intent.putExtra("from", "tag");
                        startActivityForResult(intent, REQUEST_UPDATE_FLEET);
                    }
                }else{
                    Intent intent = new Intent(this, MainTaggerActivity.class);
                    intent.putExtra("fromLogin", fromLogin);
                    startActivityForResult(intent, REQUEST_UPDATE_FLEET);
                }
                break;
            case R.id.btn_ricarica:
                // Reload only re-checks permissions from the stored auth data and makes no network
                // call.
                checkRoles();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code, including a cancel from the back button, triggers the refresh.
        if(requestCode == REQUEST_UPDATE_FLEET){
            checkRoles();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if(v.getId() == R.id.btn_info){
            sendLog();
        }

        // Returning false leaves the long press unconsumed.
        return false;
    }

    public void sendLog(){
        // The value is used as a file path. A null or whitespace-only value counts as no log and
        // shows the same empty-log dialog.
        String log = LogUtil.getLog(this);

        if(log != null) {
            if (!log.trim().isEmpty()) {
                // Starts empty and gains one line for each non-null field, so with no auth data
                // the mail body is empty.
                String info_user = "";

                if(MyApplication.myPreferencesUtil.getAuthData() != null) {
                    if (MyApplication.myPreferencesUtil.getAuthData().getUser() != null) {

                        if (MyApplication.myPreferencesUtil.getAuthData().getUser().getFirstName() != null) {
                            info_user += "\nNome: " + MyApplication.myPreferencesUtil.getAuthData().getUser().getFirstName();
                        }

                        if (MyApplication.myPreferencesUtil.getAuthData().getUser().getLastName() != null) {
                            info_user += "\nCognome: " + MyApplication.myPreferencesUtil.getAuthData().getUser().getLastName();
                        }

                        if (MyApplication.myPreferencesUtil.getAuthData().getUser().getEmail() != null) {
                            info_user += "\nEmail: " + MyApplication.myPreferencesUtil.getAuthData().getUser().getEmail();
                        }

                        // A fleet chosen in preferences takes priority and adds its id and name.
                        // Otherwise the user's own fleet adds only its id.
                        if(MyApplication.myPreferencesUtil.getFleet() != null){
                            info_user += "\nMerchant: " + MyApplication.myPreferencesUtil.getFleet().getId() + "\tName:" + MyApplication.myPreferencesUtil.getFleet().getName();
                        }else if(MyApplication.myPreferencesUtil.getAuthData().getUser().getFleet() != null){
                            info_user += "\nMerchant: "+MyApplication.myPreferencesUtil.getAuthData().getUser().getFleet().getId();
                        }
                    }
                }

                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@merchant.example", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Log App " + getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, info_user);
                // The authority is the package name plus ".fileprovider" and must match a
                // FileProvider declared for the app. The log file must sit in a path that provider
                // exposes, or getUriForFile throws IllegalArgumentException.
                Uri logUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(log));
                intent.putExtra(Intent.EXTRA_STREAM, logUri);
                // The read grant reaches the mail app through the clip data, which ACTION_SENDTO
                // does not fill from the stream.
                intent.setClipData(ClipData.newRawUri("", logUri));
                // Gives the receiving app temporary read access to the log URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, getString(R.string.invia_tramite)));
            }else{
                DialogsUtil.showDialogButtonOK(
                        this,
                        getString(R.string.info),
                        getString(R.string.log_vuoto)
                );
            }
        }else{
            DialogsUtil.showDialogButtonOK(
                    this,
                    getString(R.string.info),
                    getString(R.string.log_vuoto)
            );        }
    }
    //</editor-fold>


}
