/*
 * Stateless two-argument function, shared through INSTANCE, that turns a string resource id into
 * its string with getString and passes it to the activity's findPreference, which returns null
 * when no preference has that key.
 */
package app.preference;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import android.preference.Preference;
import android.preference.PreferenceActivity;

final class ActivityPreferenceLookup extends Lambda implements Function2 {
  public static final ActivityPreferenceLookup INSTANCE = new ActivityPreferenceLookup();

  ActivityPreferenceLookup() {
    super(2);
  }

  public final Preference findPreferenceByResId(final PreferenceActivity preferenceActivity, final int i) {
    Intrinsics.checkNotNullParameter(preferenceActivity, "$this$null");
    return preferenceActivity.findPreference(preferenceActivity.getString(i));
  }

  @Override
  public Object invoke(Object obj, Object obj2) {
    // Any Number works as the id and is truncated by intValue; a receiver of another type fails
    // the cast.
    return findPreferenceByResId((PreferenceActivity) obj, ((Number) obj2).intValue());
  }
}
