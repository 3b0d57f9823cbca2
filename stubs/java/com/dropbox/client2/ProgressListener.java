// Stand-in for the Dropbox client's upload progress callback (a remote service, not rebuilt here).
package com.dropbox.client2;

public abstract class ProgressListener {
    public abstract void onProgress(long bytes, long total);
}
