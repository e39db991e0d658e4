package com.daldarel.multiwii.core.protocols.Mavlink;

/**
 * MAVLink v1 checksum: CRC-16/MCRF4XX (X.25) over the header after the start byte and the payload,
 * finished with the message's CRC_EXTRA byte.
 */
public class CRC {
    /**
     * CRC_EXTRA of the MAVLink common messages that MavlinkEvaluate handles, by message ID.
     */
    private static final int[][] CRC_EXTRA = {{0, 50}, {1, 124}, {30, 39}, {35, 244}, {74, 20}};

    private int crcValue;

    public CRC() {
        start_checksum();
    }

    public void start_checksum() {
        crcValue = 0xFFFF;
    }

    public void update_checksum(int data) {
        int tmp = (data & 0xFF) ^ (crcValue & 0xFF);
        tmp = (tmp ^ (tmp << 4)) & 0xFF;
        crcValue = ((crcValue >> 8) ^ (tmp << 8) ^ (tmp << 3) ^ (tmp >> 4)) & 0xFFFF;
    }

    public void finish_checksum(int msgId) {
        for (int[] extra : CRC_EXTRA) {
            if (extra[0] == msgId) update_checksum(extra[1]);
        }
    }

    public int getLSB() {
        return crcValue & 0xFF;
    }

    public int getMSB() {
        return (crcValue >> 8) & 0xFF;
    }
}
