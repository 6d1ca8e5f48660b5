/*
 * Builds and shows a MaterialDialog that holds an HSV colour picker, a panel with the starting
 * colour, a panel with the current colour and a row of preset swatches. show() calls createView,
 * which inflates the layout, stores the views in the nullable fields and wires this object as the
 * picker's colour listener. After that, each picker change goes through onColorChanged, which
 * updates the new-colour panel and passes the colour to the caller's listener straight away, not
 * only when OK is pressed. Swatch taps just move the picker to the swatch's colour.
 */
package app.colorpicker

import afzkl.development.colorpickerview.view.ColorPanelView
import afzkl.development.colorpickerview.view.ColorPickerView
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import ru.evvaro.audiobars.android.R

class ColorPickerDialog(
    private val context: Context,
    private val initialColor: Int,
    private val listener: (color: Int) -> Unit,
    private val titleResId: Int

) : ColorPickerView.OnColorChangedListener {

    private var colorPickerView: ColorPickerView? = null
    private var colorPanel: ColorPanelView? = null
    private var selectedColorPanel: ColorPanelView? = null
    private var swatchContainer: ViewGroup? = null
    private val swatchViews = ArrayList<ColorPanelView>()

    /**
     * The fields hold the views of the most recent inflation; the other methods dereference them
     * with !!, so they run only after createView.
     */
    private fun createView(color: Int): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val content = inflater.inflate(R.layout.dialog_color_picker, null)
        val hueSeekbar = content.findViewById<View>(R.id.color_picker_hue_seekbar)
        colorPickerView = content.findViewById(R.id.color_picker_view)
        colorPanel = content.findViewById(R.id.color_panel_old)
        selectedColorPanel = content.findViewById(R.id.color_panel_new)
        // Which padding branch runs depends on whether the inflated layout contains a hue seekbar.
        // Math.round turns the float drawingOffset into whole pixels, so 12.6 becomes 13.
        if (hueSeekbar == null) {
            // Add padding to main panels
            (colorPanel!!.parent as LinearLayout)
                .setPadding(
                    Math.round(colorPickerView!!.drawingOffset),
                    0,
                    Math.round(colorPickerView!!.drawingOffset),
                    0
                )
        } else {
            // Only the right edge gets the picker's drawing offset
            content.findViewById<View>(R.id.color_picker_hue_seekbar).setPadding(
                0, 0,
                Math.round(colorPickerView!!.drawingOffset), 0
            )
        }
        // The listener is registered before the picker is given its starting colour, while
        // colorPanel keeps initialColor as the reference for comparison.
        colorPickerView!!.setOnColorChangedListener(this)
        colorPanel!!.setColor(color)
        colorPickerView!!.setColor(color, true)


        swatchContainer = content.findViewById(R.id.preset_map_container)
        // Each child of preset_map_container is cast to ColorPanelView, so any other kind of child
        // view throws ClassCastException here.
        val count = swatchContainer!!.childCount
        for (i in 0 until count) {
            val o = swatchContainer!!.getChildAt(i)
            val swatch = o as ColorPanelView
            swatch.setOnClickListener { v -> onSwatchClicked(swatch, v) }
            swatchViews += swatch
        }

        return content
    }

    private fun onSwatchClicked(swatch: ColorPanelView, v: View) {
        // The swatch only drives the picker; the new-colour panel and the caller learn of the
        // change through onColorChanged.
        colorPickerView!!.setColor(swatch.color, true)
    }


    override fun onColorChanged(newColor: Int) {
        selectedColorPanel!!.color = newColor
        listener.invoke(newColor)
    }

    fun show() {
        // Every call inflates a fresh view, which replaces the stored view fields and appends
        // another set of swatches to swatchViews.
        val dialogBuilder = MaterialDialog(context)
            .title(titleResId)
            .customView(view = createView(initialColor))
            .positiveButton(android.R.string.ok)
            .negativeButton(android.R.string.cancel)

        dialogBuilder.show()
    }

}
