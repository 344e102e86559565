/*
 * Stand-in for the AppUpdater library (an app store's update check that cannot be reached here):
 * only the members the app calls. See stubs/README.md.
 */
package com.github.javiersantos.appupdater.enums;

public enum UpdateFrom {
    GOOGLE_PLAY
}
