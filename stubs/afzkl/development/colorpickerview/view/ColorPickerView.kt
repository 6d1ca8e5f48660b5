// Replacement for Daniel Nilsson's afzkl ColorPickerView, which no registry serves: only the members
// app.colorpicker.ColorPickerDialog calls, handing on to com.jaredrummler.android.colorpicker.ColorPickerView.
package afzkl.development.colorpickerview.view

import android.content.Context
import android.util.AttributeSet

class ColorPickerView(context: Context, attrs: AttributeSet?) :
    com.jaredrummler.android.colorpicker.ColorPickerView(context, attrs) {

    interface OnColorChangedListener : com.jaredrummler.android.colorpicker.ColorPickerView.OnColorChangedListener

    /** Room the picker keeps around its panels for the trackers it draws. */
    val drawingOffset: Float
        get() = paddingLeft.toFloat()
}
