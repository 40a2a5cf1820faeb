// Stand-in for Fabric, the set-up of the Crashlytics kit, which no registry here serves. Only the
// members the app calls; it logs which kits were set up to android.util.Log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {
    private final Object[] kits;
    private final boolean debuggable;

    private Fabric(Object[] kits, boolean debuggable) {
        this.kits = kits;
        this.debuggable = debuggable;
    }

    public static Fabric with(Fabric fabric) {
        Log.i("Fabric", "Initialized kits " + Arrays.toString(fabric.kits) + " debuggable=" + fabric.debuggable);
        return fabric;
    }

    public static class Builder {
        private Object[] kits = new Object[0];
        private boolean debuggable;

        public Builder(Context context) {
        }

        public Builder kits(Object... kits) {
            this.kits = kits;
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Fabric build() {
            return new Fabric(kits, debuggable);
        }
    }
}
