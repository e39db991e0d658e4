/*
 * Holds the unlock server's reply as a list of entries, each carrying one code string.
 */
package com.daldarel.multiwii.sec;

import java.util.List;

/**
 * The unlock server's reply.
 */
public class Jsonunlock {
    private List<UnlockCode> UNLOCK_CODES;

    public List<UnlockCode> getUNLOCK_CODES() {
        return UNLOCK_CODES;
    }

    public static class UnlockCode {
        private String code;

        public String getCode() {
            return code;
        }
    }
}
