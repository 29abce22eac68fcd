// Stand-in for Fabric (io.fabric.sdk.android, not served here): starts the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Starts each kit synchronously on the calling thread in this stub, unlike Fabric, which
 * initializes kits on background threads.
 */
public class Fabric {

    private static Fabric singleton;

    private final Context context;

    private Fabric(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Fabric with(Context context, Kit... kits) {
        synchronized (Fabric.class) {
            if (singleton == null) {
                singleton = new Fabric(context);
                for (Kit kit : kits) {
                    kit.onStart(singleton.context);
                }
            }
        }
        return singleton;
    }
}
