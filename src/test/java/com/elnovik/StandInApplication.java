/*
 * Application subclass whose only change is the order in onCreate: StandInServer.start() runs
 * before super.onCreate(), so every inherited start-up step finds the server running.
 */
package com.elnovik;

import com.elnovik.extras.ElnoVikApplication;

import standin.StandInServer;

/**
 * The app's start as the tests and the launcher host it: the stand-in server is up, and the hosts point at it,
 * before the app starts DorvaDor, which asks for the device's IP then.
 */
public class StandInApplication extends ElnoVikApplication {
    @Override
    public void onCreate() {
        StandInServer.start();
        super.onCreate();
    }
}
