package com.daldarel.multiwii.core.protocols.Frsky;

import com.daldarel.multiwii.core.protocols.Frsky.FrskyDecode.FrskyFrame;
import com.daldarel.multiwii.core.protocols.ProtocolMainClass;
import com.daldarel.multiwii.helpers.Functions;
import com.daldarel.multiwii.shared.Log;

public class FrskyEvaluate {
	private static final boolean debug = false;
	private static final String TAG = "Frsky";

	static final int ADC1_ID = 0xf102;
	static final int ADC2_ID = 0xf103;
	static final int BATT_ID = 0xf104;
	static final int RSSI_ID = 0xf101;
	static final int SWR_ID = 0xf105;

	/**
	 * Copies one frame's value into pmc. Only data frames from the internal RSSI sensor or ID1 are
	 * acted on; anything else is ignored.
	 */
	public static void evaluate(FrskyDecode.FrskyFrame frame,
			ProtocolMainClass pmc) {

		Log.d(TAG, "evaluate: ");
		Log.i(TAG, "evaluate: Frsky  frame  : " + frame.toString() + " [" + String.valueOf(frame.checkCRC()));
		frame.extractValues();
		Log.d(TAG, "evaluate: --------------");

		if (frame.frameType == FrskyFrame.FSSP_DATA_FRAME) {

			if (frame.sensorId == FrskyFrame.FSSP_SENSOR_INTERNAL_RSSI ) {
				// Masked to 16 bits before matching the internal ids 0xf101 to 0xf105, which are
				// only logged.
				switch (frame.dataId & 0xFFFF) {
					case RSSI_ID:
						Log.d(TAG, "evaluate: RSSI_ID " + ((frame.value)));
						break;
					case BATT_ID:
						Log.d(TAG, "evaluate: BATT_ID " + ((frame.value)));
						break;
					case SWR_ID:
						Log.d(TAG, "evaluate: SWR_ID " + ((frame.value)));
						break;
					default:
						Log.e(TAG, "evaluate: Unknown internal frame");
				}
			}

			if (frame.sensorId == FrskyFrame.FSSP_SENSOR_ID1
					&& frame.frameType == FrskyFrame.FSSP_DATA_FRAME) {
				switch (frame.dataId) {

					case FrskyFrame.FSSP_DATAID_A3:
						Log.d(TAG, "evaluate: a3 " + ((frame.value)));
						break;

					case FrskyFrame.FSSP_DATAID_A4:
						Log.d(TAG, "evaluate: a4 " + ((frame.value)));
						break;

					case FrskyFrame.FSSP_DATAID_VARIO:
						Log.d(TAG, "evaluate: vario " + ((frame.value)));
						pmc.imu.vario = (int) (frame.value);
						break;

					case FrskyFrame.FSSP_DATAID_VFAS:
						// Integer division, so 1260 becomes 126.
						pmc.battery.VBat = (int) (frame.value / 10);
						Log.d(TAG, "evaluate: vfas " + ((frame.value)));
						pmc.MSPListenerFire(110); // TODO: best to have separate
													// event for frsky to listen
													// only to MSP_* frames
						break;

					case FrskyFrame.FSSP_DATAID_CURRENT:
						// A raw 15 is stored as 150.
						pmc.battery.amperage = (int) (frame.value * 10);
						Log.d(TAG, "evaluate: current " + ((frame.value)));
						pmc.MSPListenerFire(110); // TODO: best to have separate
													// event for frsky to listen
													// only to MSP_* frames
						break;

					case FrskyFrame.FSSP_DATAID_RPM:
						Log.d(TAG, "evaluate: rpm " + ((frame.value)));
						break;

					// Same id as FUEL, so fuel frames also land here.
					case FrskyFrame.FSSP_DATAID_CAP_USED:
						Log.d(TAG, "evaluate: cap_used " + ((frame.value)));
						pmc.battery.mAhDrawn = (int) ((frame.value));
						pmc.MSPListenerFire(110); // TODO: best to have separate
													// event for frsky to listen
													// only to MSP_* frames
						break;

					case FrskyFrame.FSSP_DATAID_ALTITUDE:

						// The raw value is in hundredths, so 1234 becomes 12.34.
						Log.d(TAG, "evaluate: altitude " + ((frame.value)));
						// we want altitude in meters
						pmc.imu.alt_m = frame.value / 100f;
						pmc.MSPListenerFire(109);
						break;

					case FrskyFrame.FSSP_DATAID_LATLONG:
						Log.d(TAG, "evaluate: latlong " + ((frame.value)));
						int value = frame.value;
						// The low 30 bits hold the magnitude.
						int remainder = value & 0x3FFFFFFF;
						// bit 30 is the sign, bit 31 selects longitude
						if (Functions.BitCheckOnPosition(value, 30))
							remainder = -remainder;
						// The value is in 1/10000 minutes; 50/3 turns it into 1e-7 degrees. The
						// sign is applied before scaling. Example: 3000000 becomes 50000000.
						int deg = (int) (remainder * 50L / 3);

						if (Functions.BitCheckOnPosition(value, 31))
							pmc.gps.GPS_longitude = deg;
						else
							pmc.gps.GPS_latitude = deg;
						pmc.MSPListenerFire(106);
						break;

					case FrskyFrame.FSSP_DATAID_GPS_ALT:
						Log.d(TAG, "evaluate: gps_alt " + ((frame.value)));
						pmc.gps.GPS_altitude = frame.value;
						pmc.MSPListenerFire(109);
						break;

					case FrskyFrame.FSSP_DATAID_HEADING:
						Log.d(TAG, "evaluate: heading " + ((frame.value)));
						// Integer division, so 1805 becomes 180.
						pmc.imu.head = (int) (frame.value / 10);
						pmc.MSPListenerFire(108);
						break;

					case FrskyFrame.FSSP_DATAID_ACCX:
						Log.d(TAG, "evaluate: accx " + ((frame.value)));
						// Kept as received, in 1/100 g; ay and az the same way.
						pmc.imu.ax = frame.value;
						pmc.info.Sensors.ACC = true;
						// Uses the last stored ay and az, whenever those arrived. Any
						// exception is swallowed, so ax and the ACC flag stay set. Angles are in
						// degrees, as the other protocols give them.
						try {
							pmc.imu.pitch = (float) Math.toDegrees(Math.atan(pmc.imu.ay
									/ Math.sqrt(Math.pow(pmc.imu.ax, 2)
											+ Math.pow(pmc.imu.az, 2))));
							pmc.imu.roll = (float) Math.toDegrees(Math.atan(-pmc.imu.ax
									/ (double) pmc.imu.az));
						} catch (Exception e) {
						}
						pmc.MSPListenerFire(108);
						break;

					case FrskyFrame.FSSP_DATAID_ACCY:
						Log.d(TAG, "evaluate: accy " + ((frame.value)));
						pmc.imu.ay = frame.value;
						pmc.MSPListenerFire(108);
						break;

					case FrskyFrame.FSSP_DATAID_ACCZ:
						Log.d(TAG, "evaluate: accz " + ((frame.value)));
						pmc.imu.az = frame.value;
						pmc.MSPListenerFire(108);
						break;

					case FrskyFrame.FSSP_DATAID_T1:
						Log.d(TAG, "evaluate: t1 " + ((frame.value)));
						break;

					case FrskyFrame.FSSP_DATAID_T2:
						Log.d(TAG, "evaluate: t2 " + ((frame.value)));

						// T2 packs a fix flag into the thousands. 8 means 8 satellites, 1008 means
						// fix plus 8, and 2005 means fix plus 5. GPS_fix is only set here, never
						// cleared.
						if (frame.value >= 1000) {
							pmc.gps.GPS_fix = 1;
						}

						if ((frame.value) < 1000) { // make sure that if nSat
													// is greater than 10 we
													// clear the 1000 "mask" so
													// the value is truly
													// present
							pmc.gps.GPS_numSat = (int) (frame.value);
						}

						if ((frame.value) >= 1000 && (frame.value) < 2000) {
							pmc.gps.GPS_numSat = (int) ((frame.value) - 1000);
						}

						if ((frame.value) >= 2000) {
							pmc.gps.GPS_numSat = (int) ((frame.value) - 2000);
							// TODO: Error 2000
						}

						pmc.MSPListenerFire(106);
						break;

					// The value is in 1/1000 knots; 1944 of them are 1 m/s, so 3888 gives 200.
					case FrskyFrame.FSSP_DATAID_SPEED:
						// Speed
						Log.d(TAG, "evaluate: SPEED " + ((frame.value)));
						// We need integer in cm/s

						pmc.gps.GPS_groundSpeed_cm_s = (int) ((frame.value)
								* 100L / 1944);
						pmc.MSPListenerFire(106);
						break;

					case FrskyFrame.FSSP_DATAID_ASPD:
						Log.d(TAG, "evaluate: aspd " + ((frame.value)));
						break;

					case FrskyFrame.FSSP_DATAID_ADC1:
						Log.d(TAG, "evaluate: adc1 " + ((frame.value)));
						break;

					case FrskyFrame.FSSP_DATAID_ADC2:
						Log.d(TAG, "evaluate: adc2 " + ((frame.value)));
						break;

					case FrskyFrame.FSSP_DATAID_CELLS_LAST:
						Log.d(TAG, "evaluate: cells_last " + ((frame.value)));
						break;



					case FrskyFrame.FSSP_DATAID_CELLS:
                        Log.d(TAG, "evaluate: cells " + ((frame.value)));
						break;



					// Unlisted ids are logged in hex and change nothing.
					default:
						Log.e(TAG, "evaluate: frsky unknown frame "
				                + Integer.toHexString(frame.dataId));
				}
			}
		}
	}

}
