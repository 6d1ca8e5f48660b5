/*
 * Creates read-only property delegates that look up a Preference by string resource id the first
 * time the property is read. preferenceProperty and fragmentPreferenceProperty pick the matching
 * lookup singleton and wrap it, with the id, in a LazyPreference; the object whose property is
 * read is the one searched, and a null lookup result ends in IllegalStateException.
 */
package app.preference;

import kotlin.KotlinNothingValueException;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import kotlin.properties.ReadOnlyProperty;

import kotlin.reflect.KProperty;

import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

public abstract class PreferenceExtensionsKt {
  private static final Function2 activityLookup(final PreferenceActivity preferenceActivity) {
    // The receiver is not used here; the activity to search reaches the lookup later as the obj
    // argument of LazyPreference.getValue.
    return ActivityPreferenceLookup.INSTANCE;
  }

  private static final Function2 fragmentLookup(final PreferenceFragment preferenceFragment) {
    return FragmentPreferenceLookup.INSTANCE;
  }

  private static final Void throwNotFound(final int i, final KProperty kProperty) {
    // Example message for id 7 and a property named title: Preference ID 7 for 'title' not found.
    throw new IllegalStateException("Preference ID " + i + " for '" + kProperty.getName() + "' not found.");
  }

  private static final Function2 lazyPreferenceLookup(final int i, final Function2 lookup) {
    // obj is the object whose property is read; a found Preference is returned and then kept by
    // LazyPreference.
    return (obj, kProperty) -> {
      Preference preference = (Preference) lookup.invoke(obj, Integer.valueOf(i));
      if (preference != null) {
        return preference;
      }
      throwMissingPreference(i, (KProperty) kProperty);
      // Not reached, since throwMissingPreference always throws.
      throw new KotlinNothingValueException();
    };
  }

  public static final Void throwMissingPreference(final int i, final KProperty kProperty) {
    // Always throws; the Void return type lets callers use it where a value is expected.
    return throwNotFound(i, kProperty);
  }

  private static final LazyPreference lazyPreference(final int i, final Function2 lookup) {
    return new LazyPreference(lazyPreferenceLookup(i, lookup));
  }

  public static final ReadOnlyProperty preferenceProperty(final PreferenceActivity preferenceActivity, final int i) {
    Intrinsics.checkNotNullParameter(preferenceActivity, "<this>");
    return lazyPreference(i, activityLookup(preferenceActivity));
  }

  public static final ReadOnlyProperty fragmentPreferenceProperty(final PreferenceFragment preferenceFragment, final int i) {
    Intrinsics.checkNotNullParameter(preferenceFragment, "<this>");
    return lazyPreference(i, fragmentLookup(preferenceFragment));
  }
}
