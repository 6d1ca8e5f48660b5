/*
 * Preference row with a radio button as its widget plus a divider view, built on the color-swatch
 * preference. The checked state lives in a field so it survives rebinding: onBindView looks up
 * both views and reapplies it. Enabling shows the radio button and hides the divider, and
 * disabling does the opposite.
 */
package ru.evvaro.audiobars.android.view;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import ru.evvaro.audiobars.android.R;

public final class RadioButtonPreference extends PreferenceCompat {
    private boolean checked;
    private RadioButton radioButton;
    private View extraView;

    private final void setViewVisible(View view, boolean z) {
        // 0 and 8 are View.VISIBLE and View.GONE, so a hidden view also gives up its space.
        view.setVisibility(z ? 0 : 8);
    }

    // The extra view is shown only while the preference is disabled
    private final void updateVisibility() {
        View view = this.extraView;
        if (view != null) {
            setViewVisible(view, !isEnabled());
        }
    }

    public final boolean isChecked() {
        return this.checked;
    }

    /**
     * Before the first bind there is no button yet, so only the field changes and onBindView
     * applies it later.
     */
    public final void setChecked(boolean z) {
        this.checked = z;
        CompoundButton compoundButton = (CompoundButton) this.radioButton;
        if (compoundButton != null) {
            compoundButton.setChecked(z);
        }
    }

    public RadioButtonPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attributeSet, "attrs");
        this.setWidgetLayoutResource(R.layout.radio_button);
    }

    @Override
    protected void onBindView(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onBindView(view);
        // checkNotNull below throws if the widget layout has no view with this id, while a missing
        // divider is tolerated.
        this.radioButton = (RadioButton) view.findViewById(R.id.radioButton);
        this.extraView = view.findViewById(R.id.divider);
        updateVisibility();
        RadioButton radioButton = this.radioButton;
        Intrinsics.checkNotNull(radioButton);
        radioButton.setChecked(this.checked);
        RadioButton radioButton2 = this.radioButton;
        Intrinsics.checkNotNull(radioButton2);
        setViewVisible(radioButton2, isEnabled());
    }

    @Override
    public void setEnabled(boolean z) {
        // Before the first bind the radio button is null, so only the divider check runs and
        // onBindView sets both views later.
        super.setEnabled(z);
        RadioButton radioButton = this.radioButton;
        if (radioButton != null) {
            setViewVisible(radioButton, isEnabled());
        }
        updateVisibility();
    }
}
