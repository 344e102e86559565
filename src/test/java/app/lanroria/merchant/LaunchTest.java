package app.lanroria.merchant;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import app.lanroria.merchant.View.Activities.Auth.LoginActivity;
import app.lanroria.merchant.View.Activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, as on a device: the application, then the launcher activity, on a fresh install.
 * The README's start command runs this and prints the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends BackendTest {

    @Test
    public void freshInstallStartsAtSplashThenLogin() {
        Activity splash = AppDriver.launch();
        assertEquals(SplashActivity.class, splash.getClass());
        Activity next = AppDriver.follow(splash);
        System.out.println("Screen reached: " + next.getClass().getSimpleName());
        assertEquals(LoginActivity.class, next.getClass());
    }
}
