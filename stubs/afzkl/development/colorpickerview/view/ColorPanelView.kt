// Replacement for Daniel Nilsson's afzkl ColorPanelView, which no registry serves: hands on to
// com.jaredrummler.android.colorpicker.ColorPanelView (color get and set). A panel given a colour as its
// background in the layout (the preset swatches of dialog_color_picker) shows that colour instead.
package afzkl.development.colorpickerview.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet

class ColorPanelView(context: Context, attrs: AttributeSet?) :
    com.jaredrummler.android.colorpicker.ColorPanelView(context, attrs) {

    init {
        (background as? ColorDrawable)?.let {
            color = it.color
            background = null
        }
    }
}
