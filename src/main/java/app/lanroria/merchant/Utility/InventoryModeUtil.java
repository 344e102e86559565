/*
 * Static, process-wide settings with no methods and no synchronization: every reader and writer
 * shares one copy for the life of the process.
 */
package app.lanroria.merchant.Utility;

public class InventoryModeUtil {

    public static boolean isSelected = true;
    public static boolean isASCIIFormat;
    public static boolean isRSSIActive = false;
    public static boolean isTriggerActive = false;
    public static boolean isMaskActive = false;
    public static int startMatchPosition = 0;
    public static int maskMatch = 2;
    public static byte[] mask;
    public static boolean isASCIImask;
    public static boolean ASCIIinput;
}
