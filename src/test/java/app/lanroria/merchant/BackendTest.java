package app.lanroria.merchant;

import org.junit.After;
import org.junit.Before;

import shop.ShopBackend;

/**
 * Runs each test against a fresh backend stand-in, on the port the app is pointed at.
 */
public abstract class BackendTest {
    ShopBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = AppDriver.backend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    String text(int id) {
        return MyApplication.mCtx.getString(id);
    }
}
