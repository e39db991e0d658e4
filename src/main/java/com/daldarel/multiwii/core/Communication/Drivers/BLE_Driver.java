/*
 * Adapts BLE to the app's Communication interface. It validates a MAC address, starts the GATT
 * connection and maps the BLE status callbacks onto states 0, 2 and 3. Reads and writes pass
 * through to BLE's byte queues. Connected is refreshed from BLE.Connected on each Read and Write,
 * so a failed BLE write shows here on the next call.
 */
package com.daldarel.multiwii.core.Communication.Drivers;

import android.content.Context;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.core.Communication.Communication;
import com.daldarel.multiwii.helpers.Functions;
import com.daldarel.multiwii.shared.Log;

public class BLE_Driver extends Communication {
    BLE ble;

    public BLE_Driver(Context ctx) {
        super(ctx);
        ble = new BLE(ctx);
        // A false status leads to state 0 and a toast, whether it came from failed discovery, a
        // GATT error or a disconnect.
        ble.SetConnectionStatusListener(new BLE.ConnectionStatus() {
            @Override
            public void Connected(boolean status) {
                if (status) {
                    Connected = true;
                    setState(3);
                } else {
                    Connected = false;
                    setState(0);
                    sendMessageToUI_Toast("connection problem");
                }
            }
        });
    }

    @Override
    public void Enable() {
        super.Enable();
        ble.Initialize();
        // Initialize must run first, since isBluetoothON returns false while the adapter is still
        // null.
        if (!ble.isBluetoothON())ble.EnableBluetooth();
    }
    @Override
    public void Connect(String device,int baudrate) {
        // Accepts six two-digit uppercase hex pairs separated by ':' or '-'; lowercase letters
        // fail the match.
        String regex = "^([0-9A-F]{2}[:-]){5}([0-9A-F]{2})$";
        if (device.matches(regex)) {
            setState(2);
            // False only when connectGatt returned null; success is reported later by the listener
            // with state 3.
            if (!ble.Connect(device))
            {
                Connected = false;
                setState(0);
                sendMessageToUI_Toast("connection problem");
            }
        } else {
            Connected = false;
            setState(0);
            Log.e("EZ-GUI","BT: Wrong MAC address");
            sendMessageToUI_Toast("BT: Wrong MAC address");
        }

    }

    @Override
    public boolean dataAvailable() {
        return ble.DataAvailable();
    }
    @Override
    public int Read() {
        Connected = ble.Connected;
        // Counted on every call, including an empty-queue read where BLE returns 0.
        BytesReceived++;
        // Masking turns the signed byte into 0..255, so -1 becomes 255.
        int b = ble.Read() & 0xFF;
        SendToCommunicationListenerReadData(b);
        return b;
    }
    @Override
    public void Write(byte[] array) {
        Connected = ble.Connected;
        if (Connected) {
            super.Write(array);
            ble.Write(array);
        }
    }
    @Override
    public void Close() {
        ble.Disconnect();
        Connected = false;
        setState(0);
        sendMessageToUI_Toast(context.getString(R.string.Disconnected));
    }

    @Override
    public void Disable(){
        // Initialize is called first so the adapter exists before disable is called on it.
        ble.Initialize();
        ble.DisableBluetooth();
        Connected = false;
        setState(0);
    }

    @Override
    public void ClearReadBuffer() {
    }

    @Override
    public int callGetRSSI() {
        ble.GetRSSI();
        // Returns the previous reading, because GetRSSI only starts an asynchronous read. That
        // reading is passed to Functions.map with the input range -100..-25 and the output range
        // 0..100.
        return Functions.map(ble.RSSI,-100,-25,0,100);
    }
}
