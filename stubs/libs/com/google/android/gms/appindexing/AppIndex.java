// Stand-in for com.google.android.gms.appindexing.AppIndex (Google app indexing, an outside service):
// nothing is reported anywhere.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

    public static final Api API = new Api("AppIndex.API");

    private AppIndex() {
    }

    public static final class AppIndexApi {

        private AppIndexApi() {
        }

        /** Marks the start of the action; the indexing service is outside, so nothing is sent. */
        public static void start(GoogleApiClient client, Action action) {
        }

        /** Marks the end of the action; nothing is sent. */
        public static void end(GoogleApiClient client, Action action) {
        }
    }
}
