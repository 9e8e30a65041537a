/*
 * Snapshots the JVM's system properties and later writes back those that changed, so that the
 * hosts one Robolectric sandbox's server sets do not stay pointed at it for other sandboxes.
 * Callers keep the snapshot that save returns and pass it to restore once the change is no longer
 * needed.
 */
package com.dorvador.sdk.mediation;

import java.util.Objects;
import java.util.Properties;

/**
 * Each Robolectric sandbox has its own stand-in server, and starting one sets process-wide system
 * properties: the hosts of its areas. A sandbox of the dorvador tests puts them back once its SDK
 * has read its own, and so does a test class with a sandbox of its own, so that they keep naming the
 * server of the sandbox that uses them.
 */
public final class SandboxProperties {

    private SandboxProperties() {}

    public static Properties save() {
        return (Properties) System.getProperties().clone();
    }

    /** Puts back each property changed since, but the trust store: one stand-in certificate for all. */
    public static void restore(Properties saved) {
        for (String name : System.getProperties().stringPropertyNames()) {
            if (!name.startsWith("javax.net.ssl.") && !Objects.equals(saved.getProperty(name), System.getProperty(name))) {
                // A property that exists now but is missing from the snapshot has a null saved
                // value, so it is cleared rather than set.
                if (saved.getProperty(name) == null) {
                    System.clearProperty(name);
                } else {
                    System.setProperty(name, saved.getProperty(name));
                }
            }
        }
    }
}
