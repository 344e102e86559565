/*
 * Stand-in for the CAEN RFID reader library and the reader it drives (a device that cannot be had
 * here): only the members the app calls, written from its callers. See stubs/README.md.
 */
package com.caen.RFIDLibrary;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The reader reached over a Bluetooth socket. Which tags stand in its field is the run's input:
 * setTagsInField, or the system property caen.field ("EPC:TID" pairs in hex, comma separated).
 */
public class CAENRFIDReader {

    private static final List<CAENRFIDTag> field = new CopyOnWriteArrayList<>();

    static {
        String input = System.getProperty("caen.field");
        if (input != null && !input.trim().isEmpty()) {
            for (String pair : input.split(",")) {
                String[] epcTid = pair.trim().split(":");
                field.add(new CAENRFIDTag(hex(epcTid[0]), hex(epcTid[1])));
            }
        }
    }

    final List<CAENRFIDEventListener> listeners = new CopyOnWriteArrayList<>();
    private BluetoothSocket socket;
    private final CAENRFIDLogicalSource source = new CAENRFIDLogicalSource(this, "Source_0");
    volatile int power;
    private volatile int round;

    public static void setTagsInField(CAENRFIDTag... tags) {
        field.clear();
        for (CAENRFIDTag tag : tags) {
            field.add(tag);
        }
    }

    public void Connect(BluetoothSocket socket) throws CAENRFIDException {
        try {
            socket.connect();
        } catch (IOException e) {
            throw new CAENRFIDException("Connection failed: " + e.getMessage());
        }
        this.socket = socket;
    }

    public CAENRFIDReaderInfo GetReaderInfo() throws CAENRFIDException {
        checkConnected();
        return new CAENRFIDReaderInfo("stand-in reader", "SN" + Integer.toHexString(System.identityHashCode(this)));
    }

    public String GetFirmwareRelease() throws CAENRFIDException {
        checkConnected();
        return "stand-in 1.0";
    }

    public CAENRFIDLogicalSource GetSource(String name) throws CAENRFIDException {
        checkConnected();
        if (!source.name.equals(name)) {
            throw new CAENRFIDException("No source " + name);
        }
        return source;
    }

    public void SetPower(int power) throws CAENRFIDException {
        checkConnected();
        this.power = power;
    }

    public void addCAENRFIDEventListener(CAENRFIDEventListener listener) {
        listeners.add(listener);
    }

    public void removeCAENRFIDEventListener(CAENRFIDEventListener listener) {
        listeners.remove(listener);
    }

    public void InventoryAbort() throws CAENRFIDException {
        checkConnected();
        round++;
    }

    /**
     * Starts a round: from the reader's own thread, unless aborted first, every listener is told
     * of the tags in the field.
     */
    void startRound() throws CAENRFIDException {
        checkConnected();
        final int thisRound = ++round;
        new Thread(() -> {
            ArrayList<CAENRFIDNotify> seen = new ArrayList<>();
            for (CAENRFIDTag tag : field) {
                tag.source = source;
                seen.add(new CAENRFIDNotify(tag.GetId(), tag.banks[2].clone(), (short) -50));
            }
            if (thisRound == round && !seen.isEmpty()) {
                for (CAENRFIDEventListener listener : listeners) {
                    listener.CAENRFIDTagNotify(new CAENRFIDEvent(seen));
                }
            }
        }, "caen-reader").start();
    }

    private void checkConnected() throws CAENRFIDException {
        if (socket == null || !socket.isConnected()) {
            throw new CAENRFIDException("Reader not connected");
        }
    }

    static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
