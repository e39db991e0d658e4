package com.daldarel.multiwii.core.Communication;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.daldarel.multiwii.app.App;

/**
 * A link to the flight controller. The driver moves the bytes; this base tracks the state and
 * hands state changes and messages to the App's listener.
 */
public abstract class Communication {
    public enum CommunicationState {
        None, Connecting, Connected, PermissionReceived
    }

    public Context context;
    public boolean Connected = false;
    public boolean ShouldBeConnected = false;
    public long BytesReceived = 0;
    private Handler handler;

    public Communication(Context context) {
        this.context = context;
    }

    public void SetHandler(Handler handler) {
        this.handler = handler;
    }

    public void Enable() {
        BytesReceived = 0;
    }

    /**
     * The driver sends the bytes; the base has nothing to add.
     */
    public void Write(byte[] array) {
    }

    public abstract void Connect(String address, int speed);

    public abstract boolean dataAvailable();

    public abstract int Read();

    public abstract void Close();

    public abstract void Disable();

    public abstract void ClearReadBuffer();

    public abstract int callGetRSSI();

    /**
     * 0 none, 2 connecting, 3 connected.
     */
    protected void setState(int state) {
        CommunicationState newState = state == 3 ? CommunicationState.Connected : state == 2 ? CommunicationState.Connecting : CommunicationState.None;
        App.AppListener listener = App.getInstance().appListener;
        if (listener != null) listener.OnCommunicationStateChanged(newState);
    }

    protected void sendMessageToUI_Toast(final String message) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            });
        }
        App.AppListener listener = App.getInstance().appListener;
        if (listener != null) listener.OnMessageFromCommunicationDriver(message);
    }

    /**
     * Hook for each byte read; no listener takes raw bytes here.
     */
    protected void SendToCommunicationListenerReadData(int data) {
    }
}
