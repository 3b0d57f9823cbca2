// Part of the records server stand-in: points the app's NetService at a server on this machine,
// keeping its client and converters; the app itself keeps BuildConfig.SERVER_URL. Under
// Robolectric, Retrofit does not see an Android VM, so the callbacks are handed to the main
// looper here, as Retrofit does on a device.
package nz.co.fenriria.agrecord.common.Network;

import android.os.Handler;
import android.os.Looper;

public class LocalRecordsServer {
    public static void pointAt(String baseUrl) {
        NetService service = NetService.share();
        Handler main = new Handler(Looper.getMainLooper());
        service.retrofit = service.builder().newBuilder().baseUrl(baseUrl).callbackExecutor(main::post).build();
    }
}
