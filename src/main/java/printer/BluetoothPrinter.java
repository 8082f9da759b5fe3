package printer;

import android.content.Context;

/**
 * The Bluetooth receipt printer; MainActivity only creates it.
 */
public class BluetoothPrinter {
    public BluetoothPrinter(Context context) {
    }
}
