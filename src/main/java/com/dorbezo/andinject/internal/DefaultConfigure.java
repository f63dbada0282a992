/*
 * Stock binding set: Context, Application, Resources and View get their own providers, Handler
 * gets one instance made during configuration, SharedPreferences gets its provider, and common
 * Android manager types each get a provider keyed by their Context service-name constant.
 */
package com.dorbezo.andinject.internal;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dorbezo.andinject.Builder;
import com.dorbezo.andinject.providers.ApplicationProvider;
import com.dorbezo.andinject.providers.ContextProvider;
import com.dorbezo.andinject.providers.ResourcesProvider;
import com.dorbezo.andinject.providers.SharedPreferencesProvider;
import com.dorbezo.andinject.providers.SingleProvider;
import com.dorbezo.andinject.providers.SystemServiceProvider;
import com.dorbezo.andinject.providers.ViewProvider;

public class DefaultConfigure extends AbstractConfigure {

    /**
     * Runs once from the DefaultInjector constructor; subclasses such as the one in AppContext add
     * their own bindings and then call super.
     */
    @Override
    public void config(Builder builder) {
        builder.add(Context.class,new ContextProvider());
        builder.add(Application.class,new ApplicationProvider());
        builder.add(Resources.class,new ResourcesProvider());
        builder.add(View.class,new ViewProvider());
        // new Handler() runs during config on the thread building the injector, so it binds to
        // that thread's Looper and throws if the thread has none.
        builder.add(Handler.class,new SingleProvider(new Handler()));
        builder.add(SharedPreferences.class,new SharedPreferencesProvider());
        // Each manager below is bound to a SystemServiceProvider given the matching Context
        // service-name constant.
        builder.add(LocationManager.class,new SystemServiceProvider(Context.LOCATION_SERVICE));
        builder.add(ActivityManager.class, new SystemServiceProvider(Context.ACTIVITY_SERVICE));
        builder.add(PowerManager.class, new SystemServiceProvider(Context.POWER_SERVICE));
        builder.add(AlarmManager.class, new SystemServiceProvider(Context.ALARM_SERVICE));
        builder.add(NotificationManager.class, new SystemServiceProvider(Context.NOTIFICATION_SERVICE));
        builder.add(KeyguardManager.class, new SystemServiceProvider(Context.KEYGUARD_SERVICE));
        builder.add(Vibrator.class, new SystemServiceProvider(Context.VIBRATOR_SERVICE));
        builder.add(ConnectivityManager.class, new SystemServiceProvider(Context.CONNECTIVITY_SERVICE));
        builder.add(WifiManager.class, new SystemServiceProvider(Context.WIFI_SERVICE));
        builder.add(InputMethodManager.class, new SystemServiceProvider(Context.INPUT_METHOD_SERVICE));
        builder.add(SensorManager.class, new SystemServiceProvider(Context.SENSOR_SERVICE));
        builder.add(TelephonyManager.class, new SystemServiceProvider(Context.TELEPHONY_SERVICE));
        builder.add(AudioManager.class, new SystemServiceProvider(Context.AUDIO_SERVICE));
    }
}
