/*
 * Manages a USB video camera shown in a texture view. It watches USB events, opens a camera on a
 * background thread, streams a 640x480 preview into the view's surface, and releases it on
 * disconnect or destroy. The host activity calls onCreate, onStart, onStop and onDestroy from its
 * own lifecycle, and onCreate must come first because it builds the monitor the others use. mSync
 * guards the current camera and the shown toast, which are touched from the UI thread, the USB
 * callbacks and the opening thread. The listener hears when a preview starts and whenever a
 * release runs.
 */
package com.prireto.ezgui.inav.nav2.helpers.usbCameraUVC;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.view.Surface;
import android.view.View;
import android.widget.Toast;

import com.prireto.ezgui.inav.nav2.helpers.usbCameraUVC.wilget.SimpleUVCCameraTextureView;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.IButtonCallback;
import com.serenegiant.usb.IStatusCallback;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;

import java.nio.ByteBuffer;

public class FPVCamera {
  /**
   * Receives preview start and stop events; may be null.
   */
  UVCCameraListener uvcCameraListener;
  private Activity activity;
  private Toast mToast;
  private USBMonitor mUSBMonitor;
  private UVCCamera mUVCCamera;
  /**
   * Lock shared by lifecycle calls, USB callbacks and the opening thread around mUVCCamera, mToast
   * and the monitor teardown.
   */
  private final Object mSync = new Object();
  private SimpleUVCCameraTextureView mUVCCameraView;
  private Surface mPreviewSurface;


  public FPVCamera(Activity a, UVCCameraListener callback) {
    activity = a;
    uvcCameraListener = callback;
  }


  public void onCreate(SimpleUVCCameraTextureView sv) {

    mUVCCameraView = sv;
    // Keeps the view at 4:3 to match the 640x480 preview size requested when the camera opens.
    mUVCCameraView.setAspectRatio(640 / (float) 480);

    // The monitor reports attach, connect, disconnect and detach through the listener below. It is
    // registered in onStart and unregistered in onStop.
    mUSBMonitor = new USBMonitor(activity, mOnDeviceConnectListener);
  }

  public void onStart() {
    mUSBMonitor.register();
    synchronized (mSync) {
      if (mUVCCamera != null) {
        // Resumes a preview that onStop stopped, when a camera is still open.
        mUVCCamera.startPreview();
      }
    }
  }

  public void onStop() {
    synchronized (mSync) {
      if (mUVCCamera != null) {
        mUVCCamera.stopPreview();
      }
      if (mUSBMonitor != null) {
        mUSBMonitor.unregister();
      }
    }
  }

  /**
   * Releases the camera before destroying the monitor; the view reference is dropped last, outside
   * the lock.
   */
  public void onDestroy() {
    synchronized (mSync) {
      releaseCamera();
      if (mToast != null) {
        mToast.cancel();
        mToast = null;
      }
      if (mUSBMonitor != null) {
        mUSBMonitor.destroy();
        mUSBMonitor = null;
      }
    }
    mUVCCameraView = null;
  }

  /**
   * Acts as a toggle: with no open camera it shows the library's device-picker dialog, otherwise
   * it releases the current camera.
   */
  public void cameraStart() {
    synchronized (mSync) {
      if (mUVCCamera == null)
        CameraDialog.showDialog(activity);
      else {
        releaseCamera();
      }
    }
  }

  private final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
    @Override
    public void onAttach(final UsbDevice device) {
      // Only devices reporting class 239 with subclass 2 trigger the toast and cameraStart; other
      // attached devices are ignored here.
      if (device.getDeviceClass() == 239 && device.getDeviceSubclass() == 2) {
        Toast.makeText(activity, "Camera USB_DEVICE_ATTACHED", Toast.LENGTH_SHORT).show();
        cameraStart();
      }
    }

    // Releases any earlier camera and shows the view on the UI thread, then opens the new camera
    // off the UI thread. The new camera becomes mUVCCamera only at the end, after preview setup.
    @Override
    public void onConnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock, final boolean createNew) {

      // Releasing Previously camera
      releaseCamera();
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Set Camera visible as streaming is started now
          mUVCCameraView.setVisibility(View.VISIBLE);
        }
      });


      new Thread(new Runnable() {
        @Override
        public void run() {
          final UVCCamera camera = new UVCCamera();
          try {
            // If opening fails the thread simply ends and no camera is stored.
            camera.open(ctrlBlock);
          } catch (Exception e) {
            return;
          }
          // STATUS CALLBACKS FOR DEBUGGING
          camera.setStatusCallback(new IStatusCallback() {
            @Override
            public void onStatus(final int statusClass, final int event, final int selector, final int statusAttribute,
                                 final ByteBuffer data) {
              activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  // Status and button events are shown as toasts, and each new toast cancels the
                  // previous one held in mToast.
                  final Toast toast = Toast.makeText(activity,
                      "onStatus(statusClass=" + statusClass + "; " + "event=" + event + "; " + "selector=" + selector
                          + "; " + "statusAttribute=" + statusAttribute + "; " + "data=...)", Toast.LENGTH_SHORT);
                  synchronized (mSync) {
                    if (mToast != null) {
                      mToast.cancel();
                    }
                    toast.show();
                    mToast = toast;
                  }
                }
              });
            }
          });
          camera.setButtonCallback(new IButtonCallback() {
            @Override
            public void onButton(final int button, final int state) {
              activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  final Toast toast = Toast.makeText(activity, "onButton(button=" + button + "; " + "state=" + state + ")",
                      Toast.LENGTH_SHORT);
                  synchronized (mSync) {
                    if (mToast != null) {
                      mToast.cancel();
                    }
                    mToast = toast;
                    toast.show();
                  }
                }
              });
            }
          });
          if (mPreviewSurface != null) {
            mPreviewSurface.release();
            mPreviewSurface = null;
          }
          try {
            // Asks for 640x480 in format 1 first and falls back to format 0. If both are rejected,
            // the camera is destroyed and nothing is stored.
            camera.setPreviewSize(640, 480, 1);
          } catch (final IllegalArgumentException e) {
            try {
              // fallback to YUV mode
              camera.setPreviewSize(640, 480, 0);
            } catch (final IllegalArgumentException e1) {
              camera.destroy();
              return;
            }
          }
          final SurfaceTexture st = mUVCCameraView.getSurfaceTexture();
          // Without a surface texture the camera is still stored, but no preview starts and the
          // listener is not told.
          if (st != null) {
            mPreviewSurface = new Surface(st);
            // Setting underlying texture as preview surface
            camera.setPreviewDisplay(mPreviewSurface);
            camera.startPreview();
            if (uvcCameraListener != null) uvcCameraListener.OnUVCCameraStart();
          }
          synchronized (mSync) {
            mUVCCamera = camera;
          }
        }
      }).start();
    }

    // Any disconnect releases the current camera, which also sends OnUVCCameraStop to the
    // listener.
    @Override
    public void onDisconnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock) {

      // XXX you should check whether the comming device equal to camera device that currently using
      releaseCamera();
    }

    @Override
    public void onDettach(final UsbDevice device) {
      // Detach only shows a toast and hides the view on the UI thread; it does not release the
      // camera.
      Toast.makeText(activity, "USB_DEVICE_DETACHED", Toast.LENGTH_SHORT).show();

      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {

          //Hide Cam
          mUVCCameraView.setVisibility(View.INVISIBLE);
        }
      });
    }

    @Override
    public void onCancel(final UsbDevice device) {
    }
  };


  /**
   * Clears the callbacks, then closes and destroys the camera, swallowing errors so the reference
   * is still cleared. It then releases the preview surface. The stop event goes to the listener
   * even when nothing was open.
   */
  private synchronized void releaseCamera() {
    synchronized (mSync) {
      if (mUVCCamera != null) {
        try {
          mUVCCamera.setStatusCallback(null);
          mUVCCamera.setButtonCallback(null);
          mUVCCamera.close();
          mUVCCamera.destroy();
        } catch (final Exception e) {
        }
        mUVCCamera = null;
      }
      if (mPreviewSurface != null) {
        mPreviewSurface.release();
        mPreviewSurface = null;
      }

      if (uvcCameraListener != null) uvcCameraListener.OnUVCCameraStop();

    }
  }

  public USBMonitor getUSBMonitor() {
    return mUSBMonitor;
  }

  public void onDialogResult(boolean canceled) {
    if (canceled) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
        }
      });
    }
  }

  public interface UVCCameraListener {
    void OnUVCCameraStart();

    void OnUVCCameraStop();
  }
}
