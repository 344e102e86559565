/*
 * Drives the account flows under Robolectric through AppDriver, which taps the real screens. Each
 * test checks what ends up in the stored auth, the next started activity, the shown dialog or
 * field error, and Sentry. Tests break the backend inherited from BackendTest on purpose: they
 * stop it for server-error paths, restart it for retries, or replace it with a newly started one.
 * AppDriver.signIn uses the username plus "123" as the password, which is why "mario123" is
 * searched for in the log.
 */
package app.lanroria.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.lanroria.merchant.View.Activities.Auth.LoginActivity;
import app.lanroria.merchant.View.Activities.Auth.ProfileActivity;
import app.lanroria.merchant.View.Activities.Auth.RecoverPasswordActivity;
import app.lanroria.merchant.View.Activities.ListFleetActivity;
import app.lanroria.merchant.View.Activities.MainActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.appupdater.AppUpdaterUtils;
import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.google.android.material.textfield.TextInputLayout;

import io.sentry.Sentry;

import java.io.ByteArrayOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Start routing, log in, password recovery, session expiry and logout, against the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends BackendTest {
    @After
    public void resetStore() {
        // The store version and failure set by the update test are static, so they are cleared
        // after every test, including one that fails midway.
        AppUpdaterUtils.reset();
    }

    @Test
    public void logInStoresAuthAndOpensHome() {
        // The device log keeps what the HTTP client logs: no body may reach it.
        Logger http = Logger.getLogger(OkHttpClient.class.getName());
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        StreamHandler handler = new StreamHandler(logged, new SimpleFormatter());
        // Handler and logger are both at ALL so no HTTP log record of any level is filtered out
        // before the search.
        handler.setLevel(Level.ALL);
        http.setLevel(Level.ALL);
        http.addHandler(handler);
        Activity home = AppDriver.signIn("mario");
        // StreamHandler buffers its output; without the flush the captured text could still be
        // empty, and both checks below would pass for nothing.
        handler.flush();
        http.removeHandler(handler);
        // A null level makes the logger inherit its parent's level again, undoing setLevel(ALL)
        // for later tests.
        http.setLevel(null);
        assertFalse(logged.toString().contains("mario123"));
        assertFalse(logged.toString().contains(MyApplication.myPreferencesUtil.getAuthData().getToken()));
        assertEquals(MainActivity.class, home.getClass());
        assertEquals("mario", MyApplication.myPreferencesUtil.getAuthData().getUser().getUsername());
        // Sign-in also hands the username to Sentry as the user's email.
        assertEquals("mario", Sentry.getContext().getUser().getEmail());
    }

    @Test
    public void logInFormChecksFieldsAndCredentials() {
        LoginActivity login = AppDriver.submitLogin("", "");
        assertEquals(android.view.View.VISIBLE, login.findViewById(R.id.linear_login).getVisibility());
        // With both fields empty only the username error is checked, and it is checked right after
        // the click, with no waiting.
        assertEquals(text(R.string.completa_campo_username), ((EditText) login.findViewById(R.id.username_edit_text)).getError().toString());

        // A password of one space is rejected like an empty one.
        login = AppDriver.submitLogin("mario", " ");
        assertEquals(text(R.string.completa_campo_psw), ((EditText) login.findViewById(R.id.password_edit_text)).getError().toString());

        LoginActivity wrong = AppDriver.submitLogin("mario", "nope");
        TextInputLayout password = wrong.findViewById(R.id.password_inputlayout);
        // Wrong credentials are only known after the backend replies, so the test waits for the
        // layout's error to appear.
        AppDriver.waitUntil(() -> password.getError() != null);
        assertEquals(text(R.string.username_e_la_psw_non_corrispondono), password.getError().toString());
        assertNull(MyApplication.myPreferencesUtil.getAuthData());
    }

    @Test
    public void logInRoutesByPermission() {
        LoginActivity luca = AppDriver.submitLogin("luca", "luca123");
        // luca's credentials are right, but the permission dialog stops the login: no auth is
        // stored and no screen is started.
        assertEquals(text(R.string.checkPermissionUsageApp), AppDriver.dialogText(AppDriver.waitForDialog()));
        assertNull(MyApplication.myPreferencesUtil.getAuthData());
        assertNull(shadowOf(luca).getNextStartedActivity());

        Activity fleets = AppDriver.signIn("giulia");
        assertEquals(ListFleetActivity.class, fleets.getClass());
        // giulia's sign-in opens the fleet list, marked as coming from "home".
        assertEquals("home", fleets.getIntent().getStringExtra("from"));
    }

    @Test
    public void logInWithBackendDownShowsServerError() {
        // With the backend stopped, the login shows the server-error text.
        backend.stop();
        AppDriver.submitLogin("mario", "mario123");
        assertEquals(text(R.string.errore_di_elaborazione_server), AppDriver.dialogText(AppDriver.waitForDialog()));
    }

    @Test
    public void startWithStoredAuthRefreshesAndRoutes() {
        AppDriver.signIn("mario");
        // Launching with stored auth must refresh it: the token stored after routing differs from
        // the one that sign-in saved.
        String oldToken = MyApplication.myPreferencesUtil.getAuthData().getToken();
        Activity home = AppDriver.follow(AppDriver.launch());
        assertEquals(MainActivity.class, home.getClass());
        assertFalse(oldToken.equals(MyApplication.myPreferencesUtil.getAuthData().getToken()));

        MyApplication.myPreferencesUtil.setAuthData(null);
        AppDriver.signIn("giulia");
        Activity fleets = AppDriver.follow(AppDriver.launch());
        assertEquals(ListFleetActivity.class, fleets.getClass());
        assertEquals("home", fleets.getIntent().getStringExtra("from"));
    }

    @Test
    public void startWithBackendDownShowsServerErrorAndRetries() throws Exception {
        AppDriver.signIn("mario");
        backend.stop();
        Activity splash = AppDriver.launch();
        MaterialDialog error = (MaterialDialog) AppDriver.waitForDialog();
        assertEquals(text(R.string.errore_di_elaborazione_server), AppDriver.dialogText(error));
        // Restarted before retry is pressed, so the repeated start call succeeds and routes to
        // home.
        backend.restart();
        AppDriver.press(error, DialogAction.POSITIVE);
        assertEquals(MainActivity.class, AppDriver.follow(splash).getClass());
    }

    @Test
    public void startWithoutProductPermissionShowsDialogThenLogin() {
        // Auth stored by an earlier session of a user who has no product permission (any more).
        AppDriver.storeAuthOf("luca");
        // A launch with luca's stored auth shows the permission dialog, and confirming it leads to
        // the login screen.
        Activity splash = AppDriver.launch();
        MaterialDialog dialog = (MaterialDialog) AppDriver.waitForDialog();
        assertEquals(text(R.string.checkPermissionUsageApp), AppDriver.dialogText(dialog));
        AppDriver.press(dialog, DialogAction.POSITIVE);
        assertEquals(LoginActivity.class, AppDriver.follow(splash).getClass());
    }

    @Test
    public void expiredSessionAtStartOpensLoginWithSnackbar() throws Exception {
        AppDriver.signIn("mario");
        backend.stop();
        // A newly started backend replaces the field. The launch must then land on login with the
        // session-expired message, so the token stored with the stopped backend is not accepted by
        // the new one.
        backend = AppDriver.backend();
        Activity login = AppDriver.follow(AppDriver.launch());
        assertEquals(LoginActivity.class, login.getClass());
        AppDriver.waitUntil(() -> AppDriver.shows(login, text(R.string.sessione_scaduta_ripeti_il_login)));
    }

    @Test
    public void updateCheckShowsUpdateOrRetryDialog() {
        // The update check takes this store version as newer, so the splash shows the update
        // dialog and starts nothing.
        AppUpdaterUtils.setStoreVersion("2.2.0", 17);
        Activity splash = AppDriver.launch();
        assertEquals(text(R.string.newAppUpdateAvailable), AppDriver.dialogText(AppDriver.waitForDialog()));
        assertNull(shadowOf(splash).getNextStartedActivity());

        AppUpdaterUtils.reset();
        // A failed store check shows a retry AlertDialog instead of routing.
        AppUpdaterUtils.setStoreFailure(AppUpdaterError.NETWORK_NOT_AVAILABLE);
        splash = AppDriver.launch();
        AlertDialog retry = (AlertDialog) AppDriver.waitForDialog();
        assertEquals(text(R.string.problemi_verifica_pres_agg_app), AppDriver.dialogText(retry));
        // Cleared before retry is pressed so the repeated check passes; this test never signs in,
        // so routing ends on login.
        AppUpdaterUtils.reset();
        AppDriver.press(retry, DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class, AppDriver.follow(splash).getClass());
    }

    @Test
    public void recoverPasswordAnswersTheSameForKnownAndUnknownUsers() {
        // A known and an unknown username get the same confirmation, and confirming closes the
        // screen, so the reply does not reveal whether an account exists.
        for (String username : new String[]{"anna", "nobody"}) {
            RecoverPasswordActivity recover = recover(username);
            MaterialDialog dialog = (MaterialDialog) AppDriver.waitForDialog();
            assertEquals(text(R.string.riceverai_a_breve_mail_rec_psw), AppDriver.dialogText(dialog));
            AppDriver.press(dialog, DialogAction.POSITIVE);
            assertTrue(recover.isFinishing());
        }
    }

    @Test
    public void recoverPasswordChecksFieldAndErrors() {
        RecoverPasswordActivity recover = recover(" ");
        // A blank username is rejected before any request: the EditText error is set and the
        // layout's error state is enabled.
        assertEquals(text(R.string.completa_campo_username), ((EditText) recover.findViewById(R.id.username_edittext)).getError().toString());
        assertTrue(((TextInputLayout) recover.findViewById(R.id.username_inputlayout)).isErrorEnabled());

        backend.stop();
        recover = recover("anna");
        Dialog dialog = AppDriver.waitForDialog();
        assertEquals(text(R.string.errore_di_elaborazione_server), AppDriver.dialogText(dialog));
        // On a server error the screen stays open so the user can try again.
        assertFalse(recover.isFinishing());
    }

    /**
     * Opens recovery from a fresh login screen, as a user does: it shows the form, taps the
     * recovery link, brings up the activity that starts, then submits the username.
     */
    RecoverPasswordActivity recover(String username) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_go_login).performClick();
        login.findViewById(R.id.txt_recoverpsw_click).performClick();
        RecoverPasswordActivity recover = (RecoverPasswordActivity) AppDriver.follow(login);
        ((EditText) recover.findViewById(R.id.username_edittext)).setText(username);
        recover.findViewById(R.id.btn_recoverpsw).performClick();
        return recover;
    }

    @Test
    public void logoutClearsAuthAndFleetAndOpensLogin() {
        Activity fleets = AppDriver.signIn("giulia");
        fleets.finish();
        // A fleet is stored by hand so that logout has one to clear.
        MyApplication.myPreferencesUtil.setFleet(new com.google.gson.Gson().fromJson("{\"id\":2,\"name\":\"Flotta Sud\"}", app.lanroria.merchant.Model.POJO.Fleet.class));
        Activity home = AppDriver.start(new android.content.Intent(MyApplication.mCtx, MainActivity.class));
        home.findViewById(R.id.btn_profile).performClick();
        ProfileActivity profile = (ProfileActivity) AppDriver.follow(home);
        profile.findViewById(R.id.btn_logout).performClick();
        assertNull(MyApplication.myPreferencesUtil.getAuthData());
        assertNull(MyApplication.myPreferencesUtil.getFleet());
        assertEquals(LoginActivity.class, AppDriver.follow(profile).getClass());
        // Logout clears the auth and the fleet but keeps the Sentry client.
        assertNotNull(Sentry.getStoredClient());
    }
}
