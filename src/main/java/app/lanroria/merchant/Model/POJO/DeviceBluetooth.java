package app.lanroria.merchant.Model.POJO;

/**
 * A row of the reader chooser: a Bluetooth device by name and MAC, paired or only found.
 */
public class DeviceBluetooth {
    String name;
    String mac;
    boolean paired;

    public DeviceBluetooth(String name, String mac, boolean paired) {
        this.name = name;
        this.mac = mac;
        this.paired = paired;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public boolean isPaired() {
        return paired;
    }
}
