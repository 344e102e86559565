/*
 * Keeps a CAEN reader handle together with the model, serial number, firmware release and port it
 * was created with; only the reader handle is exposed, through getReader.
 */
package app.lanroria.merchant.Model.POJO;

import com.caen.RFIDLibrary.CAENRFIDPort;
import com.caen.RFIDLibrary.CAENRFIDReader;

/**
 * A connected RFID reader with the details it gave on connection.
 */
public class TagRFIDReader {
    CAENRFIDReader reader;
    String model;
    String serialNumber;
    String firmwareRelease;
    CAENRFIDPort port;

    public TagRFIDReader(CAENRFIDReader reader, String model, String serialNumber, String firmwareRelease, CAENRFIDPort port) {
        this.reader = reader;
        this.model = model;
        this.serialNumber = serialNumber;
        this.firmwareRelease = firmwareRelease;
        this.port = port;
    }

    public CAENRFIDReader getReader() {
        return reader;
    }
}
