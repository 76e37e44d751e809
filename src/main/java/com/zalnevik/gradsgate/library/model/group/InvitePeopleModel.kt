/*
 * Wraps the list of people offered for a group invite, starting empty before Gson fills it.
 */
package com.zalnevik.gradsgate.library.model.group

import com.zalnevik.gradsgate.library.model.option.Option

class InvitePeopleModel {
    val data:List<Option> = mutableListOf()
}
