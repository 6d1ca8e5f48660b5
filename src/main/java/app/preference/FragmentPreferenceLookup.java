package app.preference;

import T1.p_2;

import U1.k_2;
import U1.l_2;

import android.preference.Preference;
import android.preference.PreferenceFragment;

final class FragmentPreferenceLookup extends l_2 implements p_2 {
  public static final FragmentPreferenceLookup INSTANCE = new FragmentPreferenceLookup();

  FragmentPreferenceLookup() {
    super(2);
  }

  /**
   * The resource id is turned into its string, and that string is the preference key.
   */
  public final Preference findPreferenceByResId(final PreferenceFragment preferenceFragment, final int i) {
    k_2.f(preferenceFragment, "$this$null");
    return preferenceFragment.findPreference(preferenceFragment.getString(i));
  }

  @Override
  public Object f(Object obj, Object obj2) {
    // Arguments arrive untyped; a receiver that is not a PreferenceFragment throws
    // ClassCastException.
    return findPreferenceByResId((PreferenceFragment) obj, ((Number) obj2).intValue());
  }
}
