// Stand-in for the Dropbox client's Android session (a remote service, not rebuilt here).
package com.dropbox.client2.android;

import com.dropbox.client2.session.AppKeyPair;

public class AndroidAuthSession {
    private final AppKeyPair appKeyPair;
    private final String accessToken;

    public AndroidAuthSession(AppKeyPair appKeyPair, String accessToken) {
        this.appKeyPair = appKeyPair;
        this.accessToken = accessToken;
    }
}
