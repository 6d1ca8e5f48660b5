/*
 * Lists MetaPositionOption entries as RecyclerView rows with a remote icon, a title, a lock icon
 * and a radio button. onCreateViewHolder inflates item_visualizer and caches the views in
 * VisualizerHolder. onBindViewHolder casts the holder and calls bindViewHolder, which uses Picasso
 * to load the icon and sets the title, lock, check state and click handler. Clicks reach the
 * inherited selectionListener as a row position, but only when unlocked is true or the entry's
 * isLocked is false.
 */
package app.adapters

import app.model.MetaPositionOption
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import ru.evvaro.audiobars.android.R

class VisualizerAdapter(
    private val context: Context,
    private val visualizers: Array<MetaPositionOption>,
    private val unlocked: Boolean,
    private val selectedIndex: Int

) : ClickableAdapter() {

    override fun getItemCount(): Int {
        return visualizers.size
    }

    private fun onItemClicked(visualizer: MetaPositionOption, position: Int, v: View) {
        // For example, with unlocked false, a row whose isLocked is true swallows the click, and
        // an unlocked-state row at position 2 invokes the listener with 2.
        if (unlocked || !visualizer.isLocked)
            selectionListener?.invoke(position)
    }


    fun bindViewHolder(viewHolderItem: VisualizerHolder, position: Int) {
        val visualizer = visualizers[position]
        // The placeholder shows until icon finishes loading.
        Picasso.get().load(visualizer.icon).placeholder(R.drawable.main_fx_icon).into(viewHolderItem.iconView)
        viewHolderItem.titleView.setText(visualizer.labelRes)

        // Unlocked hides every lock and enables every button; otherwise isLocked true shows the
        // lock and hides the button, and false hides the lock and shows the button.
        if (unlocked) {
            viewHolderItem.lockView.setVisibility(View.GONE)
            viewHolderItem.radioButton.setEnabled(true)
        } else {
            viewHolderItem.lockView.setVisibility(if (visualizer.isLocked) View.VISIBLE else View.GONE)
            viewHolderItem.radioButton.setVisibility(if (visualizer.isLocked) View.GONE else View.VISIBLE)
        }

        // The radio button is checked only when selectedIndex equals the item's labelRes and the
        // button is enabled.
        viewHolderItem.radioButton.setChecked(selectedIndex == visualizer.labelRes && viewHolderItem.radioButton.isEnabled)
        // position is captured when the row is bound, so the listener receives the index the row
        // had at that time.
        viewHolderItem.itemView.setOnClickListener { v -> onItemClicked(visualizer, position, v) }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as VisualizerHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VisualizerHolder {
        val inflater = LayoutInflater.from(parent.context)
        val item = inflater.inflate(R.layout.item_visualizer, null)

        return VisualizerHolder(item)
    }

    /**
     * This layout uses its own ids, lock_icon_visualizer and radio_button_visualizer, for the lock
     * and button, but shares icon and title with the other row layouts.
     */
    inner class VisualizerHolder(item: View) : RecyclerView.ViewHolder(item) {
        val iconView: ImageView = item.findViewById(R.id.icon)
        val titleView: TextView = item.findViewById(R.id.title)
        val lockView: View = itemView.findViewById(R.id.lock_icon_visualizer)
        val radioButton: RadioButton = itemView.findViewById(R.id.radio_button_visualizer)
    }

}
