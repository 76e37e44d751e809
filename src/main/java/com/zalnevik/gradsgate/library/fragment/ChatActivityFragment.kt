/*
 * Shows one conversation's messages in a RecyclerView and fetches the whole list when the view is
 * set up. After that it polls every ten seconds and reloads only when the newest message differs.
 * messageList backs the adapter, so each change to it is followed by a notify call. A Timer lives
 * from onAttach to onDetach, and onActivityCreated schedules the poll on it. When the first
 * message is from an admin, the reply view is hidden and sending is blocked.
 */
package com.zalnevik.gradsgate.library.fragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.adapter.list.ChatAdapter
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.model.SubMessage

import java.util.ArrayList
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class ChatActivityFragment : Fragment() {
    private var sessionManager: SessionManager? = null
    private var messageAdapter: ChatAdapter? = null
    /**
     * Passed to ChatAdapter by reference, so the adapter reads this very list and must be notified
     * after each change.
     */
    private val messageList = ArrayList<SubMessage>()
    /**
     * Read from the hosting activity's intent, and while it is null the send button stays
     * disabled.
     */
    private var conversationId: String? = null
    /**
     * Made in onAttach and cancelled in onDetach, because a cancelled Timer takes no new tasks and
     * each attach needs a fresh one.
     */
    private var timer: Timer? = null
    private var pollTask: TimerTask? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chat, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        sessionManager=SessionManager(activity)
        messageAdapter=ChatAdapter(messageList,sessionManager?.getUserId())
        val mLayoutManager= LinearLayoutManager(activity)
        view?.findViewById<RecyclerView>(R.id.messageRecyclerView)?.layoutManager=mLayoutManager
        view?.findViewById<RecyclerView>(R.id.messageRecyclerView)?.adapter=messageAdapter
        // Starts disabled and is enabled only through showSendButton once the field holds
        // non-blank text.
        view?.findViewById<ImageButton>(R.id.sendImageButton)?.setEnabled(false)
        view?.findViewById<ImageButton>(R.id.sendImageButton)?.setOnClickListener{
            sendMessage()
        }
        view?.findViewById<TextInputEditText>(R.id.replayTextInputEditText)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Trimming every char up to ' ' drops spaces and control characters, so text made
                // only of spaces and newlines counts as empty and disables the button.
                if (s.toString().trim { it <= ' ' } == ""){
                    hideSendButton()
                } else {
                    showSendButton()
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        conversationId = activity?.intent?.getStringExtra("conversationId")
        // The full fetch runs on a fresh start, and on recreation from saved state, where the new
        // fragment starts with an empty list.
        if (savedInstanceState == null || messageList.isEmpty()){
            getConversationMessagesFromServer(false)
        }
        // Runs before the fetch returns, so on a fresh start it sees an empty list and shows the
        // reply view, and the full-fetch callback runs it again with real data.
        setupSendView()
        // First run after 10000 ms, then every 10000 ms; each tick hops to the UI thread because
        // the adapter and views must be touched there. A view made again while the fragment stays
        // attached cancels the earlier view's poll first, so only one runs.
        pollTask?.cancel()
        pollTask = object: TimerTask(){
            override fun run() {
                Log.e("Message", "update msg")
                this@ChatActivityFragment.activity?.runOnUiThread(java.lang.Runnable {
                    getConversationMessagesFromServer(true)
                })
            }
        }
        // If no Timer exists, as before onAttach or after onDetach, nothing is scheduled and no
        // polling happens.
        timer?.scheduleAtFixedRate(pollTask, 10000, 10000)
    }

    private fun setupSendView(){
        if (messageList.size > 0 && (messageList[0].isAdmin)){
            view?.findViewById<LinearLayout>(R.id.sendView)?.visibility = View.GONE
        } else{
            view?.findViewById<LinearLayout>(R.id.sendView)?.visibility = View.VISIBLE
        }
    }

    /**
     * With isUpdate false the list is always replaced and the reply view rechecked. With true it
     * is replaced only when the server's last id differs from the local last id: local last 41 and
     * server last 42 reloads, while 42 and 42 does nothing.
     */
    private fun getConversationMessagesFromServer(isUpdate: Boolean) {
        NetworkController.getInstance().messageRequestFormUser(conversationId, sessionManager?.getUserToken()){
            response, error ->
            if (error==null){
                if (isUpdate) {
                    if (response!=null) {
                        if (response.isNotEmpty()) {
                            val lastMessage = response.last()
                            // A poll never fills an empty local list, and only the full fetch
                            // does.
                            if (messageList.isNotEmpty()) {
                                val last = messageList.last()
                                if (lastMessage.id.toString() != last.id.toString()) {
                                    messageList.clear()
                                    messageList.addAll(response)
                                    messageAdapter?.notifyDataSetChanged()
                                }
                            }
                        }
                    }
                } else{
                    messageList.clear()
                    messageList.addAll(response!!)
                    messageAdapter?.notifyDataSetChanged()
                    setupSendView()
                }
                // Runs after every successful response, even when a poll changed nothing, so the
                // list scrolls back to the newest message.
                view?.findViewById<RecyclerView>(R.id.messageRecyclerView)?.scrollToPosition(messageList.size - 1)
            }
        }
    }

    private fun sendMessage(){
        // Don't send if we are not allowed to reply
        if (messageList.size > 0 && (messageList[0].isAdmin)){
            return
        }
        val message = SubMessage()
        // The trimmed text is read here and again for the network call, and both reads must stay
        // before the field is cleared.
        message.body = view?.findViewById<TextInputEditText>(R.id.replayTextInputEditText)?.getText()?.toString()?.trim { it <= ' ' }
        message.senderImage = sessionManager?.getImageUrl()
        message.senderId = sessionManager?.getUserId()
        message.messageDate = Date()
        // The message is added locally before the server call; a success notifies the adapter,
        // a failure takes it out again.
        messageList.add(message)
        NetworkController.getInstance().sendNewMessage(conversationId,
            view?.findViewById<TextInputEditText>(R.id.replayTextInputEditText)?.getText()?.toString()?.trim { it <= ' ' }, sessionManager?.getUserToken()){
                error ->
            if (error==null){
                messageAdapter?.notifyItemInserted(messageList.size-1)
                view?.findViewById<RecyclerView>(R.id.messageRecyclerView)?.scrollToPosition(messageList.size-1)
            } else{
                // The adapter was never told about the insert, so taking the message out needs no
                // notify call.
                messageList.remove(message)
                // Returns from the callback without a snackbar when the fragment no longer has a
                // view, and maxLines is raised so long server errors show up to ten lines.
                val snackbar = Snackbar.make(view ?: return@sendNewMessage, error.message?:"", Snackbar.LENGTH_LONG)
                snackbar.view.findViewById<TextView>(R.id.snackbar_text).maxLines = 10
                snackbar.show()
            }
        }
        // Clearing the field fires onTextChanged with empty text, which disables the send button
        // again.
        view?.findViewById<TextInputEditText>(R.id.replayTextInputEditText)?.setText("")
    }

    private fun showSendButton(){
        // Don't allow sending messages on conversation with admin
        if (messageList.size > 0 && (messageList[0].isAdmin)){
            view?.findViewById<ImageButton>(R.id.sendImageButton)?.setEnabled(false)
        }else {
            view?.findViewById<ImageButton>(R.id.sendImageButton)?.setEnabled(conversationId != null)
        }
    }

    private fun hideSendButton(){
        view?.findViewById<ImageButton>(R.id.sendImageButton)?.setEnabled(false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before onActivityCreated, so the Timer exists by the time the poll is
        // scheduled, and the null check keeps an existing one.
        if (timer == null) {
            timer = Timer()
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cancelling the Timer also discards the scheduled poll task, and clearing the field makes
        // the next onAttach create a new Timer.
        timer?.let {
            it.cancel()
            timer = null
        }
    }

}
