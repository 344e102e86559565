/*
 * Stand-in for the CAEN RFID reader library and the reader it drives (a device that cannot be had
 * here): only the members the app calls, written from its callers. See stubs/README.md.
 */
package com.caen.RFIDLibrary;

import java.util.ArrayList;

/**
 * One inventory round's report: the tags seen in the field.
 */
public class CAENRFIDEvent {
    private final ArrayList<CAENRFIDNotify> data;

    CAENRFIDEvent(ArrayList<CAENRFIDNotify> data) {
        this.data = data;
    }

    public ArrayList<CAENRFIDNotify> getData() {
        return data;
    }
}
