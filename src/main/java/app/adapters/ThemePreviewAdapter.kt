/*
 * Shows an array of BarImage as rows in a RecyclerView, each with a colour preview, a title, a
 * lock icon and a radio button. onCreateViewHolder inflates item_theme_preview and caches its
 * views in ThemePreviewHolder. onBindViewHolder casts the holder and fills it from the constructor
 * values. A click passes the row position to the inherited selectionListener, but only when the
 * unlocked/isVisible check allows it.
 */
package app.adapters

import app.model.BarImage
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.evvaro.audiobars.android.R
import ru.evvaro.audiobars.android.view.ThemePreView

class ThemePreviewAdapter(
    private val context: Context,
    private val themes: Array<BarImage>,
    private val unlocked: Boolean,
    private val selectedIndex: Int

) : ClickableAdapter() {

    override fun getItemCount(): Int {
        return themes.size
    }

    private fun onItemClicked(theme: BarImage, position: Int, v: View) {
        // With unlocked false, a row whose isVisible is true ignores clicks, and a row with
        // isVisible false forwards its position.
        if (unlocked || !theme.isVisible)
            selectionListener?.invoke(position)
    }


    fun bindViewHolder(viewHolderItem: ThemePreviewHolder, position: Int) {
        val theme = themes[position]
        // ThemePreView draws its colours straight from the whole BarImage.
        viewHolderItem.previewView.setColors(theme)
        viewHolderItem.titleView.setText(theme.labelRes)

        // When unlocked, the lock is hidden and the button enabled on every row; otherwise
        // isVisible true shows the lock and hides the button, and false does the reverse.
        if (unlocked) {
            viewHolderItem.lockView.setVisibility(View.GONE)
            viewHolderItem.radioButton.setEnabled(true)
        } else {
            viewHolderItem.lockView.setVisibility(if (theme.isVisible) View.VISIBLE else View.GONE)
            viewHolderItem.radioButton.setVisibility(if (theme.isVisible) View.GONE else View.VISIBLE)
        }

        // labelRes is both the title's string resource id and the value matched against
        // selectedIndex; once unlocked has enabled the button, that match alone decides the check.
        viewHolderItem.radioButton.setChecked(selectedIndex == theme.labelRes && viewHolderItem.radioButton.isEnabled)
        viewHolderItem.itemView.setOnClickListener { v -> onItemClicked(theme, position, v) }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as ThemePreviewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemePreviewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val item = inflater.inflate(R.layout.item_theme_preview, null)

        return ThemePreviewHolder(item)
    }

    /**
     * The four views are looked up once per inflated row and then reused on every rebind of that
     * holder.
     */
    inner class ThemePreviewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val previewView: ThemePreView = item.findViewById(R.id.icon)
        val titleView: TextView = item.findViewById(R.id.title)
        val lockView: View = itemView.findViewById(R.id.lock_icon)
        val radioButton: RadioButton = itemView.findViewById(R.id.radio_button)
    }

}
