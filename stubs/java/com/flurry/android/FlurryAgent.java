// Stand-in for the Flurry SDK's FlurryAgent: the service can't be reached, so building a session
// only logs it (tag "FlurryAgent").
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static class Builder {

        private boolean logEnabled;

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public void build(Context context, String apiKey) {
            Log.i("FlurryAgent", "session built for key " + apiKey + " (log enabled: " + logEnabled + ")");
        }
    }
}
