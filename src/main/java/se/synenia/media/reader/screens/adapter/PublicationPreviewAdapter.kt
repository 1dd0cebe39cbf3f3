/*
 * Lists issues as text rows, each showing the issue's name and, once onStatusChanged has given
 * one, its status joined by a dot. Rows use stable ids derived from the issue uid, and statuses
 * are stored by that id, so a status follows its issue rather than its position.
 */
package se.synenia.media.reader.screens.adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import se.synenia.prenly.domain.model.IssueInfo

/** Previews of publications: each row shows the issue's name and, once it has one, its status (such as download progress). */
class PublicationPreviewAdapter(private val issues: List<IssueInfo>) : RecyclerView.Adapter<PublicationPreviewAdapter.ViewHolder>() {
    /**
     * Keyed by item id. A null status is stored like any other value but shows as nothing.
     */
    private val statuses = HashMap<Long, Any?>()

    init {
        setHasStableIds(true)
    }

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun getItemCount() = issues.size

    override fun getItemId(position: Int) = issues[position].uid.hashCode().toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(TextView(parent.context))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val status = statuses[getItemId(position)]
        // A name of Issue 5 with status 50% gives Issue 5 · 50%. A null name or null status is
        // left out along with its separator.
        holder.text.text = listOfNotNull(issues[position].name, status).joinToString(" · ")
    }

    companion object {
        /** The publication with the item id has a new status. */
        @JvmStatic
        fun onStatusChanged(adapter: PublicationPreviewAdapter, itemId: Long, status: Any?): Any {
            // Only the first row with a matching id is redrawn. If no row matches, the status
            // stays stored and appears the next time a row with that id is bound.
            adapter.statuses[itemId] = status
            (0 until adapter.itemCount).firstOrNull { adapter.getItemId(it) == itemId }?.let(adapter::notifyItemChanged)
            return Unit
        }
    }
}
