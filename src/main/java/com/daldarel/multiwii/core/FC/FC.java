/*
 * Groups the flight controller's decoded state: one holder object per area, each created with the
 * FC, plus the link the data came from and the armed and failsafe flags.
 */
package com.daldarel.multiwii.core.FC;

import com.daldarel.multiwii.core.Communication.Communication;

/**
 * The flight controller's state as the protocols decode it.
 */
public class FC {
    public Communication communication;
    public FC_Status info = new FC_Status();
    public FC_GPS gps = new FC_GPS();
    public FC_IMU imu = new FC_IMU();
    public FC_Radio radio = new FC_Radio();
    public FC_PID_AUX pidAux = new FC_PID_AUX();
    public FC_Cleanflight cleanflightConfig = new FC_Cleanflight();
    public FC_Motors_Servos motors_Servos = new FC_Motors_Servos();
    public FC_Other other = new FC_Other();
    public FC_Battery battery = new FC_Battery();
    public boolean isArmed = false;
    public boolean isFailsafe = false;
}
