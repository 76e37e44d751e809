/*
 * Wraps the list of member profiles that Gson reads from a group members response.
 */
package com.zalnevik.gradsgate.library.model.group

import com.zalnevik.gradsgate.library.model.Profile

import java.util.ArrayList

class GroupMembersModel {
    val data: List<Profile> = ArrayList()
}
