/*
 * Stores a mutable set of seven theme values (three colours, a spectrum flag, a background name
 * and int, and a colour code) and converts it to and from kotlinx.serialization formats.
 * ColorThemeSerializer fixes the element indices 0 to 6; writing goes through writeSelf, which
 * skips values equal to their defaults, and reading collects a bit mask of the elements found and
 * passes it to the mask constructor, which gives every absent field that same default. Two
 * constructors and copyDefault use the same layout of bit 1<<k for element k, but a set bit means
 * something different in each.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

public final class ColorTheme {
  /**
   * serializer() returns the shared ColorThemeSerializer.INSTANCE.
   */
  public static final ColorThemeCompanion Companion = new ColorThemeCompanion(null);
  private int backGroundColor;
  private int colorCode;
  private String customBgName;
  private int customBgWp;
  private int customColor;
  private int customTextColor;
  private boolean spectrumColor;

  public static final class ColorThemeCompanion {
    private ColorThemeCompanion() {
    }

    public /* synthetic */ ColorThemeCompanion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this();
    }

    public final KSerializer serializer() {
      return ColorThemeSerializer.INSTANCE;
    }
  }

  /**
   * Stateless singleton; INSTANCE and descriptor are set once in the static block, and
   * deserialize, write and writeSelf all rely on the element indices declared there.
   */
  public static final class ColorThemeSerializer implements GeneratedSerializer {
    public static final ColorThemeSerializer INSTANCE;
    private static final PluginGeneratedSerialDescriptor descriptor;

    static {
      ColorThemeSerializer colorThemeSerializer = new ColorThemeSerializer();
      INSTANCE = colorThemeSerializer;
      // Seven elements, each added as optional, so an input may omit any of them; the order of the
      // addElement calls fixes the indices used by childSerializers, deserialize and writeSelf, so
      // reordering one means reordering all.
      PluginGeneratedSerialDescriptor descriptorBuilder = new PluginGeneratedSerialDescriptor("ru.evvaro.audiobars.android.model.ColorTheme", colorThemeSerializer, 7);
      descriptorBuilder.addElement("customColor", true);
      descriptorBuilder.addElement("spectrumColor", true);
      descriptorBuilder.addElement("backGroundColor", true);
      descriptorBuilder.addElement("customBgName", true);
      descriptorBuilder.addElement("customBgWp", true);
      descriptorBuilder.addElement("customTextColor", true);
      descriptorBuilder.addElement("colorCode", true);
      descriptor = descriptorBuilder;
    }

    private ColorThemeSerializer() {
    }

    @Override
    public KSerializer[] childSerializers() {
      // One serializer per element index; only index 3, customBgName, is nullable.
      KSerializer nullableString = BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE);
      IntSerializer intSerializer = IntSerializer.INSTANCE;
      return new KSerializer[]{intSerializer, BooleanSerializer.INSTANCE, intSerializer, nullableString, intSerializer, intSerializer, intSerializer};
    }

    @Override
    public KSerializer[] typeParametersSerializers() {
      return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
      write(encoder, (ColorTheme) value);
    }

    @Override
    public SerialDescriptor getDescriptor() {
      return descriptor;
    }

    @Override
    public ColorTheme deserialize(Decoder decoder) {
      Intrinsics.checkNotNullParameter(decoder, "decoder");
      SerialDescriptor descriptor2 = getDescriptor();
      // A format that reads elements in declaration order takes the first branch; any other
      // reports indices one at a time through the loop.
      CompositeDecoder input = decoder.beginStructure(descriptor2);
      boolean spectrumColor;
      String str;
      int backGroundColor;
      int bitMask;
      int customBgWp;
      int customColor;
      int colorCode;
      int customTextColor;
      if (input.decodeSequentially()) {
        customColor = input.decodeIntElement(descriptor2, 0);
        spectrumColor = input.decodeBooleanElement(descriptor2, 1);
        backGroundColor = input.decodeIntElement(descriptor2, 2);
        str = (String) input.decodeNullableSerializableElement(descriptor2, 3, StringSerializer.INSTANCE, null);
        customBgWp = input.decodeIntElement(descriptor2, 4);
        customTextColor = input.decodeIntElement(descriptor2, 5);
        colorCode = input.decodeIntElement(descriptor2, 6);
        // All seven elements were read, so all seven bits are set and the constructor keeps every
        // decoded value.
        bitMask = 127;
      } else {
        int customColor2 = 0;
        boolean booleanValue = false;
        int bgColor = 0;
        String tName = null;
        int tWp = 0;
        int textColor = 0;
        int code = 0;
        int mask = 0;
        boolean z = true;
        while (z) {
          // decodeElementIndex returns -1 once the structure is exhausted, which ends the loop;
          // every other case records its element in bit 1<<index. Example: an input with only
          // spectrumColor and colorCode yields mask 2|64 = 66.
          int m = input.decodeElementIndex(descriptor2);
          switch (m) {
            case -1:
              z = false;
              break;
            case 0:
              customColor2 = input.decodeIntElement(descriptor2, 0);
              mask |= 1;
              break;
            case 1:
              booleanValue = input.decodeBooleanElement(descriptor2, 1);
              mask |= 2;
              break;
            case 2:
              bgColor = input.decodeIntElement(descriptor2, 2);
              mask |= 4;
              break;
            case 3:
              // If the same index appears twice the later value wins; for the name the earlier
              // value is passed in as the old value.
              tName = (String) input.decodeNullableSerializableElement(descriptor2, 3, StringSerializer.INSTANCE, tName);
              mask |= 8;
              break;
            case 4:
              tWp = input.decodeIntElement(descriptor2, 4);
              mask |= 16;
              break;
            case 5:
              textColor = input.decodeIntElement(descriptor2, 5);
              mask |= 32;
              break;
            case 6:
              code = input.decodeIntElement(descriptor2, 6);
              mask |= 64;
              break;
            default:
              // An index outside 0 to 6 has no field, so decoding fails rather than dropping data.
              throw new UnknownFieldException(m);
          }
        }
        bitMask = mask;
        spectrumColor = booleanValue;
        backGroundColor = bgColor;
        customBgWp = tWp;
        str = tName;
        customColor = customColor2;
        colorCode = code;
        customTextColor = textColor;
      }
      // endStructure must follow every element read and come before the result is built.
      input.endStructure(descriptor2);
      // Fields whose bit is clear get their defaults, so mask 66 gives a theme with default values
      // except spectrumColor and colorCode.
      return new ColorTheme(bitMask, customColor, spectrumColor, backGroundColor, str, customBgWp, customTextColor, colorCode, (SerializationConstructorMarker) null);
    }

    /**
     * Wraps writeSelf between beginStructure and endStructure on the same descriptor.
     */
    public void write(Encoder encoder, ColorTheme value) {
      Intrinsics.checkNotNullParameter(encoder, "encoder");
      Intrinsics.checkNotNullParameter(value, "value");
      SerialDescriptor serialDesc = getDescriptor();
      CompositeEncoder output = encoder.beginStructure(serialDesc);
      ColorTheme.writeSelf(value, output, serialDesc);
      output.endStructure(serialDesc);
    }
  }

  // Used by the serializer: each bit of i marks a field that was read; missing fields get their defaults.
  public ColorTheme(int i, int i2, boolean z, int i3, String str, int i4, int i5, int i6, SerializationConstructorMarker marker) {
    // A clear bit means the element was absent. Example: i = 1 keeps i2 as customColor and gives
    // every other field its default, including colorCode 13455.
    this.customColor = (i & 1) == 0 ? -16776961 : i2;
    if ((i & 2) == 0) {
      this.spectrumColor = false;
    } else {
      this.spectrumColor = z;
    }
    if ((i & 4) == 0) {
      this.backGroundColor = -16777216;
    } else {
      this.backGroundColor = i3;
    }
    if ((i & 8) == 0) {
      // An absent name becomes the empty string, while a present but null name stays null.
      this.customBgName = "";
    } else {
      this.customBgName = str;
    }
    if ((i & 16) == 0) {
      this.customBgWp = 0;
    } else {
      this.customBgWp = i4;
    }
    if ((i & 32) == 0) {
      this.customTextColor = -3355444;
    } else {
      this.customTextColor = i5;
    }
    if ((i & 64) == 0) {
      // 13455 equals the themeId of the first entry that BarImage.createAll builds.
      this.colorCode = 13455;
    } else {
      this.colorCode = i6;
    }
  }

  /** A theme with every default, as VisualizerSettings' default constructor makes it. */
  public ColorTheme() {
    // Passes mask 127, all seven bits set, to the default-mask constructor, so the placeholder
    // zero, false and null arguments are all replaced.
    this(0, false, 0, null, 0, 0, 0, 127, null);
  }

  /**
   * Takes every value as given with no defaulting; customBgName may be null.
   */
  public ColorTheme(int customColor, boolean spectrumColor, int backGroundColor, String customBgName, int customBgWp, int customTextColor, int colorCode) {
    this.customColor = customColor;
    this.spectrumColor = spectrumColor;
    this.backGroundColor = backGroundColor;
    this.customBgName = customBgName;
    this.customBgWp = customBgWp;
    this.customTextColor = customTextColor;
    this.colorCode = colorCode;
  }

  /**
   * Here a set bit in i6 selects the default instead of the argument, with the same defaults as
   * the serializer constructor; bit 16 is tested the other way round but still yields 0 when set.
   * Example: i6 = 8 keeps every argument except customBgName, which becomes the empty string.
   */
  public ColorTheme(int i, boolean z, int i2, String str, int i3, int i4, int i5, int i6, kotlin.jvm.internal.DefaultConstructorMarker marker) {
    this((i6 & 1) != 0 ? -16776961 : i, (i6 & 2) != 0 ? false : z, (i6 & 4) != 0 ? -16777216 : i2, (i6 & 8) != 0 ? "" : str, (i6 & 16) == 0 ? i3 : 0, (i6 & 32) != 0 ? -3355444 : i4, (i6 & 64) != 0 ? 13455 : i5);
  }

  /**
   * Here a set bit in i6 takes that field from theme and a clear bit takes the argument. Example:
   * i6 = 126 keeps theme's values except customColor, which becomes i; i6 = 127 copies every
   * field.
   */
  public static ColorTheme copyDefault(ColorTheme theme, int i, boolean z, int i2, String str, int i3, int i4, int i5, int i6, Object obj) {
    if ((i6 & 1) != 0) {
      i = theme.customColor;
    }
    int i7 = i;
    if ((i6 & 2) != 0) {
      z = theme.spectrumColor;
    }
    boolean z2 = z;
    if ((i6 & 4) != 0) {
      i2 = theme.backGroundColor;
    }
    int i8 = i2;
    if ((i6 & 8) != 0) {
      str = theme.customBgName;
    }
    String str2 = str;
    if ((i6 & 16) != 0) {
      i3 = theme.customBgWp;
    }
    int customBgWp = i3;
    if ((i6 & 32) != 0) {
      i4 = theme.customTextColor;
    }
    int i9 = i4;
    if ((i6 & 64) != 0) {
      i5 = theme.colorCode;
    }
    return theme.copy(i7, z2, i8, str2, customBgWp, i9, i5);
  }

  public static final void writeSelf(ColorTheme theme, CompositeEncoder output, SerialDescriptor serialDesc) {
        // Each element is written only when the format asks for defaults or the value differs from
        // the default the serializer constructor supplies, so an omitted element reads back as the
        // same value.
        if (output.shouldEncodeElementDefault(serialDesc, 0) || theme.customColor != -16776961) {
            output.encodeIntElement(serialDesc, 0, theme.customColor);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 1) || theme.spectrumColor) {
            output.encodeBooleanElement(serialDesc, 1, theme.spectrumColor);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 2) || theme.backGroundColor != -16777216) {
            output.encodeIntElement(serialDesc, 2, theme.backGroundColor);
        }
        // A null name differs from the empty string, so it is written as a null element and reads
        // back as null.
        if (output.shouldEncodeElementDefault(serialDesc, 3) || !Intrinsics.areEqual(theme.customBgName, "")) {
            output.encodeNullableSerializableElement(serialDesc, 3, StringSerializer.INSTANCE, theme.customBgName);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 4) || theme.customBgWp != 0) {
            output.encodeIntElement(serialDesc, 4, theme.customBgWp);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 5) || theme.customTextColor != -3355444) {
            output.encodeIntElement(serialDesc, 5, theme.customTextColor);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 6) || theme.colorCode != 13455) {
            output.encodeIntElement(serialDesc, 6, theme.colorCode);
        }
    }

  public final ColorTheme copy() {
    // Mask 127 takes all seven fields from this, giving a new object equal to this one.
    return copyDefault(this, 0, false, 0, null, 0, 0, 0, 127, null);
  }

  public final ColorTheme copy(int i, boolean z, int i2, String str, int i3, int i4, int i5) {
    // Builds a new instance from the given values alone; no field is taken from this.
    return new ColorTheme(i, z, i2, str, i3, i4, i5);
  }

  public final int getBackGroundColor() {
    return this.backGroundColor;
  }

  public final int getColorCode() {
    return this.colorCode;
  }

  public final String getCustomBgName() {
    return this.customBgName;
  }

  public final int getCustomBgWp() {
    return this.customBgWp;
  }

  public final int getCustomColor() {
    return this.customColor;
  }

  public final int getCustomTextColor() {
    return this.customTextColor;
  }

  public final boolean getSpectrumColor() {
    return this.spectrumColor;
  }

  public String toString() {
    return "ColorTheme(customColor=" + this.customColor + ", spectrumColor=" + this.spectrumColor + ", backGroundColor=" + this.backGroundColor + ", customBgName=" + this.customBgName + ", customBgWp=" + this.customBgWp + ", customTextColor=" + this.customTextColor + ", colorCode=" + this.colorCode + ')';
  }

  public final void setBackGroundColor(int i) {
    this.backGroundColor = i;
  }

  public final void setCustomBgName(String str) {
    this.customBgName = str;
  }

  public final void setCustomBgWp(int i) {
    this.customBgWp = i;
  }

  public final void setCustomColor(int i) {
    this.customColor = i;
  }

  public final void setCustomTextColor(int i) {
    this.customTextColor = i;
  }

  public final void setSpectrumColor(boolean z) {
    this.spectrumColor = z;
  }

  public int hashCode() {
    // Combines the seven fields in the copy argument order with multiplier 31; a null name adds 0.
    // A field added to equals must be added here too.
    int hashCode = (((this.customColor * 31) + Boolean.hashCode(this.spectrumColor)) * 31 + this.backGroundColor) * 31;
    String customBgName = this.customBgName;
    return (((hashCode + (customBgName == null ? 0 : customBgName.hashCode())) * 31 + this.customBgWp) * 31 + this.customTextColor) * 31 + this.colorCode;
  }

  public boolean equals(Object obj) {
    // Compares the same seven fields as hashCode, so equal themes hash equally;
    // Intrinsics.areEqual treats two null names as equal.
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ColorTheme)) {
      return false;
    }
    ColorTheme other = (ColorTheme) obj;
    if (this.customColor != other.customColor) {
      return false;
    }
    if (this.spectrumColor != other.spectrumColor) {
      return false;
    }
    if (this.backGroundColor != other.backGroundColor) {
      return false;
    }
    if (!Intrinsics.areEqual(this.customBgName, other.customBgName)) {
      return false;
    }
    if (this.customBgWp != other.customBgWp) {
      return false;
    }
    if (this.customTextColor != other.customTextColor) {
      return false;
    }
    return this.colorCode == other.colorCode;
  }
}
