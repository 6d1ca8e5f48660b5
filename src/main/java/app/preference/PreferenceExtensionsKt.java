package app.preference;

import H1.d_2;

import T1.p_2;

import U1.k_2;

import V1.c_2;

import Z1.h_2;

import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

public abstract class PreferenceExtensionsKt {
  /**
   * The receiver is not used; one shared lookup serves every activity and gets the receiver when
   * it resolves.
   */
  private static final p_2 activityLookup(final PreferenceActivity preferenceActivity) {
    return ActivityPreferenceLookup.INSTANCE;
  }

  private static final p_2 fragmentLookup(final PreferenceFragment preferenceFragment) {
    return FragmentPreferenceLookup.INSTANCE;
  }

  private static final Void throwNotFound(final int i, final h_2 kProperty) {
    throw new IllegalStateException("Preference ID " + i + " for '" + kProperty.a() + "' not found.");
  }

  /**
   * The resolver finds the preference whose key is the string of resource i, and fails with the id
   * and property name when it is absent.
   */
  private static final p_2 lazyPreferenceLookup(final int i, final p_2 lookup) {
    return (obj, kProperty) -> {
      Preference preference = (Preference) lookup.f(obj, Integer.valueOf(i));
      if (preference != null) {
        return preference;
      }
      throwMissingPreference(i, (h_2) kProperty);
      // Never reached, because throwMissingPreference always throws; it only ends the branch for
      // the compiler.
      throw new d_2();
    };
  }

  public static final Void throwMissingPreference(final int i, final h_2 kProperty) {
    return throwNotFound(i, kProperty);
  }

  private static final LazyPreference lazyPreference(final int i, final p_2 lookup) {
    return new LazyPreference(lazyPreferenceLookup(i, lookup));
  }

  /**
   * Resolved on first read, not here, so it is safe to declare before the preference hierarchy is
   * loaded.
   */
  public static final c_2 preferenceProperty(final PreferenceActivity preferenceActivity, final int i) {
    k_2.f(preferenceActivity, "<this>");
    return lazyPreference(i, activityLookup(preferenceActivity));
  }

  public static final c_2 fragmentPreferenceProperty(final PreferenceFragment preferenceFragment, final int i) {
    k_2.f(preferenceFragment, "<this>");
    return lazyPreference(i, fragmentLookup(preferenceFragment));
  }
}
