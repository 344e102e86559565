/*
 * Stand-in for the CAEN RFID reader library and the reader it drives (a device that cannot be had
 * here): only the members the app calls, written from its callers. See stubs/README.md.
 */
package com.caen.RFIDLibrary;

import java.util.Arrays;

/**
 * A tag in the reader's field, with its memory banks: 0 reserved (kill and access password,
 * four bytes each), 1 EPC, 2 TID, 3 user. Put tags in the field with
 * CAENRFIDReader.setTagsInField.
 */
public class CAENRFIDTag {
    final byte[][] banks;
    boolean locked;
    CAENRFIDLogicalSource source;

    public CAENRFIDTag(byte[] epc, byte[] tid) {
        banks = new byte[][]{new byte[8], epc.clone(), tid.clone(), new byte[16]};
    }

    public CAENRFIDLogicalSource GetSource() {
        return source;
    }

    public byte[] GetId() {
        return banks[1].clone();
    }

    synchronized byte[] read(int bank, int address, int length) throws CAENRFIDException {
        checkRange(bank, address, length);
        return Arrays.copyOfRange(banks[bank], address, address + length);
    }

    synchronized void write(int bank, int address, byte[] data, int length, Integer password) throws CAENRFIDException {
        checkRange(bank, address, length);
        if (locked && (password == null || password != accessPassword())) {
            throw new CAENRFIDException("Tag memory is locked");
        }
        System.arraycopy(data, 0, banks[bank], address, length);
    }

    synchronized void lock(int password) throws CAENRFIDException {
        if (password != accessPassword()) {
            throw new CAENRFIDException("Wrong access password");
        }
        locked = true;
    }

    private int accessPassword() {
        byte[] b = banks[0];
        return ((b[4] & 0xFF) << 24) | ((b[5] & 0xFF) << 16) | ((b[6] & 0xFF) << 8) | (b[7] & 0xFF);
    }

    private void checkRange(int bank, int address, int length) throws CAENRFIDException {
        if (bank < 0 || bank > 3 || address < 0 || length < 0 || address + length > banks[bank].length) {
            throw new CAENRFIDException("Memory out of range: bank " + bank + " address " + address);
        }
    }
}
