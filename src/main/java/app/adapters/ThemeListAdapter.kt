/*
 * Shows an array of SpectrumSettings as rows in a RecyclerView, each with a title, a lock icon and
 * a radio button. onCreateViewHolder inflates a row and caches its views in ThemeListHolder.
 * onBindViewHolder casts the holder and fills it from the constructor values. A row click reports
 * its position through the inherited selectionListener, but only when the unlocked/isEnabled check
 * passes.
 */
package app.adapters

import app.model.SpectrumSettings
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.evvaro.audiobars.android.R

class ThemeListAdapter(
    private val context: Context,
    private val themes: Array<SpectrumSettings>,
    private val unlocked: Boolean,
    private val selectedIndex: Int

) : ClickableAdapter() {

    override fun getItemCount(): Int {
        return themes.size
    }

    private fun onItemClicked(theme: SpectrumSettings, position: Int, v: View) {
        // With unlocked false, a row whose isEnabled is true does nothing, while a row with
        // isEnabled false sends its position, for example 3, to the listener.
        if (unlocked || !theme.isEnabled)
            selectionListener?.invoke(position)
    }


    fun bindViewHolder(viewHolderItem: ThemeListHolder, position: Int) {
        val theme = themes[position]
        viewHolderItem.titleView.setText(theme.primaryValue)

        // Unlocked rows all hide the lock and enable the button; otherwise isEnabled true shows
        // the lock and hides the button, and false does the reverse.
        if (unlocked) {
            viewHolderItem.lockView.setVisibility(View.GONE)
            viewHolderItem.radioButton.setEnabled(true)
        } else {
            viewHolderItem.lockView.setVisibility(if (theme.isEnabled) View.VISIBLE else View.GONE)
            viewHolderItem.radioButton.setVisibility(if (theme.isEnabled) View.GONE else View.VISIBLE)
        }

        // primaryValue is also the title's string resource id, so selectedIndex must hold that id
        // rather than a row position.
        viewHolderItem.radioButton.setChecked(selectedIndex == theme.primaryValue && viewHolderItem.radioButton.isEnabled)
        // The click lambda captures the position given at bind time.
        viewHolderItem.itemView.setOnClickListener { v -> onItemClicked(theme, position, v) }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as ThemeListHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeListHolder {
        val inflater = LayoutInflater.from(parent.context)
        val item = inflater.inflate(R.layout.item_theme_16x9, null)

        return ThemeListHolder(item)
    }

    inner class ThemeListHolder(item: View) : RecyclerView.ViewHolder(item) {
        val titleView: TextView = item.findViewById(R.id.title)
        val lockView: View = itemView.findViewById(R.id.lock_icon)
        val radioButton: RadioButton = itemView.findViewById(R.id.radio_button)
    }

}
