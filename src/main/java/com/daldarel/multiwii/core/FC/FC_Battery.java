/*
 * Battery readings from the flight controller, all starting at zero.
 */
package com.daldarel.multiwii.core.FC;

public class FC_Battery {
    /**
     * 0.1 V
     */
    public int VBat = 0;
    /**
     * 0.01 A
     */
    public int amperage = 0;
    public int mAhDrawn = 0;
    public int percentage = 0;
}
