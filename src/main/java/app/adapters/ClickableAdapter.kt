package app.adapters

import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog

/**
 * Base of the picker lists: a tapped item goes to the listener and closes the dialog holding the list.
 */
abstract class ClickableAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var selectionListener: ((Int) -> Unit)? = null

    private var dialog: MaterialDialog? = null

    fun setOnItemSelected(listener: (Int) -> Unit) {
        selectionListener = {
            listener(it)
            dialog?.dismiss()
        }
    }

    fun setDialog(dialog: MaterialDialog) {
        this.dialog = dialog
    }
}
