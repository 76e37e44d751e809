// Stand-in for AppUpdater (com.github.javiersantos:AppUpdater), which no registry serves; written for this app's calls.
package com.github.javiersantos.appupdater.enums;

public enum UpdateFrom {
    GOOGLE_PLAY
}
