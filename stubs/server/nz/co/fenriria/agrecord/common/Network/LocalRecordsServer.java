// Part of the records server stand-in: points the app's NetService at a server on this machine,
// keeping its client and converters; the app itself keeps BuildConfig.SERVER_URL.
package nz.co.fenriria.agrecord.common.Network;

public class LocalRecordsServer {
    public static void pointAt(String baseUrl) {
        NetService service = NetService.share();
        service.retrofit = service.builder().newBuilder().baseUrl(baseUrl).build();
    }
}
