/*
 * Casts the untyped property delegates from PreferenceExtensionsKt to a chosen Preference subtype,
 * one form for preference fragments and one for preference activities.
 */
package app.preference

import android.preference.Preference
import android.preference.PreferenceActivity
import android.preference.PreferenceFragment
import kotlin.properties.ReadOnlyProperty

/**
 * Typed Kotlin forms of the lazy lookups in PreferenceExtensionsKt.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Preference> PreferenceFragment.fragmentPreferenceProperty(id: Int): ReadOnlyProperty<PreferenceFragment, T> =
    PreferenceExtensionsKt.fragmentPreferenceProperty(this, id) as ReadOnlyProperty<PreferenceFragment, T>

/**
 * No check of T happens here; the cast only fixes the static type the caller sees.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Preference> PreferenceActivity.preferenceProperty(id: Int): ReadOnlyProperty<PreferenceActivity, T> =
    PreferenceExtensionsKt.preferenceProperty(this, id) as ReadOnlyProperty<PreferenceActivity, T>
