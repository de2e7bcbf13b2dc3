/*
 * Starts ChargingFullService when power is connected and stops it when power is disconnected, but
 * only while the "pref_battery_full_alert" preference is true; when the preference is false or
 * absent, neither broadcast does anything.
 */
package zennotec.dailydatausage.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import zennotec.dailydatausage.service.ChargingFullService;

public class BatteryChargingStatusReceiver extends BroadcastReceiver{
    private SharedPreferences prefs;
    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            prefs = PreferenceManager.getDefaultSharedPreferences(context);

            if(prefs.getBoolean("pref_battery_full_alert",false)){
                // The null check comes before getAction, and any other action is ignored.
                if(intent!=null && intent.getAction().equals(Intent.ACTION_POWER_CONNECTED))
                {
                    // Any exception thrown here, for example when the start call is rejected, is
                    // caught and dropped so the receiver returns normally.
                    context.getApplicationContext().startService(new Intent(context,ChargingFullService.class));
                }
                else if(intent!=null && intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)){
                    context.getApplicationContext().stopService(new Intent(context,ChargingFullService.class));
                }
            }

        }catch (Exception e){}
    }
}
