/*
 * Stand-in for the CAEN RFID reader library and the reader it drives (a device that cannot be had
 * here): only the members the app calls, written from its callers. See stubs/README.md.
 */
package com.caen.RFIDLibrary;

public class CAENRFIDReaderInfo {
    private final String model;
    private final String serialNumber;

    CAENRFIDReaderInfo(String model, String serialNumber) {
        this.model = model;
        this.serialNumber = serialNumber;
    }

    public String GetModel() {
        return model;
    }

    public String GetSerialNumber() {
        return serialNumber;
    }
}
