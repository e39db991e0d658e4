// Stand-in for usb-serial-for-android's HexDump (not served): a byte as two upper-case hex digits.
package com.hoho.android.usbserial.util;

public class HexDump {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String toHexString(byte b) {
        return new String(new char[]{HEX[(b >> 4) & 0x0F], HEX[b & 0x0F]});
    }
}
