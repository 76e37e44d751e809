package com.zalnevik.gradsgate.library.listener;

import com.zalnevik.gradsgate.library.model.SettingsModel;

/**
 * Callback handing the edited SettingsModel to the host when save is tapped.
 */
public interface SettingsUserAdapterListener {
    void onSaveClicked(SettingsModel settings);
}
