// Stand-in for AppUpdater (com.github.javiersantos:AppUpdater), which no registry serves; written for this app's calls.
package com.github.javiersantos.appupdater.enums;

public enum AppUpdaterError {
    /** The installed version could not be read, so no comparison was possible. */
    UPDATE_VARIES_BY_DEVICE
}
