/*
 * Shows VoiceSelectDisplayObject rows, and setItems replaces the whole list. Each row's layout
 * resource id doubles as its view type, so onCreateViewHolder inflates exactly that layout and one
 * plain RowHolder fits all three kinds. Taps on voice rows are pushed into a PublishSubject that
 * is exposed read-only. A tap does not change which voice is checked; the check moves only when a
 * new list arrives with isActive set elsewhere.
 */
package se.synenia.media.reader.screens.voiceselect.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import se.synenia.media.reader.R
import se.synenia.media.reader.screens.voiceselect.adapter.model.DownloadDisplayObject
import se.synenia.media.reader.screens.voiceselect.adapter.model.HeaderDisplayObject
import se.synenia.media.reader.screens.voiceselect.adapter.model.VoiceDisplayObject
import se.synenia.media.reader.screens.voiceselect.adapter.model.VoiceSelectDisplayObject

/**
 * The voice list: a header, a download row while voice data downloads, and a row per voice with
 * the active one checked. A tapped voice row emits its id on voiceClickedStream.
 */
class VoiceSelectAdapter : RecyclerView.Adapter<VoiceSelectAdapter.RowHolder>() {

    /**
     * Subscribers receive only the clicks made after they subscribe, and nothing is replayed.
     */
    private val voiceClicks = PublishSubject.create<String>()
    private var items: List<VoiceSelectDisplayObject> = emptyList()

    @JvmField
    val voiceClickedStream: Observable<String> = voiceClicks.hide()

    /**
     * notifyDataSetChanged rebinds every row, since the old and new lists are not diffed.
     */
    fun setItems(items: List<VoiceSelectDisplayObject>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * The interface is sealed, so this when covers every row kind without an else.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        is HeaderDisplayObject -> R.layout.item_voice_select_header
        is DownloadDisplayObject -> R.layout.item_voice_select_download
        is VoiceDisplayObject -> R.layout.item_voice_select_voice
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        // A header row's inflated root must be a TextView for the cast to hold, and download rows
        // have nothing to bind.
        when (val item = items[position]) {
            is HeaderDisplayObject -> (holder.itemView as TextView).text = item.title
            is DownloadDisplayObject -> Unit
            is VoiceDisplayObject -> {
                // The voice layout must contain a CompoundButton with id voice_name;
                // requireViewById throws otherwise.
                val voiceName = ViewCompat.requireViewById<CompoundButton>(holder.itemView, R.id.voice_name)
                voiceName.text = item.name
                voiceName.isChecked = item.isActive
                // The listener is set on every bind, so a recycled row emits the id of the voice
                // currently bound to it.
                holder.itemView.setOnClickListener { voiceClicks.onNext(item.id) }
            }
        }
    }

    /**
     * One holder type serves every row; binding looks up the views itself.
     */
    class RowHolder(view: View) : RecyclerView.ViewHolder(view)
}
