package com.tapsdk.tapad;

/** Entry point to the SDK's services. */
public class ServiceLocator {
    private static final ServiceLocator instance = new ServiceLocator();

    public static ServiceLocator getInstance() {
        return instance;
    }
}
