/*
 * A preference that edits an integer through a seek bar shown in a dialog. Clicking builds a fresh
 * dialog view from the current value, and seek bar moves update a pending currentValue. OK commits
 * it to savedValue, persists it and notifies the listener, while Cancel reverts it. The view
 * fields are set only in createView, so onProgressChanged works only after a dialog has been
 * built.
 */
package ru.evvaro.audiobars.android.view

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates
import ru.evvaro.audiobars.android.R
import android.content.Context
import android.preference.Preference
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

class SeekBarPreference(
    private val mContext: Context,
    attrs: AttributeSet
)
    : Preference(mContext, attrs),
        SeekBar.OnSeekBarChangeListener
{
    companion object {
        private const val DEFAULT_VALUE: Int = 64
        private const val MIN_VALUE_DEFAULT: Int = 12
        private const val MAX_VALUE_DEFAULT: Int = 100
    }

    // Reading these before createView assigns them throws IllegalStateException.
    private var mSeekBar: SeekBar by Delegates.notNull()
    private var mValueText: TextView by Delegates.notNull()

    private var onValueChanged: ((Int) -> Unit)? = null

    private var defaultValue = DEFAULT_VALUE
    private var minValue: Int
    private var maxValue: Int
    private var minText: String?
    private var maxText: String?
    private var suffix: String?
    private var savedValue: Int
    private var currentValue: Int

    init {
        maxValue = MAX_VALUE_DEFAULT
        minValue = MIN_VALUE_DEFAULT

        var typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference)

        minValue = typedArray.getInt(R.styleable.SeekBarPreference_min, MIN_VALUE_DEFAULT)
        maxValue = typedArray.getInt(R.styleable.SeekBarPreference_range, MAX_VALUE_DEFAULT)
        defaultValue = attrs.getAttributeIntValue(
            /* namespace */ "http://schemas.android.com/apk/res/android",
            /* name */ "defaultValue",
            /* define */ DEFAULT_VALUE
        )

        minText = typedArray.getString(R.styleable.SeekBarPreference_minLabel)
        maxText = typedArray.getString(R.styleable.SeekBarPreference_maxLabel)
        suffix = typedArray.getString(R.styleable.SeekBarPreference_msgUnits)

        // Every attribute is read before the typed array is recycled.
        typedArray.recycle()

        // Both values start at the constant 12 whatever min was configured, so the summary shows
        // 12 until setValue or OK changes it.
        currentValue = MIN_VALUE_DEFAULT
        savedValue = currentValue
    }

    private fun createView(): View {
        val inflater = getContext().getSystemService(
            Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = inflater.inflate(R.layout.message_level_drawer, null)
        var label: TextView
        label = layout.findViewById(R.id.labelLow) as TextView
        label.text = minText ?: minValue.toString()
        label = layout.findViewById(R.id.labelHigh) as TextView
        label.text = maxText ?: maxValue.toString()
        mSeekBar = layout.findViewById(R.id.levelBar) as SeekBar
        // The seek bar runs from zero, so the range is offset by minValue: with 12..100 it spans
        // 0..88.
        mSeekBar.max = maxValue - minValue
        mSeekBar.progress = currentValue - minValue
        // The listener is attached after progress is set, so onProgressChanged cannot fire before
        // mValueText is assigned.
        mSeekBar.setOnSeekBarChangeListener(this)
        mValueText = layout.findViewById(R.id.valueLabel) as TextView
        mValueText.text = "${currentValue}${suffix ?: ""}"
        return layout
    }

    // Stored value is persisted if enabled, and notifyChanged redraws the summary from savedValue.
    private fun saveValue() {
        savedValue = currentValue
        if (shouldPersist()) {
            persistInt(currentValue)
        }
        notifyChanged()

        onValueChanged?.invoke(savedValue)
    }

    // Drops the dialog edits, so the next dialog reopens at the last saved value.
    private fun resetValue() {
        currentValue = savedValue
    }

    // Nothing is persisted here, and the listener runs before currentValue catches up.
    fun setValue(value: Int) {
        // Clamped to the configured min..range, so with 12..100 150 becomes 100 and 5 becomes 12.
        this.savedValue = min(max(value, minValue), maxValue)

        val savedValue = this.savedValue
        onValueChanged?.invoke(savedValue)

        this.currentValue = this.savedValue
    }

    fun setOnValueChangedListener(listener: ((Int) -> Unit)?) {
        onValueChanged = listener
    }

    // For example, savedValue 64 with suffix "%" gives "64%".
    override fun getSummary(): CharSequence {
        return "${savedValue}${suffix ?: ""}"
    }

    override fun onClick() {
        super.onClick()

        val dialog = MaterialDialog(mContext)
        dialog.title(text = title?.toString())
        // Each click inflates a new view, rebinding mSeekBar and mValueText to it.
        dialog.customView(null, createView(), false, false, false, false)

        dialog.negativeButton(android.R.string.cancel) { resetValue() }
        dialog.positiveButton(android.R.string.ok) { saveValue() }

        dialog.show()
    }

    override fun onStartTrackingTouch(seek: SeekBar) {
    }

    override fun onStopTrackingTouch(seek: SeekBar) {
    }

    // Progress 50 with minValue 12 gives 62. Changes are taken whether or not they come from
    // touch.
    override fun onProgressChanged(seek: SeekBar, value: Int, fromTouch: Boolean) {
        currentValue = value + minValue
        mValueText.text = "${currentValue}${suffix ?: ""}"
    }
}
