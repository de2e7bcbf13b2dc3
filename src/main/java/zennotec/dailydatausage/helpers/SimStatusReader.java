/*
 * Wraps TelephonyManager to give the slot count and whether each slot is ready.
 */
package zennotec.dailydatausage.helpers;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Reads the phone's SIM slots: slot 0 is SIM one and slot 1 SIM two.
 */
public class SimStatusReader {
    private final TelephonyManager telephonyManager;

    private SimStatusReader(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Builds a new reader on every call; nothing is cached.
     */
    public static SimStatusReader getInstance(Context context) {
        return new SimStatusReader(context);
    }

    public boolean isDualSim() {
        // Counts slots, not inserted cards, so a two-slot phone with one card reports dual.
        return telephonyManager.getPhoneCount() > 1;
    }

    public boolean isSimOneReady() {
        // Only SIM_STATE_READY counts; a SIM waiting for its PIN is not ready.
        return telephonyManager.getSimState(0) == TelephonyManager.SIM_STATE_READY;
    }

    public boolean isSimTwoReady() {
        return telephonyManager.getSimState(1) == TelephonyManager.SIM_STATE_READY;
    }
}
