package com.daldarel.multiwii.core.Logging;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

//Writes raw incoming bytes to a file, one byte per Write call.
public class IncomingTrafficLogging {
    private DataOutputStream out;

    /**
     * Returns false if the file cannot be opened; out then keeps its previous value (null before
     * the first Open), so nothing may be written.
     */
    public boolean Open(String path) {
        try {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path, false)));
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void Close() {
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the low 8 bits of b are written. Bytes sit in the buffer until Close flushes them.
     */
    public void Write(int b) {
        try {
            out.writeByte(b);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
