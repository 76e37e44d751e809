// Stand-in for AppUpdater (com.github.javiersantos:AppUpdater), which no registry serves; written for this app's calls.
package com.github.javiersantos.appupdater.objects;

public class Update {
    private final String latestVersion;

    public Update(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public String getLatestVersion() {
        return latestVersion;
    }
}
