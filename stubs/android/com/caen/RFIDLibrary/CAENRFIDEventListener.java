/*
 * Stand-in for the CAEN RFID reader library and the reader it drives (a device that cannot be had
 * here): only the members the app calls, written from its callers. See stubs/README.md.
 */
package com.caen.RFIDLibrary;

public interface CAENRFIDEventListener {
    void CAENRFIDTagNotify(CAENRFIDEvent event);
}
