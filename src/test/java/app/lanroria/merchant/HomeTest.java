/*
 * Covers the screens around home: the fleet list and where a choice leads, the tag button by role,
 * the about dialog and privacy policy, the profile, and the log mail sent on a long press. Each
 * test signs in through AppDriver, which gives the first screen after login, then taps views and
 * follows the activities they start. Checks read Robolectric shadows (result codes, the next
 * started intent, dialog text) and the state kept in MyApplication.myPreferencesUtil. Session
 * expiry is produced by replacing the backend after sign-in.
 */
package app.lanroria.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.lanroria.merchant.Utility.LogUtil;
import app.lanroria.merchant.View.Activities.Auth.LoginActivity;
import app.lanroria.merchant.View.Activities.Auth.PrivacyPolicyActivity;
import app.lanroria.merchant.View.Activities.Auth.ProfileActivity;
import app.lanroria.merchant.View.Activities.ListFleetActivity;
import app.lanroria.merchant.View.Activities.MainActivity;
import app.lanroria.merchant.View.Activities.Tagger.MainTaggerActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * Fleet choice, home, privacy policy, profile and sending the log.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends BackendTest {

    /**
     * This is used with the multi-fleet user, whose list holds three fleets.
     */
    ListView fleetList(Activity fleets) {
        ListView list = fleets.findViewById(R.id.list_merchant);
        // The wait is on the adapter and its count because the list is filled only after the
        // fleets are fetched.
        AppDriver.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        return list;
    }

    /** Taps the fleet at the position and confirms; gives the screen opened, if any. */
    Activity chooseFleet(Activity fleets, int position) {
        AppDriver.chooseFleet(fleets, position);
        // Whoever opened the list, choosing a fleet finishes it with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(fleets).getResultCode());
        assertTrue(fleets.isFinishing());
        // Whether a screen follows depends on how the list was opened. In this file, sign-in and
        // the from=tag extra lead to home or the tagger, while a plain start or the profile's
        // change button starts nothing.
        Intent next = shadowOf(fleets).getNextStartedActivity();
        // A null result tells callers that the list only returned its result.
        return next == null ? null : AppDriver.start(next);
    }

    @Test
    public void choosingAFleetStoresItAndOpensHome() {
        // For the multi-fleet user, signIn lands on the fleet list rather than on home.
        Activity fleets = AppDriver.signIn("giulia");
        Activity home = chooseFleet(fleets, 1);
        // The chosen fleet at position 1 is stored in the preferences before home opens.
        assertEquals("Flotta Sud", MyApplication.myPreferencesUtil.getFleet().getName());
        assertEquals(MainActivity.class, home.getClass());
    }

    @Test
    public void fleetListRoutesByFromAndReloadsOnPull() throws Exception {
        AppDriver.signIn("giulia");
        // With from set to tag, the choice opens the tagger instead of home.
        Activity fromTag = AppDriver.start(new Intent(MyApplication.mCtx, ListFleetActivity.class).putExtra("from", "tag"));
        assertEquals(MainTaggerActivity.class, chooseFleet(fromTag, 0).getClass());
        // This clears the activities started by the first list, so the plain list's check below
        // sees only its own.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity plain = AppDriver.start(new Intent(MyApplication.mCtx, ListFleetActivity.class));
        // The adapter is kept to detect a reload, which installs a new adapter instance.
        Object firstAdapter = fleetList(plain).getAdapter();
        SwipeRefreshLayout swipe = plain.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout has no public getter for its listener, so reflection reads the
        // private field, and onRefresh is then called as a pull gesture would call it.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The reload counts as done only when the adapter has been replaced and the spinner has
        // stopped.
        AppDriver.waitUntil(() -> fleetList(plain).getAdapter() != firstAdapter && !swipe.isRefreshing());
        // Opened without from, the list starts nothing after the choice.
        assertNull(chooseFleet(plain, 0));
    }

    @Test
    public void fleetListWithExpiredSessionOpensLogin() throws Exception {
        AppDriver.signIn("giulia");
        // The stored session belongs to the stopped backend; the fleet fetch against the new one
        // ends in login.
        backend.stop();
        backend = AppDriver.backend();
        Activity fleets = AppDriver.start(new Intent(MyApplication.mCtx, ListFleetActivity.class));
        Activity login = AppDriver.follow(fleets);
        assertEquals(LoginActivity.class, login.getClass());
        // The login screen is told that it was opened for an expired session.
        assertTrue(login.getIntent().getBooleanExtra("from_session_expired", false));
    }

    @Test
    public void homeShowsTagButtonByRoleAndRechecksOnReload() {
        // This user's role shows the tag button on the home screen reached at sign-in.
        Activity home = AppDriver.signIn("anna");
        View tag = home.findViewById(R.id.btn_tag);
        assertEquals(View.VISIBLE, tag.getVisibility());
        // Another user's auth is stored without signing in again, and only the reload button makes
        // home read it.
        AppDriver.storeAuthOf("luca");
        home.findViewById(R.id.btn_ricarica).performClick();
        assertEquals(View.GONE, tag.getVisibility());
        // A freshly started home also reads the stored auth, so the button stays hidden.
        Activity noRole = AppDriver.start(new Intent(MyApplication.mCtx, MainActivity.class));
        assertEquals(View.GONE, noRole.findViewById(R.id.btn_tag).getVisibility());
    }

    @Test
    public void tagButtonOpensTaggerOrFleetListFirst() {
        Activity home = AppDriver.signIn("mario");
        home.findViewById(R.id.btn_tag).performClick();
        Activity tagger = AppDriver.follow(home);
        assertEquals(MainTaggerActivity.class, tagger.getClass());
        // The tagger asks for the storage permission that the log needs.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(tagger).getLastRequestedPermission().requestedPermissions[0]);

        // The fleet is chosen and then cleared, so the preference is null while the user still
        // belongs to several fleets; the tag button then sends them to the fleet list with from
        // set to tag.
        chooseFleet(AppDriver.signIn("giulia"), 0);
        MyApplication.myPreferencesUtil.setFleet(null);
        Activity multi = AppDriver.start(new Intent(MyApplication.mCtx, MainActivity.class));
        multi.findViewById(R.id.btn_tag).performClick();
        Activity fleets = AppDriver.follow(multi);
        assertEquals(ListFleetActivity.class, fleets.getClass());
        assertEquals("tag", fleets.getIntent().getStringExtra("from"));
    }

    @Test
    public void infoShowsAboutDialogWhosePrivacyButtonOpensThePolicy() {
        Activity home = AppDriver.signIn("mario");
        home.findViewById(R.id.btn_info).performClick();
        // The about text starts with the app name and then a version line.
        MaterialDialog about = (MaterialDialog) AppDriver.waitForDialog();
        assertTrue(AppDriver.dialogText(about).startsWith(text(R.string.app_name) + "\nv 2.1.0"));
        // The about dialog's negative action is the button that opens the privacy policy.
        AppDriver.press(about, DialogAction.NEGATIVE);
        Activity privacy = AppDriver.follow(home);
        assertEquals(PrivacyPolicyActivity.class, privacy.getClass());
        // The policy is loaded into the WebView as data, so its text is checked through the
        // shadow's last loaded data.
        assertTrue(shadowOf(((android.webkit.WebView) privacy.findViewById(R.id.webview))).getLastLoadData().data.contains("Dichiarazione sulla privacy"));
        // The action bar's up item closes the policy.
        shadowOf(privacy).clickMenuItem(android.R.id.home);
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void profileShowsFieldsByTheNullBlankValueRule() {
        // The seed profile of this user covers the separate cases: a shown name, a surname
        // replaced by the not-available text, and an email whose value and label are both hidden.
        Activity home = AppDriver.signIn("anna");
        home.findViewById(R.id.btn_profile).performClick();
        ProfileActivity profile = (ProfileActivity) AppDriver.follow(home);
        assertEquals("Anna", ((TextView) profile.findViewById(R.id.txt_name_value)).getText().toString());
        assertEquals(text(R.string.non_disponibile), ((TextView) profile.findViewById(R.id.txt_surname_value)).getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.txt_email_value).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.txt_email_label).getVisibility());
        assertEquals("staff", ((TextView) profile.findViewById(R.id.txt_type_user_value)).getText().toString());
        assertEquals("Flotta Sud", ((TextView) profile.findViewById(R.id.txt_merchant_value)).getText().toString());
        // The change-fleet button is hidden for this user.
        assertEquals(View.GONE, profile.findViewById(R.id.btn_modifica_merchant).getVisibility());
        profile.findViewById(R.id.btn_back).performClick();
        assertTrue(profile.isFinishing());
    }

    @Test
    public void profileChangesFleetOfMultiFleetUserAndReloads() {
        AppDriver.signIn("giulia");
        // The profile is started straight after sign-in, with no fleet chosen, so the merchant
        // shows as not set.
        ProfileActivity profile = (ProfileActivity) AppDriver.start(new Intent(MyApplication.mCtx, ProfileActivity.class));
        TextView merchant = profile.findViewById(R.id.txt_merchant_value);
        assertEquals(text(R.string.non_impostato), merchant.getText().toString());
        profile.findViewById(R.id.btn_modifica_merchant).performClick();
        Activity fleets = AppDriver.follow(profile);
        // The list opened from the profile starts nothing after the choice.
        assertNull(chooseFleet(fleets, 1));
        // Delivering the list's result back to the profile makes it show the chosen fleet.
        AppDriver.returnResult(profile, fleets);
        assertEquals("Flotta Sud", merchant.getText().toString());
    }

    @Test
    public void longPressOnInfoSendsTheZippedLog() throws Exception {
        Activity home = AppDriver.signIn("mario");
        // Before the storage permission is granted and the log is started, the long press only
        // reports an empty log and starts no mail.
        home.findViewById(R.id.btn_info).performLongClick();
        assertEquals(text(R.string.log_vuoto), AppDriver.dialogText(AppDriver.waitForDialog()));
        assertNull(shadowOf(home).getNextStartedActivity());

        // Granting the permission and starting the log gives the second long press a log to zip.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LogUtil.logInitApp();
        home.findViewById(R.id.btn_info).performLongClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The mail is wrapped in a chooser, and the SENDTO intent sits in its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The body lists the signed-in user's name, surname, email and merchant id on separate
        // lines.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("\nNome: Mario\nCognome: Rossi\nEmail: mario.rossi@shop.example\nMerchant: 1"));
        // The mail app reads the zip through a content URI that the chooser grants it.
        Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", zip.getScheme());
        // The chooser holds the same URI in its clip data along with the read-grant flag, and that
        // is how the grant reaches the app the user picks.
        assertEquals(zip, chooser.getClipData().getItemAt(0).getUri());
        assertTrue((chooser.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading one byte through the content resolver shows that the zip can be opened and is
        // not empty.
        assertTrue(home.getContentResolver().openInputStream(zip).read() != -1);
    }
}
