/*
 * Stand-in for the CAEN RFID reader library and the reader it drives (a device that cannot be had
 * here): only the members the app calls, written from its callers. See stubs/README.md.
 */
package com.caen.RFIDLibrary;

/**
 * What the reader reports of one tag it saw.
 */
public class CAENRFIDNotify {
    private final byte[] tagID;
    private final byte[] tid;
    private final short rssi;

    CAENRFIDNotify(byte[] tagID, byte[] tid, short rssi) {
        this.tagID = tagID;
        this.tid = tid;
        this.rssi = rssi;
    }

    public byte[] getTagID() {
        return tagID;
    }

    public byte[] getTID() {
        return tid;
    }

    public short getRSSI() {
        return rssi;
    }
}
