package app.lanroria.merchant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.lanroria.merchant.Controller.UserController;
import app.lanroria.merchant.Interface.API.NetworkListener;
import app.lanroria.merchant.Model.DTO.AuthResponseDTO;
import app.lanroria.merchant.Model.DTO.UserLoginDTO;
import app.lanroria.merchant.Model.Enums.ApiError;
import app.lanroria.merchant.View.Activities.Auth.LoginActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import shop.ShopBackend;

/**
 * Drives the app as a user does: from the launcher activity, following each screen it starts,
 * against the backend stand-in on the port that the pom sets.
 */
public class AppDriver {

    public static final int PORT = Integer.getInteger("merchant.api.port", 18080);

    public static ShopBackend backend() throws Exception {
        return ShopBackend.start(PORT);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Keeps the main looper running for a while, as time passes on a device. */
    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** In a fleet list, once loaded, taps the fleet at the position and confirms the choice. */
    public static void chooseFleet(Activity fleets, int position) {
        ListView list = fleets.findViewById(R.id.list_merchant);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.performItemClick(null, position, position);
        press((MaterialDialog) waitForDialog(), DialogAction.POSITIVE);
    }

    /** Starts the manifest's launcher activity, as the device's launcher does. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("app.lanroria.merchant");
        return start(intent);
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the activity to start another one, and brings that one up. */
    public static Activity follow(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return start(next[0]);
    }

    /** Hands a finished child's result back to the activity that started it. */
    public static void returnResult(Activity parent, Activity child) {
        Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Signs in through the login form, as a user does, and brings up the screen it opens. */
    public static Activity signIn(String username) {
        return follow(submitLogin(username, username + "123"));
    }

    public static LoginActivity submitLogin(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_go_login).performClick();
        ((EditText) login.findViewById(R.id.username_edit_text)).setText(username);
        ((EditText) login.findViewById(R.id.password_edit_text)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Stores the auth of a session that the user opened earlier, as the app stores it. */
    public static void storeAuthOf(String username) {
        UserController.getUserController().doLogin(new UserLoginDTO(username, username + "123"), new NetworkListener() {
            @Override
            public void onResponse(Object objectResponse) {
                MyApplication.myPreferencesUtil.setAuthData((AuthResponseDTO) objectResponse);
            }

            @Override
            public void onError(ApiError apiError, int responseCode) {
            }
        });
        waitUntil(() -> MyApplication.myPreferencesUtil.getAuthData() != null
                && username.equals(MyApplication.myPreferencesUtil.getAuthData().getUser().getUsername()));
    }

    /** Waits for a dialog other than a progress one to show, and gives it. */
    public static Dialog waitForDialog() {
        waitUntil(() -> latestDialog() != null && latestDialog().isShowing()
                && !(latestDialog() instanceof MaterialDialog && ((MaterialDialog) latestDialog()).getProgressBar() != null));
        return latestDialog();
    }

    /** Whether a view of the window shows the text. */
    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String dialogText(Dialog dialog) {
        if (dialog instanceof MaterialDialog) {
            return ((MaterialDialog) dialog).getContentView().getText().toString();
        }
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static void press(MaterialDialog dialog, DialogAction action) {
        View button = dialog.getActionButton(action);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
