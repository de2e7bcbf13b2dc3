/*
 * Stand-in for the device's phone subscriber info service ("iphonesubinfo"), which Robolectric
 * publishes with empty answers: it gives TelephonyManager.getSubscriberId(int) the IMSI that a test
 * or the start set for each subscription id. Compiled only with the tests and the start.
 */
package device;

import android.os.Binder;
import android.os.TelephonyServiceManager;
import android.telephony.TelephonyFrameworkInitializer;

import com.android.internal.telephony.IPhoneSubInfo;

import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

public class DeviceSubscriberIds {

    public static void install(final Map<Integer, String> imsis) {
        // Robolectric leaves the registry that TelephonyManager looks services up in unset.
        if (TelephonyFrameworkInitializer.getTelephonyServiceManager() == null) {
            TelephonyFrameworkInitializer.setTelephonyServiceManager(new TelephonyServiceManager());
        }
        final Binder binder = new Binder();
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // TelephonyManager keeps the service only once it can watch its binder.
                if (method.getName().equals("asBinder")) {
                    return binder;
                }
                // Every other IPhoneSubInfo call returns null, and so does a subscription id with
                // no IMSI in the map.
                return method.getName().equals("getSubscriberIdForSubscriber") ? imsis.get((Integer) args[0]) : null;
            }
        };
        ShadowServiceManager.addBinderService("iphonesubinfo", IPhoneSubInfo.class,
                (IPhoneSubInfo) Proxy.newProxyInstance(DeviceSubscriberIds.class.getClassLoader(), new Class<?>[]{IPhoneSubInfo.class}, handler));
    }
}
