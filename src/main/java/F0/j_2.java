/*
 * Produces a new i_2 on every get(): it reads a Context and two O0.a_2 values from the three
 * stored G1.a_2 objects, casts them and hands them to c(), which calls the i_2 constructor.
 */
package F0;

import android.content.Context;

public final class j_2 implements G0.b_2 {
  private final G1.a_2 a;
  private final G1.a_2 b;
  private final G1.a_2 c;

  public j_2(G1.a_2 contextProvider, G1.a_2 firstOptionsProvider, G1.a_2 secondOptionsProvider) {
    this.a = contextProvider;
    this.b = firstOptionsProvider;
    this.c = secondOptionsProvider;
  }

  public static j_2 a(G1.a_2 contextProvider, G1.a_2 firstOptionsProvider, G1.a_2 secondOptionsProvider) {
    return new j_2(contextProvider, firstOptionsProvider, secondOptionsProvider);
  }

  public static i_2 c(Context context, O0.a_2 firstOptions, O0.a_2 secondOptions) {
    return new i_2(context, firstOptions, secondOptions);
  }

  @Override
  public i_2 get() {
    // A value of the wrong type from any source fails its cast with ClassCastException.
    return c((Context) this.a.get(), (O0.a_2) this.b.get(), (O0.a_2) this.c.get());
  }
}
