/*
 * Shows a list of settings as switches, one row_settings row each, and reports taps to an optional
 * listener instead of changing the setting itself. updateList swaps in a whole new list and
 * redraws every row. Until setListener is called, taps report nothing.
 */
package com.zalnevik.gradsgate.library.adapter.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.listener.SettingsUserAdapterListener
import com.zalnevik.gradsgate.library.model.SettingsModel

class SettingsAdapter : RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder>() {
    private var listener: SettingsUserAdapterListener? = null
    /**
     * Starts empty, so the list shows no rows until updateList is called.
     */
    private var settingsList: List<SettingsModel> = ArrayList()
    fun updateList(settingsList: List<SettingsModel>) {
        this.settingsList = settingsList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsViewHolder {
        return SettingsViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_settings, parent, false)
        )
    }

    override fun onBindViewHolder(holder: SettingsViewHolder, position: Int) {
        val model = settingsList[position]
        holder.itemView.findViewById<SwitchCompat>(R.id.txtSwitch).text = model.text
        // Only isChecked equal to 1 shows the switch on; 0 or any other value shows it off.
        holder.itemView.findViewById<SwitchCompat>(R.id.txtSwitch).isChecked = model.isChecked==1
        holder.itemView.findViewById<SwitchCompat>(R.id.txtSwitch).tag = model
        holder.itemView.findViewById<SwitchCompat>(R.id.txtSwitch).setOnClickListener {
            // Undo the toggle the click already made
            (it as SwitchCompat).isChecked = !it.isChecked
            // The model from the tag still holds its old isChecked, so the switch changes only
            // when a list with the new value is bound again.
            listener?.onSaveClicked(it.tag as SettingsModel)
        }
    }

    override fun getItemCount(): Int {
        return settingsList.size
    }

    fun setListener(listener: SettingsUserAdapterListener) {
        this.listener = listener
    }

    class SettingsViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

}
