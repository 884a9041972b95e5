// Stand-in for the device's own state (host part of stubs/start): the SIM's number, the last known network location
// and the address the geocoder gives for it, the network it is on (network=LTE|WIFI) and
// its serving cell's signal (signal=<dBm>, an LTE cell's RSRP), from stubs/data/device/device.properties; touch drags;
// shown toasts.
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SignalStrengthBuilder;

final class Device {
    private static Toast lastToast;

    /** Gives the device the number and place in device.properties (when the file is there). */
    static void setUp() throws Exception {
        File f = new File(System.getProperty("standin.data", "stubs/data"), "device/device.properties");
        if (!f.isFile()) {
            return;
        }
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(p.getProperty("phone"));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(Double.parseDouble(p.getProperty("latitude")));
        fix.setLongitude(Double.parseDouble(p.getProperty("longitude")));
        fix.setAccuracy(30);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea(p.getProperty("province"));
        address.setLocality(p.getProperty("city"));
        address.setAddressLine(0, p.getProperty("address"));
        DeviceGeocoder.setAddress(address);
        network(p.getProperty("network", "LTE"));
        signal(Integer.parseInt(p.getProperty("signal", "-95")));
    }

    /** The serving cell's signal: an LTE cell received at this many dBm (RSRP). */
    static void signal(int dbm) {
        List<CellSignalStrength> cells = Collections.singletonList(CellSignalStrengthLteBuilder.newBuilder().setRsrp(dbm).build());
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(cells).build());
    }

    /** The network the device is on: "WIFI", or the mobile network on LTE. */
    static void network(String type) {
        Context c = RuntimeEnvironment.getApplication();
        boolean wifi = type.equalsIgnoreCase("WIFI");
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE,
                        wifi ? 0 : TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        shadowOf((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE))
                .setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
    }

    /** A finger put down at x = from on the view's middle line, moved to x = to and lifted (view pixels). */
    static void drag(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** The text of a toast shown since the last call, or null. */
    static CharSequence newToast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null || t == lastToast) {
            return null;
        }
        lastToast = t;
        return ShadowToast.getTextOfLatestToast();
    }
}
