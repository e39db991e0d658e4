// Stand-in for the serenegiant UVC camera library (not served; a USB camera device): USB devices come from Android's UsbManager.
// The camera's frames would come from native code; the stand-in opens the device and tracks the
// preview state.
package com.serenegiant.usb;

import android.view.Surface;

public class UVCCamera {
    public USBMonitor.UsbControlBlock ctrlBlock;
    public Surface previewDisplay;
    public boolean previewing;
    public int width, height;
    private IStatusCallback statusCallback;
    private IButtonCallback buttonCallback;

    public void open(USBMonitor.UsbControlBlock ctrlBlock) {
        if (ctrlBlock == null) throw new IllegalStateException("no device");
        this.ctrlBlock = ctrlBlock;
    }

    public void setStatusCallback(IStatusCallback callback) {
        statusCallback = callback;
    }

    public void setButtonCallback(IButtonCallback callback) {
        buttonCallback = callback;
    }

    public void setPreviewSize(int width, int height, int mode) {
        this.width = width;
        this.height = height;
    }

    public void setPreviewDisplay(Surface surface) {
        previewDisplay = surface;
    }

    public void startPreview() {
        previewing = previewDisplay != null;
    }

    public void stopPreview() {
        previewing = false;
    }

    public void close() {
        stopPreview();
        ctrlBlock = null;
    }

    public void destroy() {
        close();
    }
}
