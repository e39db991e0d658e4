/*
 * Maps the BLE link's service and characteristic UUIDs to readable names for logging; lookup
 * returns the given default for any other UUID.
 */
package com.daldarel.multiwii.core.Communication.Drivers;

import java.util.HashMap;

/**
 * Names of the GATT services and characteristics the BLE link logs.
 */
public class BLE_SampleGattAttributes {
    private static final HashMap<String, String> attributes = new HashMap<>();

    static {
        // Keys are UUID.toString() forms, so callers must pass the same lowercase string form to
        // get a match.
        attributes.put(BLE.UUID_SERVICE.toString(), "Serial service");
        attributes.put(BLE.UUID_NOTIFY_Characteristic.toString(), "Serial data");
        attributes.put(BLE.UUID_CLIENT_CHARACTERISTIC_CONFIG.toString(), "Client Characteristic Configuration");
    }

    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
