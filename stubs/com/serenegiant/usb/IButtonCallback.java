// Stand-in for the serenegiant UVC camera library (not served; a USB camera device): USB devices come from Android's UsbManager.
package com.serenegiant.usb;

public interface IButtonCallback {
    void onButton(int button, int state);
}
