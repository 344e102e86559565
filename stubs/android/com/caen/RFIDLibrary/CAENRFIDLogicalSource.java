/*
 * Stand-in for the CAEN RFID reader library and the reader it drives (a device that cannot be had
 * here): only the members the app calls, written from its callers. See stubs/README.md.
 */
package com.caen.RFIDLibrary;

/**
 * The reader's antenna source: selection, event inventories and tag memory access.
 */
public class CAENRFIDLogicalSource {
    final CAENRFIDReader reader;
    final String name;
    int selected;

    CAENRFIDLogicalSource(CAENRFIDReader reader, String name) {
        this.reader = reader;
        this.name = name;
    }

    public void SetSelected_EPC_C1G2(int selected) {
        this.selected = selected;
    }

    public void EventInventoryTag(byte[] mask, short maskPosition, short maskLength, short flags) throws CAENRFIDException {
        reader.startRound();
    }

    public byte[] ReadTagData_EPC_C1G2(CAENRFIDTag tag, short bank, short address, short length) throws CAENRFIDException {
        return tag.read(bank, address, length);
    }

    public void WriteTagData_EPC_C1G2(CAENRFIDTag tag, short bank, short address, short length, byte[] data) throws CAENRFIDException {
        tag.write(bank, address, data, length, null);
    }

    public void WriteTagData_EPC_C1G2(CAENRFIDTag tag, short bank, short address, short length, byte[] data, int password) throws CAENRFIDException {
        tag.write(bank, address, data, length, password);
    }

    public void LockTag_EPC_C1G2(CAENRFIDTag tag, int payload, int password) throws CAENRFIDException {
        tag.lock(password);
    }
}
