/*
 * Reads SIM state from SimStatusReader, SubscriptionManager and TelephonyManager and stores the
 * dual-SIM flag, per-SIM readiness, subscriber IDs and display names in the "MultipleSim"
 * preferences that the usage tasks read; it also seeds two alert settings in the default
 * preferences. saveSimInfo takes one of three paths: not dual-SIM, dual-SIM with more than one
 * active subscription (then split by which SIMs are ready), or dual-SIM with fewer active
 * subscriptions. IDs and names pass through static fields that persist between calls, so a name a
 * path does not set is written with the value from an earlier call, or null on the first.
 * Exceptions in saveSimInfo are printed, swallowed or shown as a toast, leaving whatever was last
 * applied in place.
 */
package zennotec.dailydatausage.helpers;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import zennotec.dailydatausage.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class SimInfoStore {
    /**
     * Default preferences and their editor, kept in static fields by setDefaultAlertPrefs.
     */
    private static SharedPreferences.Editor defaultPrefsEditor;
    private static SharedPreferences defaultPrefs;
    /**
     * Working values shared by all calls to saveSimInfo; each path assigns the ones it knows and
     * then writes all four to the editor.
     */
    private static String simOneName;
    private static String simTwoName;
    private static String imsiSimOne;
    private static String imsiSimTwo;


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public static void saveSimInfo(Context context) {
        /* This method extracts sim related information from the device and stores it in shared preference. */
        SimStatusReader simStatusReader = null;
        // Without the phone-state permission nothing is written and earlier stored values stay as
        // they were.
        if (PermissionHelper.hasPhoneStatePermission(context)) {
            // The file name "MultipleSim" must match the one the usage tasks open in onPreExecute.
            SharedPreferences multiSimInfo = context.getSharedPreferences("MultipleSim", Context.MODE_PRIVATE);
            // One editor serves every path; some paths apply it more than once, and each apply
            // commits everything put so far, with later puts overriding earlier ones.
            SharedPreferences.Editor multiSimInfoEditor = multiSimInfo.edit();
            try {
                // On failure the message is shown as a toast and the reader stays null, so the
                // first call below throws into the empty outer catch and nothing is stored.
                simStatusReader = SimStatusReader.getInstance(context);
            } catch (Exception e) {
                Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                simStatusReader = null;
            }
            try {
                boolean is_multiple_sim = simStatusReader.isDualSim();
                boolean is_sim1_ready = simStatusReader.isSimOneReady();
                boolean is_sim2_ready = simStatusReader.isSimTwoReady();

                // These three values are only saved by a later apply in the chosen path; an
                // exception before that discards them.
                multiSimInfoEditor.putBoolean("IsDualSim", is_multiple_sim);
                multiSimInfoEditor.putBoolean("IsSimOneReady", is_sim1_ready);
                multiSimInfoEditor.putBoolean("IsSimTwoReady", is_sim2_ready);
                SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
                // Can be null, which each use below checks before reading entries.
                List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                /* For single sim devices */
                if (!simStatusReader.isDualSim()) {
                    try {
                        // getSubscriberId is reached only when this check passes; otherwise
                        // nothing is applied on the single-SIM path.
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                                == PackageManager.PERMISSION_GRANTED) {
                            imsiSimOne = telephonyManager.getSubscriberId();
                            imsiSimTwo = "";
                            if (subscriptionInfoList != null && subscriptionInfoList.size() > 0) {
                                // The first active subscription names SIM one; with none, the
                                // sim_1 string resource is used.
                                simOneName = (String) subscriptionInfoList.get(0).getDisplayName();
                            } else {
                                simOneName = context.getResources().getString(R.string.sim_1);
                            }
                            multiSimInfoEditor.putString("ImsiSimOne", imsiSimOne);
                            multiSimInfoEditor.putString("ImsiSimTwo", imsiSimTwo);
                            multiSimInfoEditor.putString("SimOneName", simOneName);
                            // simTwoName is not assigned on this path, so the static field's
                            // earlier value is stored.
                            multiSimInfoEditor.putString("SimTwoName", simTwoName);
                            multiSimInfoEditor.apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                /* For dual sim devices + number of sims installed > 1 */
                else if (subscriptionInfoList != null && subscriptionInfoList.size() > 1) {
                    // Stays null when the reflective lookup fails; the both-ready and SIM-one-only
                    // branches then skip the ID lookup and keep the empty IDs.
                    Method method = null;
                    Class<?> telephonyClass;
                    try {
                        // getSubscriberId taking a subscription ID is looked up by reflection on
                        // the runtime class of the TelephonyManager.
                        telephonyClass = Class.forName(telephonyManager.getClass().getName());
                        method = telephonyClass.getMethod("getSubscriberId", int.class);
                        // Whether the lookup succeeds or throws, placeholder values (empty IDs,
                        // the n_a name, dual flag false) are applied first; the readiness branches
                        // below overwrite them.
                        imsiSimOne = "";
                        imsiSimTwo = "";
                        multiSimInfoEditor.putBoolean("IsDualSim", false);
                        simOneName = context.getResources().getString(R.string.n_a);
                        simTwoName = context.getResources().getString(R.string.n_a);
                        multiSimInfoEditor.putString("ImsiSimOne", imsiSimOne);
                        multiSimInfoEditor.putString("ImsiSimTwo", imsiSimTwo);
                        multiSimInfoEditor.putString("SimOneName", simOneName);
                        multiSimInfoEditor.putString("SimTwoName", simTwoName);
                        multiSimInfoEditor.apply();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        imsiSimOne = "";
                        imsiSimTwo = "";
                        multiSimInfoEditor.putBoolean("IsDualSim", false);
                        simOneName = context.getResources().getString(R.string.n_a);
                        simTwoName = context.getResources().getString(R.string.n_a);
                        multiSimInfoEditor.putString("ImsiSimOne", imsiSimOne);
                        multiSimInfoEditor.putString("ImsiSimTwo", imsiSimTwo);
                        multiSimInfoEditor.putString("SimOneName", simOneName);
                        multiSimInfoEditor.putString("SimTwoName", simTwoName);
                        multiSimInfoEditor.apply(); // Apply the editor here
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                        imsiSimOne = "";
                        imsiSimTwo = "";
                        multiSimInfoEditor.putBoolean("IsDualSim", false);
                        simOneName = context.getResources().getString(R.string.n_a);
                        simTwoName = context.getResources().getString(R.string.n_a);
                        multiSimInfoEditor.putString("ImsiSimOne", imsiSimOne);
                        multiSimInfoEditor.putString("ImsiSimTwo", imsiSimTwo);
                        multiSimInfoEditor.putString("SimOneName", simOneName);
                        multiSimInfoEditor.putString("SimTwoName", simTwoName);
                        multiSimInfoEditor.apply();// Apply the editor here
                    }
                    /* When both SIMs are ready */
                    if (is_sim1_ready && is_sim2_ready) {
                        try {
                            if (method != null) {
                                imsiSimOne = (String) method.invoke(telephonyManager, subscriptionInfoList.get(0).getSubscriptionId());
                                imsiSimTwo = (String) method.invoke(telephonyManager, subscriptionInfoList.get(1).getSubscriptionId());
                                multiSimInfoEditor.putString("ImsiSimOne", imsiSimOne);
                                multiSimInfoEditor.putString("ImsiSimTwo", imsiSimTwo);
                                // At this point the names still hold the n_a placeholders; the
                                // real display names are put and applied just below.
                                multiSimInfoEditor.putString("SimOneName", simOneName);
                                multiSimInfoEditor.putString("SimTwoName", simTwoName);
                                multiSimInfoEditor.apply();
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                        simOneName = (String) subscriptionInfoList.get(0).getDisplayName();
                        simTwoName = (String) subscriptionInfoList.get(1).getDisplayName();
                        // Only this branch stores true for the dual flag; every other branch of
                        // this block stores false.
                        multiSimInfoEditor.putBoolean("IsDualSim", true);
                        multiSimInfoEditor.putString("ImsiSimOne", imsiSimOne);
                        multiSimInfoEditor.putString("ImsiSimTwo", imsiSimTwo);
                        multiSimInfoEditor.putString("SimOneName", simOneName);
                        multiSimInfoEditor.putString("SimTwoName", simTwoName);
                        multiSimInfoEditor.apply();
                    }
                    /* When only sim 1 is ready */
                    else if (is_sim1_ready && !is_sim2_ready) {
                        try {
                            if (method != null) {
                                imsiSimOne = (String) method.invoke(telephonyManager, subscriptionInfoList.get(0).getSubscriptionId());
                            }
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        imsiSimTwo = "";
                        simOneName = (String) subscriptionInfoList.get(0).getDisplayName();
                        multiSimInfoEditor.putBoolean("IsDualSim", false);
                        multiSimInfoEditor.putString("ImsiSimOne", imsiSimOne);
                        multiSimInfoEditor.putString("ImsiSimTwo", imsiSimTwo);
                        multiSimInfoEditor.putString("SimOneName", simOneName);
                        multiSimInfoEditor.putString("SimTwoName", simTwoName);
                        multiSimInfoEditor.apply();
                    }
                    /* When only sim 2 is ready */
                    else if (!is_sim1_ready && is_sim2_ready) {

                        try {
                            imsiSimOne = (String) method.invoke(telephonyManager, subscriptionInfoList.get(1).getSubscriptionId());
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        simOneName = (String) subscriptionInfoList.get(1).getDisplayName();
                        multiSimInfoEditor.putBoolean("IsDualSim", false);
                        multiSimInfoEditor.putString("ImsiSimOne", imsiSimOne);
                        multiSimInfoEditor.putString("ImsiSimTwo", imsiSimTwo);
                        multiSimInfoEditor.putString("SimOneName", simOneName);
                        multiSimInfoEditor.putString("SimTwoName", simTwoName);
                        multiSimInfoEditor.apply();
                    }
                    /* When neither sim is ready */
                    else {
                        imsiSimOne = "";
                        imsiSimTwo = "";
                        multiSimInfoEditor.putBoolean("IsDualSim", false);
                        simOneName = context.getResources().getString(R.string.n_a);
                        simTwoName = context.getResources().getString(R.string.n_a);
                        multiSimInfoEditor.putString("ImsiSimOne", imsiSimOne);
                        multiSimInfoEditor.putString("ImsiSimTwo", imsiSimTwo);
                        multiSimInfoEditor.putString("SimOneName", simOneName);
                        multiSimInfoEditor.putString("SimTwoName", simTwoName);
                        multiSimInfoEditor.apply();
                    }
                } else {
                    try {
                        // If this throws, the puts below still run and store the static values
                        // from an earlier call, and the dual flag keeps the value put at the
                        // start.
                        imsiSimOne = telephonyManager.getSubscriberId();
                        imsiSimTwo = "";
                        multiSimInfoEditor.putBoolean("IsDualSim", false);
                        if (subscriptionInfoList != null && subscriptionInfoList.size() > 0) {
                            simOneName = (String) subscriptionInfoList.get(0).getDisplayName();
                        } else {
                            simOneName = context.getResources().getString(R.string.sim_1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    multiSimInfoEditor.putString("ImsiSimOne", imsiSimOne);
                    multiSimInfoEditor.putString("ImsiSimTwo", imsiSimTwo);
                    multiSimInfoEditor.putString("SimOneName", simOneName);
                    multiSimInfoEditor.putString("SimTwoName", simTwoName);
                    multiSimInfoEditor.apply();
                } //*end of dual sim verification*//
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets both alerts to true on every call, replacing any value stored before; errors are
     * ignored.
     */
    public static void setDefaultAlertPrefs(Context context) {
        try {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            defaultPrefsEditor = defaultPrefs.edit();
            defaultPrefsEditor.putBoolean("pref_battery_full_alert", true);
            defaultPrefsEditor.putBoolean("pref_update_popup", true);
            defaultPrefsEditor.apply();
        } catch (Exception e) {
        }
    }

}
