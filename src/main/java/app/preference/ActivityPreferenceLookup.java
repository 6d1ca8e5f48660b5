package app.preference;

import T1.p_2;

import U1.k_2;
import U1.l_2;

import android.preference.Preference;
import android.preference.PreferenceActivity;

final class ActivityPreferenceLookup extends l_2 implements p_2 {
  public static final ActivityPreferenceLookup INSTANCE = new ActivityPreferenceLookup();

  ActivityPreferenceLookup() {
    super(2);
  }

  /**
   * The resource id is turned into its string, and that string is the preference key.
   */
  public final Preference findPreferenceByResId(final PreferenceActivity preferenceActivity, final int i) {
    k_2.f(preferenceActivity, "$this$null");
    return preferenceActivity.findPreference(preferenceActivity.getString(i));
  }

  @Override
  public Object f(Object obj, Object obj2) {
    // Arguments arrive untyped; a receiver that is not a PreferenceActivity throws
    // ClassCastException.
    return findPreferenceByResId((PreferenceActivity) obj, ((Number) obj2).intValue());
  }
}
