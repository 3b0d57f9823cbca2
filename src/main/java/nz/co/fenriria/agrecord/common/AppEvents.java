/*
 * Plain event types, most with no fields, that signal server, sign-in, connection, file and sync
 * outcomes. Only DataSyncSuccess carries data, the list of Uris given to its constructor.
 */
package nz.co.fenriria.agrecord.common;

import android.net.Uri;

import java.util.List;

public class AppEvents {

    public static class ServerError{ }
    public static class AuthenticationError{ }
    public static class ConnectionError{ }
    public static class LoginSuccess{ }
    public static class FileSelectEvent{ }
    public static class FileUploadedEvent{ }
    public static class FileUploadErrorEvent{ }

    public static class DataSyncSuccess {

        List<Uri> mUris;

        public DataSyncSuccess(List<Uri> uris){
            super();
            mUris = uris;
        }

        public List<Uri> getUris() {
            return mUris;
        }
    }

}
