/*
 * Supplies one fixed content locale through a lazily created singleton: language "en" and
 * subsystem "en". The content host is read from a system property on every call, with a built-in
 * default when the property is unset. Callers such as CommentsManager.url take
 * getInstance().getCurrentLocale().getContentHost() and append paths to it.
 */
package com.elnovik.locale;

import java.util.Locale;

/**
 * The content locale. Its content host comes from the system property "elnovik.content.host"
 * (a base URL ending in "/"), so runs can point it at another server.
 */
public class LocaleManager {
    public static final String CONTENT_HOST_PROPERTY = "elnovik.content.host";
    private static final String DEFAULT_CONTENT_HOST = "http://content.example/";
    private static LocaleManager instance;

    private final AppLocale currentLocale = new AppLocale("en", "en");

    /**
     * Synchronized so that concurrent first calls still create only one instance, and nothing here
     * resets it afterwards.
     */
    public static synchronized LocaleManager getInstance() {
        if (instance == null) {
            instance = new LocaleManager();
        }
        return instance;
    }

    public AppLocale getCurrentLocale() {
        return currentLocale;
    }

    /** This build serves one content language. */
    public boolean isMultiLanguage() {
        return false;
    }

    /** Whether the device's language, when not the content's, is one the app offers content in. */
    public boolean isDeviceForeignLocaleSupported() {
        // True whenever the device's default language differs from "en", whatever that language
        // is; a device set to "en" gives false.
        return !currentLocale.getLang().equals(Locale.getDefault().getLanguage());
    }

    public static class AppLocale {
        private final String lang;
        private final String subsystem;

        AppLocale(String lang, String subsystem) {
            this.lang = lang;
            this.subsystem = subsystem;
        }

        public String getContentHost() {
            return System.getProperty(CONTENT_HOST_PROPERTY, DEFAULT_CONTENT_HOST);
        }

        public String getSubsystem() {
            return subsystem;
        }

        public String getLang() {
            return lang;
        }
    }
}
