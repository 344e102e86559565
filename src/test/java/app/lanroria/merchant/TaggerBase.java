/*
 * Base for the tagger tests. Before each test it grants the Bluetooth and storage permissions,
 * enables the adapter, makes the reader the only bonded device and sets the tags the reader
 * library reports; after each test it disconnects any tagger that was opened. Subclasses open the
 * tagger with openTagger or openTaggerInFleet, which set the shared tagger field, then call
 * finishTutorial, connect, startReading, waitForTags and stopReading in that order. Each step
 * waits for the label its predecessor leads to. The row helpers find tags by TID in the scanned
 * list's adapter, so they do not depend on row order.
 */
package app.lanroria.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.lanroria.merchant.Model.POJO.RFIDTag;
import app.lanroria.merchant.View.Activities.Tagger.MainTaggerActivity;
import app.lanroria.merchant.View.Activities.Tagger.TutorialTaggerActivity;
import app.lanroria.merchant.View.CustomDialogs.BluetoothConfigDialog;

import com.caen.RFIDLibrary.CAENRFIDReader;
import com.caen.RFIDLibrary.CAENRFIDTag;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

/**
 * Opens the tagger as a user does, with a paired stand-in reader whose field holds three tags of
 * the seed and one with a blank TID.
 */
public abstract class TaggerBase extends BackendTest {
    /** TIDs of the seed: tied to fleet 1, tied to fleet 2, and one tied to nothing. */
    static final String OWN = "E2801170000002111111AAAA";
    static final String OTHER = "E2801170000002222222BBBB";
    static final String FREE = "E2801170000002333333CCCC";

    /**
     * This is the paired device the chooser must list and hand back as its result.
     */
    BluetoothDevice reader;
    /**
     * Set by the open helpers and read by every other helper and by disconnectReader; it stays
     * null in tests that never open the tagger.
     */
    MainTaggerActivity tagger;

    @Before
    public void pairReader() {
        // Android grants the Bluetooth access of an app that targets SDK 29 without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The adapter is enabled and the reader becomes its only bonded device, so the chooser's
        // list starts with exactly one entry.
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        reader = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(reader).setName("Lettore RFID");
        shadowOf(reader).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(reader));
        // All tests share this field; the last tag has an empty TID and so carries no TID bytes.
        CAENRFIDReader.setTagsInField(tag(OWN), tag(OTHER), tag(FREE), tag(""));
    }

    @After
    public void disconnectReader() {
        // Nothing is disconnected in tests that never opened the tagger.
        if (tagger != null) {
            tagger.disconnectBluetooth();
            // Waiting for the idle button label lets the disconnect finish before the next test
            // sets up.
            AppDriver.waitUntil(() -> ((Button) tagger.findViewById(R.id.btn_nuova_ricerca)).getText().toString()
                    .equals(tagger.getString(R.string.effettua_una_nuova_lettura)));
        }
    }

    /**
     * Builds a reader tag from a hex TID.
     */
    static CAENRFIDTag tag(String tid) {
        // Two hex digits make one byte, so a 24-digit TID gives 12 bytes and the empty one gives
        // none.
        byte[] bytes = new byte[tid.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // After parsing in radix 16, the cast to byte turns values above 127 negative; for
            // example, AA is 170 and becomes -86.
            bytes[i] = (byte) Integer.parseInt(tid.substring(2 * i, 2 * i + 2), 16);
        }
        // The last byte of the three-byte first array is the TID length: 12 for the seed tags and
        // 0 for the blank one.
        return new CAENRFIDTag(new byte[]{0x30, 0x00, (byte) bytes.length}, bytes);
    }

    /** Signs in and opens the tagger from home; the first time, its tutorial opens too. */
    MainTaggerActivity openTagger(String username) {
        // signIn has to land on home here, so this helper suits only users with one fleet; the
        // multi-fleet user goes through openTaggerInFleet.
        Activity home = AppDriver.signIn(username);
        home.findViewById(R.id.btn_tag).performClick();
        tagger = (MainTaggerActivity) AppDriver.follow(home);
        return tagger;
    }

    /** Signs in the multi-fleet user, chooses the fleet at the position and opens the tagger from home. */
    MainTaggerActivity openTaggerInFleet(int position) {
        // The multi-fleet user lands on the fleet list, and choosing a fleet leads to home, from
        // which the tagger is opened.
        Activity fleets = AppDriver.signIn("giulia");
        AppDriver.chooseFleet(fleets, position);
        Activity home = AppDriver.follow(fleets);
        home.findViewById(R.id.btn_tag).performClick();
        tagger = (MainTaggerActivity) AppDriver.follow(home);
        return tagger;
    }

    void finishTutorial() {
        // The tagger starts the tutorial only on its first opening, so this check holds only then.
        Activity tutorial = AppDriver.follow(tagger);
        assertEquals(TutorialTaggerActivity.class, tutorial.getClass());
        tutorial.findViewById(R.id.btn_inizia_tutorial).performClick();
        assertTrue(tutorial.isFinishing());
    }

    TextView view(int id) {
        return tagger.findViewById(id);
    }

    /** Status label, chooser, tap on the reader: the connection starts. */
    void chooseReader() {
        // Tapping the status label while disconnected opens the reader chooser.
        view(R.id.txt_statusantenna_val).performClick();
        Activity chooser = AppDriver.follow(tagger);
        assertEquals(BluetoothConfigDialog.class, chooser.getClass());
        ListView devices = chooser.findViewById(R.id.list_devices);
        assertEquals(1, devices.getAdapter().getCount());
        // Selecting the only row sets that device as the chooser's result, and handing the result
        // back to the tagger starts the connection.
        devices.performItemClick(null, 0, 0);
        // The device travels under the bluetoothDevice extra.
        assertEquals(reader, shadowOf(chooser).getResultIntent().getParcelableExtra("bluetoothDevice"));
        AppDriver.returnResult(tagger, chooser);
    }

    void connect() {
        chooseReader();
        // The connection is complete only once the status label reads connected.
        AppDriver.waitUntil(() -> view(R.id.txt_statusantenna_val).getText().toString().equals(text(R.string.connesso)));
        // The system reports the reader's link too, here only after the app has seen it connect.
        tagger.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
    }

    void startReading() {
        // One button both starts and stops reading, and its label tells which state it is in.
        view(R.id.btn_nuova_ricerca).performClick();
        AppDriver.waitUntil(() -> view(R.id.btn_nuova_ricerca).getText().toString().equals(text(R.string.ferma_la_ricerca)));
    }

    void waitForTags(int count) {
        // The counter's text must equal the number exactly, so this waits until exactly that many
        // tags are listed.
        AppDriver.waitUntil(() -> view(R.id.txt_ntagrilevati_val).getText().toString().equals(String.valueOf(count)));
    }

    void stopReading() {
        view(R.id.btn_nuova_ricerca).performClick();
        AppDriver.waitUntil(() -> view(R.id.btn_nuova_ricerca).getText().toString().equals(text(R.string.effettua_una_nuova_lettura)));
    }

    ListView scanned() {
        return tagger.findViewById(R.id.listScansionati);
    }

    /**
     * Rows are the adapter's RFIDTag items, in the list's own order.
     */
    RFIDTag row(int position) {
        return (RFIDTag) scanned().getAdapter().getItem(position);
    }

    /**
     * Returns the TID when a row holds it and null otherwise, so a test can assert the TID equals
     * itself for presence or null for absence.
     */
    String rowTid(String tid) {
        for (int i = 0; i < scanned().getAdapter().getCount(); i++) {
            if (row(i).getTidString().equals(tid)) {
                return tid;
            }
        }
        return null;
    }

    /**
     * The row's view is built fresh through getView with no recycled view, so its text and colour
     * come from the adapter's current data.
     */
    TextView productName(String tid) {
        for (int i = 0; i < scanned().getAdapter().getCount(); i++) {
            if (row(i).getTidString().equals(tid)) {
                // The first row with the TID is used.
                return scanned().getAdapter().getView(i, null, scanned()).findViewById(R.id.txt_productname);
            }
        }
        throw new AssertionError("no row " + tid);
    }
}
