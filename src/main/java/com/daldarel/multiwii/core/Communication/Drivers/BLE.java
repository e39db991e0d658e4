/*
 * Wraps Android's Bluetooth LE API as a byte-stream serial link. It scans devices into mDevices,
 * opens a GATT connection and, after service discovery, subscribes to one characteristic that then
 * carries both incoming notifications and outgoing writes. Incoming values are split into bytes in
 * a bounded queue that Read drains one byte at a time. Write queues bytes, and a worker thread
 * sends them in chunks of up to 20, where each write completion triggers the next chunk.
 * Initialize must succeed before scanning, connecting or enabling, since those use the adapter it
 * stores; connection results go to a single ConnectionStatus listener.
 */
package com.daldarel.multiwii.core.Communication.Drivers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import com.daldarel.multiwii.shared.Log;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;

public class BLE {
    private final String TAG = "BLEBLE";
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mConnectedGatt;
    private BluetoothGattCharacteristic mNotifyCharacteristic;
    private final int ScanTime = 2000; //ms
    /**
     * Last value delivered by onReadRemoteRssi; it stays 0 until the first asynchronous RSSI read
     * completes.
     */
    public int RSSI = 0;
    private final int ReadBufferSize = 1024;
    /**
     * Filled on the GATT callback thread and drained by Read, so it must stay a thread-safe queue.
     */
    private ArrayBlockingQueue<Byte> readBuffer = new ArrayBlockingQueue<>(ReadBufferSize);
    private final int WriteBufferSize = 1024;
    /**
     * Bytes queued by Write that are still waiting to be sent in 20-byte chunks.
     */
    private ArrayBlockingQueue<Byte> WriteBuffer = new ArrayBlockingQueue<>(WriteBufferSize);
    /**
     * Keyed by the device's hashCode, so a device reported again under the same key overwrites its
     * entry instead of adding one.
     */
    public SparseArray<BluetoothDevice> mDevices=new SparseArray<>();
    /**
     * Becomes true only once findService has found the data characteristic; a disconnect, a GATT
     * error or a failed write clears it.
     */
    public boolean Connected = false;
    private Context context;
    ConnectionStatus listener;

    /**
     * Service and characteristic that the link uses; findService matches them by case-insensitive
     * string comparison.
     */
    public static final UUID UUID_SERVICE   = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NOTIFY_Characteristic = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * Standard Client Characteristic Configuration descriptor, written to switch notifications on
     * at the remote side.
     */
    public static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    //Constructor
    public BLE(Context c){
        context = c;
    }

    // Callback used by BluetoothAdapter to deliver LE scan results.
    private BluetoothAdapter.LeScanCallback scanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    Log.i(TAG,"New LE Device found: " + device.getName()+ " @ "+rssi);
                    // The scan delivers each advertisement, so the same device arrives many times;
                    // the key handles the repeats.
                    mDevices.append(device.hashCode(),device);
                }
            };



    // Implements callback methods for GATT events that the app cares about.  For example,
// connection change and services discovered.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(TAG,"connection State Change: " + status + " -> " + connectionStateToString(newState));
            // A successful STATE_CONNECTED only starts service discovery; the link still cannot
            // carry data until onServicesDiscovered finds the characteristic.
            if( status == BluetoothGatt.GATT_SUCCESS ) {
                if( newState == BluetoothProfile.STATE_CONNECTED )
                {
                    //Connect succeeded
                    //Discover Services
                    gatt.discoverServices();
                }
                else if( newState == BluetoothProfile.STATE_DISCONNECTED )
                {
                    // GATT is GATT_SUCCESS and we are disconnected
                    gatt.disconnect();  // Close the correct connection
                    Connected = false;
                    sendConnectionStatus(Connected);
                }
            }
            else
            {
                // GATT error
                gatt.disconnect();  // Close the correct connection
                // Any non-success status counts as a lost link, whatever the new state is.
                Connected = false;
                sendConnectionStatus(Connected);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d(TAG,"onServicesDiscovered");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Logs the whole service, characteristic and descriptor tree, using "N/A" where
                // lookup knows no name.
                for(BluetoothGattService service : gatt.getServices()){
                    Log.d(TAG,service.getUuid().toString()+" "+ BLE_SampleGattAttributes.lookup(service.getUuid().toString(), "N/A"));
                    for(BluetoothGattCharacteristic characteristic : service.getCharacteristics()){
                        Log.d(TAG,"---"+characteristic.getUuid().toString()+" "+BLE_SampleGattAttributes.lookup(characteristic.getUuid().toString(),"N/A"));
                        for(BluetoothGattDescriptor descriptor : characteristic.getDescriptors()){
                            Log.d(TAG,"--- ---"+descriptor.getUuid().toString()+" "+BLE_SampleGattAttributes.lookup(descriptor.getUuid().toString(),"N/A"));
                        }
                    }
                }
                // The connection is reported as up or failed only from inside findService.
                findService(gatt.getServices());
            }
        }



        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if( status == BluetoothGatt.GATT_SUCCESS ) {
                // Explicit reads feed the same queue as notifications.
                ReadBytes(characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Each completed write starts the next chunk, so a long queue drains as a chain of
            // writes. It runs on a new thread because processWriteBuffer sleeps 50 ms and must not
            // block the callback thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    processWriteBuffer();
                }
            }).start();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications are the main path for incoming data.
            ReadBytes(characteristic);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            RSSI = rssi;
        }
    };

    /**
     * Picks the first service with UUID_SERVICE that has UUID_NOTIFY_Characteristic, stores that
     * characteristic for both reading and writing, enables notifications and reports success.
     */
    private void findService(List<BluetoothGattService> gattServices) {
        Log.d(TAG,"findService");
        Log.i(TAG,"Count is:"+gattServices.size());
        for (BluetoothGattService gattService : gattServices) {
            Log.i(TAG,gattService.getUuid().toString());
            Log.i(TAG,UUID_SERVICE.toString());

            if (gattService.getUuid().toString().equalsIgnoreCase(UUID_SERVICE.toString())) {
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                BluetoothGattCharacteristic XX_Characteristic=null;
                Log.i(TAG,"Count is:"+gattCharacteristics.size());
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    if (gattCharacteristic.getUuid().toString().equalsIgnoreCase(UUID_NOTIFY_Characteristic.toString())){
                        Log.i(TAG,gattCharacteristic.getUuid().toString());
                        Log.i(TAG,UUID_NOTIFY_Characteristic.toString());
                        XX_Characteristic = gattCharacteristic;
                        break;
                    }
                }
                // Without the notify characteristic, keep looking in the remaining services
                if (XX_Characteristic!=null){
                    mNotifyCharacteristic =   XX_Characteristic;
                    setCharacteristicNotification(XX_Characteristic, true);
                    Connected = true;
                    sendConnectionStatus(Connected);
                    return;
                }
            }
        }
        // Neither the service nor its characteristic: the link cannot carry data.
        sendConnectionStatus(false);
    }

    /**
     * Does nothing unless Initialize has set the adapter and Connect has created the GATT.
     */
    private void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mConnectedGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // This only routes notifications to onCharacteristicChanged locally; the descriptor write
        // below is what makes the remote send them.
        mConnectedGatt.setCharacteristicNotification(characteristic, enabled);
        // The remote sends notifications only once its client configuration descriptor says so.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mConnectedGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Returns false if the system service or adapter is unavailable; the manager is cached, but
     * the adapter is fetched again on each call.
     */
    public boolean Initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        Log.d(TAG,"BluetoothManager initialized");
        return true;
    }

    public boolean isBluetoothON(){
        Log.d(TAG, "checkBluetoothStateOn_OFF");
        if(mBluetoothAdapter == null) {
            return false;
        } else {
            return mBluetoothAdapter.isEnabled();
        }
    }

    /**
     * Needs a successful Initialize, since the adapter is used without a null check.
     */
    public void EnableBluetooth(){
        mBluetoothAdapter.enable();
    }

    public void DisableBluetooth(){
        mBluetoothAdapter.disable();
    }

    /**
     * Static, so callers can check support before any instance exists.
     */
    public static boolean checkIfBLEisSupported(Context c){
        return c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public void startScan(){
        if(isBluetoothON()) {
            Log.d(TAG, "Start scan");
            Scan();
        }
    }

    /**
     * Previous results are cleared so the list holds only devices from this scan; scanning
     * continues until stopScan.
     */
    private void Scan(){
        if(isBluetoothON()) {
            Log.d(TAG, "Start scan");
            mDevices.clear();
            if(mBluetoothAdapter != null) {
                mBluetoothAdapter.startLeScan(scanCallback);
            }
        }
    }


    public void stopScan(){
        Log.d(TAG, "Stop scan");
        if(mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(scanCallback);
        }
    }

    //Connect to device !
    public boolean Connect(String address) {
        // Requires a successful Initialize. autoConnect is false, so this is a direct connection
        // attempt.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        mConnectedGatt = device.connectGatt(context, false, mGattCallback);
        Log.d(TAG, "Connecting to "+device.getName()+"...");
        // Clearing both queues keeps bytes from an earlier session out of the new one.
        readBuffer.clear();
        WriteBuffer.clear();
        // True only means the connection request was issued; the real outcome arrives later
        // through the listener.
        return mConnectedGatt!=null;
    }

    private void ReadBytes(BluetoothGattCharacteristic characteristic) {
        // With more than 924 bytes already queued, the whole queue is discarded and this value is
        // dropped too. For example, 930 queued bytes means all of them and the new packet are
        // lost. The 100-byte margin keeps add from overflowing the 1024 capacity.
        if (readBuffer.size()>ReadBufferSize-100){
            Log.e("buffers", "Read buffer full");
            readBuffer.clear();
            return;
        }
        byte[] b = characteristic.getValue();
        if (b!=null && b.length>0){
            for (int i=0;i<b.length;i++){
                readBuffer.add(b[i]);
            }
        }
    }

    //Disconnect the device
    public void Disconnect() {
        Log.d(TAG, "Disconnect BT LE");
        stopScan();
        if(mConnectedGatt != null) {
            // close releases the GATT client, so later callbacks for this connection are not
            // expected.
            mConnectedGatt.close();
            mConnectedGatt = null;
        }
        Connected = false;
    }

    /**
     * Writes to the same characteristic that delivers notifications. True means only that the
     * write call ran without throwing; false means there is no connection, no characteristic or an
     * exception.
     */
    private boolean WriteToGatt(byte[] array){
        if(mConnectedGatt != null && mNotifyCharacteristic != null) {
            try {
                mNotifyCharacteristic.setValue(array);
                mConnectedGatt.writeCharacteristic(mNotifyCharacteristic);
                return true;
            }catch (Exception ex){
                return false;
            }
        } else return false;
    }

    boolean processing = false;
    /**
     * synchronized, together with the processing flag, ensures only one thread sends a chunk at a
     * time; each call sends at most one chunk.
     */
    private synchronized void processWriteBuffer(){
        if (processing) return;
        processing = true;
        if (WriteBuffer.size() > 0) {
            try {
                // 50 ms pause before each chunk spaces out writes to the remote.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            byte[] array;

            // 20 bytes fits the default ATT payload (MTU 23 minus 3). For example, 45 queued bytes
            // go out as 20, 20 and 5 over three write completions.
            if (WriteBuffer.size() >= 20) {
                array = new byte[20];
                for (int i = 0; i < 20; i++) {
                    array[i] = WriteBuffer.poll();
                }
            } else {
                array = new byte[WriteBuffer.size()];
                for (int i = 0; i < array.length; i++) {
                    array[i] = WriteBuffer.poll();
                }

            }
            // A failed write marks the link as down; BLE_Driver sees this on its next Read or
            // Write.
            Connected = WriteToGatt(array);
        }
        processing = false;
    }

    private String connectionStateToString(int connectionState) {
        switch(connectionState) {
            case BluetoothProfile.STATE_CONNECTED:
                return "Connected";
            case BluetoothProfile.STATE_DISCONNECTED:
                return "Disconnected";
            case BluetoothProfile.STATE_CONNECTING:
                return "Connecting";
            case BluetoothProfile.STATE_DISCONNECTING:
                return "Disconnecting";
        }
        // Any state not listed is logged as its number.
        return String.valueOf(connectionState);
    }

    int lastBufSize = 0;
    public boolean DataAvailable() {
        return (readBuffer.size() > 0);
    }

    /**
     * When more than 924 bytes are waiting, the whole array is dropped; otherwise every byte is
     * queued and a thread is started to send.
     */
    public void Write(byte[] array){
        if (WriteBuffer.size()>WriteBufferSize-100){
            Log.e("buffers", "Write buffer full");
            return;
        }
        for (int i=0;i<array.length;i++){
            WriteBuffer.add(array[i]);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                processWriteBuffer();
            }
        }).start();
    }

    //Read from buffer
    public byte Read(){
        // Callers should check DataAvailable first. On an empty queue this logs a stack trace and
        // returns 0, which cannot be told apart from a real zero byte.
        if (lastBufSize!=readBuffer.size()){
            lastBufSize = readBuffer.size();
        }
        if (readBuffer.size()>0)
            return readBuffer.poll();
        else try {
                throw new Exception("Read 0");
            }catch (Exception ex){
                ex.printStackTrace();
            }

        return 0;
    }

    public void GetRSSI() {
        // Asynchronous: RSSI is updated later in onReadRemoteRssi, not before this returns.
        if (mConnectedGatt!=null)mConnectedGatt.readRemoteRssi();
    }

    public interface ConnectionStatus{
        void Connected(boolean status);
    }
    public void SetConnectionStatusListener(ConnectionStatus l){
        listener = l;
    }
    /**
     * Calls to this method are dropped if no listener has been set.
     */
    private void sendConnectionStatus(boolean task) {
        if (listener != null) {
            listener.Connected(task);
        }
    }

}
