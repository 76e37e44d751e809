/*
 * Callback passing the tapped ContactModel from an invite list adapter.
 */
package com.zalnevik.gradsgate.library.listener;

import com.zalnevik.gradsgate.library.activity.invite.ContactModel;

public interface InviteByContactsAdapterListener {
    void onItemClicked(ContactModel model);
}
