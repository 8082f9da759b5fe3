package printer;

import android.content.Context;

/**
 * Stand-in for the Bluetooth receipt printer, a device: MainActivity only creates it.
 */
public class BluetoothPrinter {
    public BluetoothPrinter(Context context) {
    }
}
