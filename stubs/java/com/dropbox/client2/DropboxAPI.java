// Stand-in for the Dropbox client (a remote service, not rebuilt here): putFile stores the bytes
// under a local folder, by default dropbox-standin in the temporary directory (system property
// dropbox.standin.dir), and answers a revision.
package com.dropbox.client2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicLong;

public class DropboxAPI<SESS_T> {
    private static final AtomicLong REVISIONS = new AtomicLong();
    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    /**
     * parentRev and the session go unused here, unlike the Dropbox client.
     */
    public Entry putFile(String path, InputStream input, long length, String parentRev,
                         ProgressListener listener) throws IOException {
        File root = new File(System.getProperty("dropbox.standin.dir",
                new File(System.getProperty("java.io.tmpdir"), "dropbox-standin").getPath()));
        File target = new File(root, path);
        target.getParentFile().mkdirs();
        long written = 0;
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while (written < length && (read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
                if (listener != null) listener.onProgress(written, length);
            }
        }
        Entry entry = new Entry();
        entry.rev = Long.toHexString(REVISIONS.incrementAndGet());
        return entry;
    }

    public static class Entry {
        public String rev;
    }
}
