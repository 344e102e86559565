/*
 * Stand-in for the AppUpdater library (an app store's update check that cannot be reached here):
 * only the members the app calls. See stubs/README.md.
 */
package com.github.javiersantos.appupdater.enums;

public enum AppUpdaterError {
    NETWORK_NOT_AVAILABLE,
    PLAY_STORE_NOT_PUBLISHED
}
