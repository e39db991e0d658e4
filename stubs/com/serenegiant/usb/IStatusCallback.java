// Stand-in for the serenegiant UVC camera library (not served; a USB camera device): USB devices come from Android's UsbManager.
package com.serenegiant.usb;

import java.nio.ByteBuffer;

public interface IStatusCallback {
    void onStatus(int statusClass, int event, int selector, int statusAttribute, ByteBuffer data);
}
