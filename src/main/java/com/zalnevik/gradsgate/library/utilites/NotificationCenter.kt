package com.zalnevik.gradsgate.library.utilites

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * In-process notifications between screens, used from the main thread. An observer is called with
 * an Intent whose action is the type's name and whose extras are the params. Observers whose
 * Activity has been destroyed are dropped at the next post.
 */
object NotificationCenter {

    enum class NotificationType { UPDATEDATA }

    /**
     * Not synchronized; this must only be touched from the main thread.
     */
    private val observers = HashMap<NotificationType, MutableList<Pair<Context, BroadcastReceiver>>>()

    fun addObserver(context: Context, type: NotificationType, receiver: BroadcastReceiver) {
        // Duplicates are allowed: adding the same pair twice makes each post call it twice.
        observers.getOrPut(type) { mutableListOf() }.add(context to receiver)
    }

    fun postNotification(context: Context, type: NotificationType, params: HashMap<String, String>) {
        val list = observers[type] ?: return
        list.removeAll { (it.first as? Activity)?.isDestroyed == true }
        // The intent is handed to receivers directly and is never broadcast.
        val intent = Intent(type.name).setPackage(context.packageName)
        params.forEach { (key, value) -> intent.putExtra(key, value) }
        // Iterating over a copy lets a receiver add observers during the call without a
        // ConcurrentModificationException.
        list.toList().forEach { (observerContext, receiver) -> receiver.onReceive(observerContext, intent) }
    }
}
