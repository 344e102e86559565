/*
 * Checks the tagger against the reader and backend that TaggerBase sets up: connecting through the
 * chooser, reading and looking up tags, row colours, removing and copying rows, and what happens
 * when a lookup fails, a session expires or a connection fails. Tests drive the UI with clicks and
 * broadcasts and use AppDriver's waits or runFor to give background work time to finish before
 * asserting. The chooser, tutorial and fleet-change tests check the screens the tagger opens and
 * what it shows once they return.
 */
package app.lanroria.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import app.lanroria.merchant.View.Activities.Auth.LoginActivity;
import app.lanroria.merchant.View.Activities.Auth.ProfileActivity;
import app.lanroria.merchant.View.Activities.ListFleetActivity;
import app.lanroria.merchant.View.Activities.Tagger.MainTaggerActivity;
import app.lanroria.merchant.View.CustomDialogs.BluetoothConfigDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.IOException;
import java.util.UUID;

/**
 * The tagger: reader chooser and connection, reading tags, the scanned list, tutorial and fleet
 * change, with the stand-in reader and backend.
 */
@RunWith(RobolectricTestRunner.class)
public class TaggerTest extends TaggerBase {
    @Test
    public void readsTagsLooksThemUpAndBeeps() {
        openTagger("mario");
        finishTutorial();
        // Resetting the recorded tones makes the count below start from this reading.
        ShadowToneGenerator.reset();
        connect();
        startReading();
        waitForTags(3);
        // One beep is played for each tag listed, three here.
        AppDriver.waitUntil(() -> ShadowToneGenerator.getPlayedTones().size() == 3);
        assertEquals(OWN, rowTid(OWN));
        assertEquals(OTHER, rowTid(OTHER));
        assertEquals(FREE, rowTid(FREE));
        // Later rounds report the same tags, and the one with a blank TID: none is listed again.
        AppDriver.runFor(1200);
        // The count stays at three.
        assertEquals(3, scanned().getAdapter().getCount());
        // Reading is stopped before the disconnect that follows each test.
        view(R.id.btn_nuova_ricerca).performClick();
        AppDriver.waitUntil(() -> view(R.id.btn_nuova_ricerca).getText().toString().equals(text(R.string.effettua_una_nuova_lettura)));
    }

    @Test
    public void rowsAreColouredByTheFleetTheProductIsTiedTo() {
        openTagger("mario");
        finishTutorial();
        connect();
        startReading();
        waitForTags(3);
        // OWN is tied to the signed-in user's fleet: red text and no left drawable.
        assertEquals("Latte intero", productName(OWN).getText().toString());
        assertEquals(tagger.getColor(R.color.red), productName(OWN).getCurrentTextColor());
        assertNull(productName(OWN).getCompoundDrawables()[0]);
        assertEquals("Succo d'arancia", productName(OTHER).getText().toString());
        // OTHER is tied to another fleet: yellow text with a left drawable.
        assertEquals(tagger.getColor(R.color.warning_yellow), productName(OTHER).getCurrentTextColor());
        assertNotNull(productName(OTHER).getCompoundDrawables()[0]);
        // FREE has no product, so its name is empty and shown in black.
        assertEquals("", productName(FREE).getText().toString());
        assertEquals(tagger.getColor(R.color.black), productName(FREE).getCurrentTextColor());
    }

    @Test
    public void scannedListRemovesATappedRowAndCopiesAllTids() {
        openTagger("mario");
        finishTutorial();
        connect();
        startReading();
        waitForTags(3);
        view(R.id.btn_nuova_ricerca).performClick();
        AppDriver.waitUntil(() -> view(R.id.btn_nuova_ricerca).getText().toString().equals(text(R.string.effettua_una_nuova_lettura)));

        // The TID is read before the tap because the removal shifts the rows.
        String removed = row(0).getTidString();
        scanned().performItemClick(null, 0, 0);
        MaterialDialog confirm = (MaterialDialog) AppDriver.waitForDialog();
        // The prompt ends with the tapped row's TID, after the resource text and a space.
        assertTrue(AppDriver.dialogText(confirm).startsWith(text(R.string.vuoi_eliminare_il_tag_lettura) + " " + removed));
        AppDriver.press(confirm, DialogAction.POSITIVE);
        // The counter drops from 3 to 2 as soon as the removal is confirmed.
        assertEquals("2", view(R.id.txt_ntagrilevati_val).getText().toString());
        assertNull(rowTid(removed));

        // A long press on the counter area copies every listed TID, each on its own line.
        tagger.findViewById(R.id.rel_num_tag).performLongClick();
        String copied = ((ClipboardManager) tagger.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // With two rows left, the clip reads TAG, the first TID and a newline, then TAG, the
        // second TID and a newline.
        assertEquals("TAG: " + row(0).getTidString() + "\nTAG: " + row(1).getTidString() + "\n", copied);
        // The toast is compared with a literal string, not with a resource.
        assertEquals("Tags copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lookupErrorsDropTheTagForALaterRound() throws Exception {
        openTagger("mario");
        finishTutorial();
        connect();
        // The backend is stopped after connecting, so the lookups of read tags fail.
        backend.stop();
        startReading();
        // After 1.5 seconds of failed lookups, no tag is listed.
        AppDriver.runFor(1500);
        assertEquals("0", view(R.id.txt_ntagrilevati_val).getText().toString());
        // Once the backend is back, later rounds list all three tags, so a tag whose lookup failed
        // is tried again.
        backend.restart();
        waitForTags(3);
    }

    @Test
    public void expiredSessionWhileReadingDisconnectsAndOpensLogin() throws Exception {
        openTagger("mario");
        finishTutorial();
        connect();
        // A new backend replaces the one that issued the session, so the first lookup during
        // reading leads to login.
        backend.stop();
        backend = AppDriver.backend();
        // Reading is started only after the swap, so that lookup is the call that meets the new
        // backend.
        startReading();
        Activity login = AppDriver.follow(tagger);
        assertEquals(LoginActivity.class, login.getClass());
        // The reader is left disconnected as well.
        assertEquals(text(R.string.disconnesso), view(R.id.txt_statusantenna_val).getText().toString());
    }

    @Test
    public void connectionFailureShowsErrorDialog() throws IOException {
        openTagger("mario");
        finishTutorial();
        // Starting a reading with no reader connected shows the check-connection dialog.
        view(R.id.btn_nuova_ricerca).performClick();
        assertEquals(text(R.string.verifica_connessione_scanner_riprova), AppDriver.dialogText(AppDriver.waitForDialog()));

        // The reader is in standby: its socket does not connect.
        BluetoothSocket socket = reader.createRfcommSocketToServiceRecord(UUID.randomUUID());
        shadowOf(socket).setConnectException(new IOException("standby"));
        socket.close();
        chooseReader();
        // The status label settles on the error text, and the dialog that follows points to
        // standby.
        AppDriver.waitUntil(() -> view(R.id.txt_statusantenna_val).getText().toString().equals(text(R.string.errore)));
        assertEquals(text(R.string.errore_di_connessione_assicurati_di_aver_scelto_no_standby), AppDriver.dialogText(AppDriver.waitForDialog()));
    }

    @Test
    public void tappingTheConnectedLabelOffersToDisconnect() {
        openTagger("mario");
        finishTutorial();
        connect();
        // A headset dropping its link leaves the reader connected.
        tagger.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB")));
        // runFor gives the broadcast's handling time to run before the label is checked as
        // unchanged.
        AppDriver.runFor(100);
        assertEquals(text(R.string.connesso), view(R.id.txt_statusantenna_val).getText().toString());
        // Tapping the label while connected offers a disconnect instead of the chooser.
        view(R.id.txt_statusantenna_val).performClick();
        MaterialDialog offer = (MaterialDialog) AppDriver.waitForDialog();
        assertEquals(text(R.string.request_disconnect_antenna), AppDriver.dialogText(offer));
        // Confirming disconnects at once, with no wait needed before the label check.
        AppDriver.press(offer, DialogAction.POSITIVE);
        assertEquals(text(R.string.disconnesso), view(R.id.txt_statusantenna_val).getText().toString());
        // A new reading then gets the same no-connection dialog as before connecting.
        view(R.id.btn_nuova_ricerca).performClick();
        assertEquals(text(R.string.verifica_connessione_scanner_riprova), AppDriver.dialogText(AppDriver.waitForDialog()));
    }

    @Test
    public void recreatedTaggerReleasesTheReaderOfTheOldOne() throws IOException {
        openTagger("mario");
        finishTutorial();
        connect();
        // Recreation destroys the old tagger and starts a new one.
        tagger.recreate();
        AppDriver.waitUntil(tagger::isDestroyed);
        // Only one receiver for ACL_CONNECTED remains, so the old tagger's receiver was
        // unregistered.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)).size());
        // A new socket to the reader is not connected after the old tagger is destroyed.
        assertFalse(reader.createRfcommSocketToServiceRecord(UUID.randomUUID()).isConnected());
    }

    @Test
    public void chooserAsksToTurnBluetoothOnThenListsPairedAndFoundDevices() {
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // With Bluetooth off, the chooser asks the system to turn it on as soon as it is set up.
        shadowOf(adapter).setEnabled(false);
        BluetoothConfigDialog chooser = Robolectric.buildActivity(BluetoothConfigDialog.class).setup().get();
        ShadowActivity.IntentForResult enable = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        // The adapter is enabled before the OK result is delivered, so the chooser finds Bluetooth
        // on when it starts listing devices.
        shadowOf(adapter).setEnabled(true);
        shadowOf(chooser).receiveResult(enable.intent, Activity.RESULT_OK, null);
        BluetoothDevice found = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        // A discovery broadcast adds an unpaired device after the paired one.
        chooser.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        ListView devices = chooser.findViewById(R.id.list_devices);
        AppDriver.waitUntil(() -> devices.getAdapter().getCount() == 2);
        // Only the bonded device at row 0 shows the paired icon.
        assertEquals(View.VISIBLE, devices.getAdapter().getView(0, null, devices).findViewById(R.id.img_icon_paired).getVisibility());
        assertEquals(View.GONE, devices.getAdapter().getView(1, null, devices).findViewById(R.id.img_icon_paired).getVisibility());
        // Picking the found device returns it under the same extra that chooseReader checks.
        devices.performItemClick(null, 1, 1);
        assertEquals(found, shadowOf(chooser).getResultIntent().getParcelableExtra("bluetoothDevice"));
    }

    @Test
    public void tutorialShowsOnlyTheFirstTime() {
        openTagger("mario");
        finishTutorial();
        // The home button finishes the tagger.
        tagger.findViewById(R.id.btn_home).performClick();
        assertTrue(tagger.isFinishing());
        // A second tagger starts nothing, because the tutorial is marked as done.
        tagger = (MainTaggerActivity) AppDriver.start(new Intent(MyApplication.mCtx, MainTaggerActivity.class));
        assertNull(shadowOf(tagger).getNextStartedActivity());
    }

    @Test
    public void changingFleetFromTheOperatorLabelReloads() {
        openTaggerInFleet(0);
        finishTutorial();
        // The operator label holds the user's display name and the fleet name on two lines.
        assertEquals("Giulia\nFlotta Nord", view(R.id.txt_operatore_val).getText().toString());
        // The product types of the first fleet must be stored before the fleet changes, so the
        // later check sees a real reload.
        AppDriver.waitUntil(() -> MyApplication.myPreferencesUtil.getProductTypeList() != null);

        view(R.id.txt_operatore_val).performClick();
        Activity change = AppDriver.follow(tagger);
        assertEquals(ListFleetActivity.class, change.getClass());
        AppDriver.chooseFleet(change, 1);
        // Handing the fleet list's result back to the tagger applies the change.
        AppDriver.returnResult(tagger, change);
        // The label shows the new fleet and the read count is reset to zero.
        assertEquals("Giulia\nFlotta Sud", view(R.id.txt_operatore_val).getText().toString());
        assertEquals("0", view(R.id.txt_ntagrilevati_val).getText().toString());
        // The stored product types are fetched again, and their first entry now comes from the new
        // fleet.
        AppDriver.waitUntil(() -> "Succo d'arancia".equals(MyApplication.myPreferencesUtil.getProductTypeList().getResult().get(0).getDisplayName()));

        // The tagger's profile button opens the profile screen.
        tagger.findViewById(R.id.btn_profile).performClick();
        Activity profile = AppDriver.follow(tagger);
        assertEquals(ProfileActivity.class, profile.getClass());
    }
}
