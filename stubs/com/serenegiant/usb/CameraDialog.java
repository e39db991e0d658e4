// Stand-in for the serenegiant UVC camera library (not served; a USB camera device): USB devices come from Android's UsbManager.
package com.serenegiant.usb;

import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.usb.UsbDevice;

import java.util.List;

/** Lists the attached cameras; the chosen one is asked for through the parent's USBMonitor. */
public class CameraDialog {
    public interface CameraDialogParent {
        USBMonitor getUSBMonitor();

        void onDialogResult(boolean canceled);
    }

    public static AlertDialog showDialog(Activity activity) {
        CameraDialogParent parent = (CameraDialogParent) activity;
        List<UsbDevice> devices = parent.getUSBMonitor().getDeviceList();
        CharSequence[] names = new CharSequence[devices.size()];
        for (int i = 0; i < names.length; i++) names[i] = devices.get(i).getDeviceName();
        return new AlertDialog.Builder(activity).setTitle("USB camera")
                .setItems(names, (d, which) -> {
                    parent.getUSBMonitor().requestPermission(devices.get(which));
                    parent.onDialogResult(false);
                })
                .setNegativeButton(android.R.string.cancel, (d, w) -> parent.onDialogResult(true))
                .show();
    }
}
