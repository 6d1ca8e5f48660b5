/*
 * Holds the visualizer's settings as a mutable value with field-wise equality and a hand-written
 * kotlinx.serialization serializer. Fifteen serial elements map one-to-one to the fields, indexed
 * 0 to 14 in descriptor order, and that index also fixes each element's bit in the seen, default
 * and copy masks. Encoding runs serialize then write, which omits optional elements still at their
 * default. Decoding runs deserialize then the marker constructor, which refills each absent
 * optional element with that same default and throws if a required one is missing. The defaults
 * appear in write, the serializer constructor and the default-mask constructor, and must match in
 * all three for round trips to keep values.
 */
package app.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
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
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import ru.evvaro.audiobars.core.PositionSettings;

public final class VisualizerSettings {
    /**
     * Exposes the singleton serializer through serializer(); the null argument only selects the
     * constructor overload that delegates to the private one.
     */
    public static final VisualizerSettingsCompanion Companion = new VisualizerSettingsCompanion(null);
    private int barsNumber;
    private int colorTheme;
    /**
     * May be null: equals and hashCode accept null, and write emits null as an explicit element
     * because it differs from the default instance.
     */
    private ColorTheme customTheme;
    private boolean effectGlow;
    private boolean effectMirror;
    private int emuBeatRate;
    private boolean emuEnabled;
    private boolean emuOverride;
    /**
     * Non-null once constructed, because the public constructors check it and the serializer path
     * substitutes an empty string when it is absent; hashCode dereferences it on that basis.
     */
    private String particlesIntensity;
    private int particlesTheme;
    /**
     * May be null, handled like customTheme in equals, hashCode and write.
     */
    private PositionSettings positionSettings;
    private int visType;
    private boolean metadataEnabled;
    private int metadataPosition;
    private boolean particlesEnabled;

    // Used by the serializer; "seen" holds one bit per decoded element.
    public VisualizerSettings(int seen, int visType, int barsNumber, int colorTheme, String particlesIntensity, ColorTheme customTheme, boolean particlesEnabled, int particlesTheme, boolean emuEnabled, boolean emuOverride, int emuBeatRate, boolean metadataEnabled, int metadataPosition, boolean effectMirror, boolean effectGlow, PositionSettings positionSettings, SerializationConstructorMarker marker) {
        // elements 0, 1, 2, 5 and 6 are required
        if (103 != (seen & 103)) {
            // Example: input missing only visType gives seen 0x7FFE, and 0x7FFE & 103 is 102, not
            // 103, so decoding fails here. Both masks and the descriptor are passed so the
            // exception can report which required names are absent.
            PluginExceptionsKt.throwMissingFieldException(seen, 103, VisualizerSettingsSerializer.INSTANCE.getDescriptor());
        }
        this.visType = visType;
        this.barsNumber = barsNumber;
        this.colorTheme = colorTheme;
        // A clear bit means the element never appeared in input, so the default replaces
        // deserialize's placeholder. For particlesIntensity that placeholder is null, so this
        // branch is what keeps the field non-null.
        this.particlesIntensity = (seen & 8) == 0 ? "" : particlesIntensity;
        // An absent customTheme becomes a new ColorTheme equal to the one write compares against.
        // An explicit null in input sets bit 0x10 and stays null.
        this.customTheme = (seen & 0x10) == 0 ? new ColorTheme(0, false, 0, null, 0, 0, 0, 127, null) : customTheme;
        // Required elements 5 and 6 need no branch, because the mask check above already
        // guaranteed they were read.
        this.particlesEnabled = particlesEnabled;
        this.particlesTheme = particlesTheme;
        this.emuEnabled = (seen & 0x80) == 0 ? false : emuEnabled;
        this.emuOverride = (seen & 0x100) == 0 ? false : emuOverride;
        // Example: input without emuBeatRate leaves bit 0x200 clear, so the field becomes 320, the
        // same value write skips.
        this.emuBeatRate = (seen & 0x200) == 0 ? 320 : emuBeatRate;
        // Only boolean whose default is true, which is why write tests it inverted.
        this.metadataEnabled = (seen & 0x400) == 0 ? true : metadataEnabled;
        this.metadataPosition = (seen & 0x800) == 0 ? 90 : metadataPosition;
        this.effectMirror = (seen & 0x1000) == 0 ? false : effectMirror;
        this.effectGlow = (seen & 0x2000) == 0 ? false : effectGlow;
        // An absent positionSettings gets the same default instance that write compares against;
        // an explicit null is kept.
        this.positionSettings = (seen & 0x4000) == 0
                ? new PositionSettings(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 255, null)
                : positionSettings;
    }

    /**
     * Stores every argument as given. Only particlesIntensity is null-checked, so customTheme and
     * positionSettings may be null.
     */
    public VisualizerSettings(int visType, int barsNumber, int colorTheme, String particlesIntensity, ColorTheme customTheme, boolean particlesEnabled, int particlesTheme, boolean emuEnabled, boolean emuOverride, int emuBeatRate, boolean metadataEnabled, int metadataPosition, boolean effectMirror, boolean effectGlow, PositionSettings positionSettings) {
        Intrinsics.checkNotNullParameter(particlesIntensity, "particlesIntensity");
        this.visType = visType;
        this.barsNumber = barsNumber;
        this.colorTheme = colorTheme;
        this.particlesIntensity = particlesIntensity;
        this.customTheme = customTheme;
        this.particlesEnabled = particlesEnabled;
        this.particlesTheme = particlesTheme;
        this.emuEnabled = emuEnabled;
        this.emuOverride = emuOverride;
        this.emuBeatRate = emuBeatRate;
        this.metadataEnabled = metadataEnabled;
        this.metadataPosition = metadataPosition;
        this.effectMirror = effectMirror;
        this.effectGlow = effectGlow;
        this.positionSettings = positionSettings;
    }

    // Bits in "mask" select the parameters that take their default values.
    public VisualizerSettings(int visType, int barsNumber, int colorTheme, String particlesIntensity, ColorTheme customTheme, boolean particlesEnabled, int particlesTheme, boolean emuEnabled, boolean emuOverride, int emuBeatRate, boolean metadataEnabled, int metadataPosition, boolean effectMirror, boolean effectGlow, PositionSettings positionSettings, int mask, DefaultConstructorMarker marker) {
        // Bits 0x8 to 0x4000 match the optional elements' serial indices, and a set bit discards
        // the passed argument. Bits 0x1, 0x2, 0x4, 0x20 and 0x40 are never tested, so the five
        // required arguments are always used as passed. Example: mask 0x200 with emuBeatRate 0
        // stores 320.
        this(visType, barsNumber, colorTheme, (mask & 8) != 0 ? "" : particlesIntensity,
                (mask & 0x10) != 0 ? new ColorTheme(0, false, 0, null, 0, 0, 0, 127, null) : customTheme,
                particlesEnabled, particlesTheme,
                (mask & 0x80) != 0 ? false : emuEnabled, (mask & 0x100) != 0 ? false : emuOverride,
                (mask & 0x200) != 0 ? 320 : emuBeatRate, (mask & 0x400) != 0 ? true : metadataEnabled,
                (mask & 0x800) != 0 ? 90 : metadataPosition, (mask & 0x1000) != 0 ? false : effectMirror,
                (mask & 0x2000) != 0 ? false : effectGlow,
                (mask & 0x4000) != 0 ? new PositionSettings(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 255, null)
                        : positionSettings);
    }

    // Optional elements are written only when they differ from their defaults, unless the format asks for defaults.
    public static final void write(VisualizerSettings self, CompositeEncoder output, SerialDescriptor serialDesc) {
        // Elements 0, 1 and 2 are required in the descriptor, so they are written without a
        // default test.
        output.encodeIntElement(serialDesc, 0, self.visType);
        output.encodeIntElement(serialDesc, 1, self.barsNumber);
        output.encodeIntElement(serialDesc, 2, self.colorTheme);
        // Intrinsics.areEqual is null-tolerant equals. An empty particlesIntensity is skipped
        // unless the format asks for defaults, and decoding then restores the empty string.
        if (output.shouldEncodeElementDefault(serialDesc, 3) || !Intrinsics.areEqual(self.particlesIntensity, "")) {
            output.encodeStringElement(serialDesc, 3, self.particlesIntensity);
        }
        // Uses ColorTheme.equals against a fresh default instance, so a theme equal in content to
        // the default is also omitted. A null theme differs and is encoded as explicit null.
        if (output.shouldEncodeElementDefault(serialDesc, 4) || !Intrinsics.areEqual(self.customTheme, new ColorTheme(0, false, 0, null, 0, 0, 0, 127, null))) {
            output.encodeNullableSerializableElement(serialDesc, 4, ColorTheme.ColorThemeSerializer.INSTANCE, self.customTheme);
        }
        // Elements 5 and 6 are required, so they are always written.
        output.encodeBooleanElement(serialDesc, 5, self.particlesEnabled);
        output.encodeIntElement(serialDesc, 6, self.particlesTheme);
        // For booleans whose default is false, the value itself is the difference test: true is
        // written and false is skipped.
        if (output.shouldEncodeElementDefault(serialDesc, 7) || self.emuEnabled) {
            output.encodeBooleanElement(serialDesc, 7, self.emuEnabled);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 8) || self.emuOverride) {
            output.encodeBooleanElement(serialDesc, 8, self.emuOverride);
        }
        // A beat rate of exactly 320 is omitted; any other value, including 0 or a negative one,
        // is written.
        if (output.shouldEncodeElementDefault(serialDesc, 9) || self.emuBeatRate != 320) {
            output.encodeIntElement(serialDesc, 9, self.emuBeatRate);
        }
        // metadataEnabled defaults to true, so only false is written.
        if (output.shouldEncodeElementDefault(serialDesc, 10) || !self.metadataEnabled) {
            output.encodeBooleanElement(serialDesc, 10, self.metadataEnabled);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 11) || self.metadataPosition != 90) {
            output.encodeIntElement(serialDesc, 11, self.metadataPosition);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 12) || self.effectMirror) {
            output.encodeBooleanElement(serialDesc, 12, self.effectMirror);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 13) || self.effectGlow) {
            output.encodeBooleanElement(serialDesc, 13, self.effectGlow);
        }
        // Element 14 is left out only when defaults are not requested and positionSettings equals
        // the default instance. Otherwise it is encoded through the nullable path, null included.
        if (!output.shouldEncodeElementDefault(serialDesc, 14)
                && Intrinsics.areEqual(self.positionSettings, new PositionSettings(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 255, null))) {
            return;
        }
        output.encodeNullableSerializableElement(serialDesc, 14, PositionSettings.$serializer.INSTANCE, self.positionSettings);
    }

    // Bits in "mask" select the parameters that keep the current values of "self".
    public static VisualizerSettings copy$default(VisualizerSettings self, int visType, int barsNumber, int colorTheme, String particlesIntensity, ColorTheme customTheme, boolean particlesEnabled, int particlesTheme, boolean emuEnabled, boolean emuOverride, int emuBeatRate, boolean metadataEnabled, int metadataPosition, boolean effectMirror, boolean effectGlow, PositionSettings positionSettings, int mask, Object marker) {
        // Bit n follows parameter order: 0x1 is visType, 0x4 is colorTheme and 0x4000 is
        // positionSettings. All 15 bits apply, unlike the constructor mask. Example: mask 0x7FFB
        // keeps every field of self except colorTheme, which takes the passed argument. The result
        // still goes through copy's null check on particlesIntensity.
        return self.copy((mask & 1) != 0 ? self.visType : visType, (mask & 2) != 0 ? self.barsNumber : barsNumber,
                (mask & 4) != 0 ? self.colorTheme : colorTheme,
                (mask & 8) != 0 ? self.particlesIntensity : particlesIntensity,
                (mask & 0x10) != 0 ? self.customTheme : customTheme,
                (mask & 0x20) != 0 ? self.particlesEnabled : particlesEnabled,
                (mask & 0x40) != 0 ? self.particlesTheme : particlesTheme,
                (mask & 0x80) != 0 ? self.emuEnabled : emuEnabled,
                (mask & 0x100) != 0 ? self.emuOverride : emuOverride,
                (mask & 0x200) != 0 ? self.emuBeatRate : emuBeatRate,
                (mask & 0x400) != 0 ? self.metadataEnabled : metadataEnabled,
                (mask & 0x800) != 0 ? self.metadataPosition : metadataPosition,
                (mask & 0x1000) != 0 ? self.effectMirror : effectMirror,
                (mask & 0x2000) != 0 ? self.effectGlow : effectGlow,
                (mask & 0x4000) != 0 ? self.positionSettings : positionSettings);
    }

    public final void setParticlesTheme(int particlesTheme) {
        this.particlesTheme = particlesTheme;
    }

    public final void setPositionSettings(PositionSettings positionSettings) {
        this.positionSettings = positionSettings;
    }

    public final void setVisType(int visType) {
        this.visType = visType;
    }

    /**
     * Builds a new instance through the primary constructor, so customTheme and positionSettings
     * are shared by reference with the arguments.
     */
    public final VisualizerSettings copy(int visType, int barsNumber, int colorTheme, String particlesIntensity, ColorTheme customTheme, boolean particlesEnabled, int particlesTheme, boolean emuEnabled, boolean emuOverride, int emuBeatRate, boolean metadataEnabled, int metadataPosition, boolean effectMirror, boolean effectGlow, PositionSettings positionSettings) {
        Intrinsics.checkNotNullParameter(particlesIntensity, "particlesIntensity");
        return new VisualizerSettings(visType, barsNumber, colorTheme, particlesIntensity, customTheme, particlesEnabled, particlesTheme, emuEnabled, emuOverride, emuBeatRate, metadataEnabled, metadataPosition, effectMirror, effectGlow, positionSettings);
    }

    public final int getBarsNumber() {
        return this.barsNumber;
    }

    public final int getColorTheme() {
        return this.colorTheme;
    }

    public final ColorTheme getCustomTheme() {
        return this.customTheme;
    }

    @Override
    public boolean equals(Object other) {
        // Compares all 15 fields in declaration order and stops at the first difference. Object
        // fields use null-tolerant Intrinsics.areEqual, so two null themes compare equal.
        if (this == other) {
            return true;
        }
        if (!(other instanceof VisualizerSettings)) {
            return false;
        }
        VisualizerSettings that = (VisualizerSettings) other;
        if (this.visType != that.visType) {
            return false;
        }
        if (this.barsNumber != that.barsNumber) {
            return false;
        }
        if (this.colorTheme != that.colorTheme) {
            return false;
        }
        if (!Intrinsics.areEqual(this.particlesIntensity, that.particlesIntensity)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.customTheme, that.customTheme)) {
            return false;
        }
        if (this.particlesEnabled != that.particlesEnabled) {
            return false;
        }
        if (this.particlesTheme != that.particlesTheme) {
            return false;
        }
        if (this.emuEnabled != that.emuEnabled) {
            return false;
        }
        if (this.emuOverride != that.emuOverride) {
            return false;
        }
        if (this.emuBeatRate != that.emuBeatRate) {
            return false;
        }
        if (this.metadataEnabled != that.metadataEnabled) {
            return false;
        }
        if (this.metadataPosition != that.metadataPosition) {
            return false;
        }
        if (this.effectMirror != that.effectMirror) {
            return false;
        }
        if (this.effectGlow != that.effectGlow) {
            return false;
        }
        if (!Intrinsics.areEqual(this.positionSettings, that.positionSettings)) {
            return false;
        }
        return true;
    }

    public final boolean getEffectGlow() {
        return this.effectGlow;
    }

    public final boolean getEffectMirror() {
        return this.effectMirror;
    }

    public final int getEmuBeatRate() {
        return this.emuBeatRate;
    }

    @Override
    public int hashCode() {
        // Standard multiply-by-31 fold over the same 15 fields and order that equals reads, so
        // equal instances hash equally. Null object fields contribute 0. Every field is mutable
        // through setters or direct assignment, so the hash of an instance changes after any such
        // change.
        int result = (((this.visType * 31 + this.barsNumber) * 31 + this.colorTheme) * 31 + this.particlesIntensity.hashCode()) * 31;
        ColorTheme theme = this.customTheme;
        int rest = ((((((((((result + (theme == null ? 0 : theme.hashCode())) * 31 + Boolean.hashCode(this.particlesEnabled)) * 31 + this.particlesTheme) * 31
                + Boolean.hashCode(this.emuEnabled)) * 31 + Boolean.hashCode(this.emuOverride)) * 31 + this.emuBeatRate) * 31 + Boolean.hashCode(this.metadataEnabled)) * 31 + this.metadataPosition)
                * 31 + Boolean.hashCode(this.effectMirror)) * 31 + Boolean.hashCode(this.effectGlow)) * 31;
        PositionSettings position = this.positionSettings;
        return rest + (position != null ? position.hashCode() : 0);
    }

    public final boolean getEmuEnabled() {
        return this.emuEnabled;
    }

    public final boolean getEmuOverride() {
        return this.emuOverride;
    }

    public final boolean getMetadataEnabled() {
        return this.metadataEnabled;
    }

    public final int getMetadataPosition() {
        return this.metadataPosition;
    }

    public final boolean getParticlesEnabled() {
        return this.particlesEnabled;
    }

    public final int getParticlesTheme() {
        return this.particlesTheme;
    }

    public final PositionSettings getPositionSettings() {
        return this.positionSettings;
    }

    public final int getVisType() {
        return this.visType;
    }

    public final void setBarsNumber(int barsNumber) {
        this.barsNumber = barsNumber;
    }

    public final void setColorTheme(int colorTheme) {
        this.colorTheme = colorTheme;
    }

    public final void setCustomTheme(ColorTheme customTheme) {
        this.customTheme = customTheme;
    }

    public final void setEffectGlow(boolean effectGlow) {
        this.effectGlow = effectGlow;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order; null object fields print as "null" through
        // string concatenation.
        return "VisualizerSettings(visType=" + this.visType + ", barsNumber=" + this.barsNumber + ", colorTheme=" + this.colorTheme + ", particlesIntensity="
                + this.particlesIntensity + ", customTheme=" + this.customTheme + ", particlesEnabled=" + this.particlesEnabled + ", particlesTheme=" + this.particlesTheme + ", emuEnabled=" + this.emuEnabled
                + ", emuOverride=" + this.emuOverride + ", emuBeatRate=" + this.emuBeatRate + ", metadataEnabled=" + this.metadataEnabled + ", metadataPosition=" + this.metadataPosition
                + ", effectMirror=" + this.effectMirror + ", effectGlow=" + this.effectGlow + ", positionSettings=" + this.positionSettings + ")";
    }

    public final void setEffectMirror(boolean effectMirror) {
        this.effectMirror = effectMirror;
    }

    public final void setEmuEnabled(boolean emuEnabled) {
        this.emuEnabled = emuEnabled;
    }

    public final void setEmuOverride(boolean emuOverride) {
        this.emuOverride = emuOverride;
    }

    public final void setMetadataEnabled(boolean metadataEnabled) {
        this.metadataEnabled = metadataEnabled;
    }

    public final void setMetadataPosition(int metadataPosition) {
        this.metadataPosition = metadataPosition;
    }

    public final void setParticlesEnabled(boolean particlesEnabled) {
        this.particlesEnabled = particlesEnabled;
    }

    /**
     * Stateless singleton. Its descriptor fixes the element names, order and optionality, and
     * write and deserialize use the same indices.
     */
    public static final class VisualizerSettingsSerializer implements GeneratedSerializer<VisualizerSettings> {
        public static final VisualizerSettings.VisualizerSettingsSerializer INSTANCE;
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            VisualizerSettingsSerializer instance = new VisualizerSettingsSerializer();
            INSTANCE = instance;
            // The descriptor is built with 15 elements, and its serial name is the literal given
            // here rather than one derived from this class's package.
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("ru.evvaro.audiobars.android.model.VisualizerSettings", instance, 15);
            // The second argument marks an element optional. The five false entries, indices 0, 1,
            // 2, 5 and 6, add up to the 103 mask checked in the marker constructor.
            serialDescriptor.addElement("visType", false);
            serialDescriptor.addElement("barsNumber", false);
            serialDescriptor.addElement("colorTheme", false);
            serialDescriptor.addElement("particlesIntensity", true);
            serialDescriptor.addElement("customTheme", true);
            serialDescriptor.addElement("particlesEnabled", false);
            serialDescriptor.addElement("particlesTheme", false);
            serialDescriptor.addElement("emuEnabled", true);
            serialDescriptor.addElement("emuOverride", true);
            serialDescriptor.addElement("emuBeatRate", true);
            serialDescriptor.addElement("metadataEnabled", true);
            serialDescriptor.addElement("metadataPosition", true);
            serialDescriptor.addElement("effectMirror", true);
            serialDescriptor.addElement("effectGlow", true);
            serialDescriptor.addElement("positionSettings", true);
            descriptor = serialDescriptor;
        }

        private VisualizerSettingsSerializer() {
        }

        @Override
        public KSerializer[] childSerializers() {
            // Per-element serializers in descriptor order. Only the two object elements are
            // wrapped as nullable, matching the nullable encode and decode calls.
            KSerializer customThemeSerializer = BuiltinSerializersKt.getNullable(ColorTheme.ColorThemeSerializer.INSTANCE);
            KSerializer positionSerializer = BuiltinSerializersKt.getNullable(PositionSettings.$serializer.INSTANCE);
            IntSerializer intSerializer = IntSerializer.INSTANCE;
            BooleanSerializer booleanSerializer = BooleanSerializer.INSTANCE;
            return new KSerializer[]{intSerializer, intSerializer, intSerializer, StringSerializer.INSTANCE, customThemeSerializer, booleanSerializer, intSerializer, booleanSerializer, booleanSerializer, intSerializer, booleanSerializer, intSerializer, booleanSerializer, booleanSerializer, positionSerializer};
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            // The class has no type parameters, so the library default is used.
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @Override
        public VisualizerSettings deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDesc = this.getDescriptor();
            // Every element read goes through this CompositeDecoder until endStructure closes it.
            CompositeDecoder input = decoder.beginStructure(serialDesc);
            int colorTheme;
            PositionSettings positionSettings;
            int seen;
            boolean effectGlow;
            int metadataPosition;
            boolean metadataEnabled;
            int emuBeatRate;
            boolean emuEnabled;
            int particlesTheme;
            boolean particlesEnabled;
            String particlesIntensity;
            boolean emuOverride;
            ColorTheme customTheme;
            boolean effectMirror;
            int visType;
            int barsNumber;
            // In sequential mode the format supplies every element in index order, so all 15 are
            // read directly without the index loop.
            if (input.decodeSequentially()) {
                visType = input.decodeIntElement(serialDesc, 0);
                barsNumber = input.decodeIntElement(serialDesc, 1);
                colorTheme = input.decodeIntElement(serialDesc, 2);
                particlesIntensity = input.decodeStringElement(serialDesc, 3);
                // null is passed as the previous value because nothing has been decoded yet.
                customTheme = (ColorTheme) input.decodeNullableSerializableElement(serialDesc, 4, ColorTheme.ColorThemeSerializer.INSTANCE, null);
                particlesEnabled = input.decodeBooleanElement(serialDesc, 5);
                particlesTheme = input.decodeIntElement(serialDesc, 6);
                emuEnabled = input.decodeBooleanElement(serialDesc, 7);
                emuOverride = input.decodeBooleanElement(serialDesc, 8);
                emuBeatRate = input.decodeIntElement(serialDesc, 9);
                metadataEnabled = input.decodeBooleanElement(serialDesc, 10);
                metadataPosition = input.decodeIntElement(serialDesc, 11);
                effectMirror = input.decodeBooleanElement(serialDesc, 12);
                effectGlow = input.decodeBooleanElement(serialDesc, 13);
                positionSettings = (PositionSettings) input.decodeNullableSerializableElement(serialDesc, 14, PositionSettings.$serializer.INSTANCE, null);
                // all 15 elements present
                seen = 32767;
            } else {
                // Placeholders for elements that may never arrive. The constructor replaces absent
                // optional ones with defaults and throws for absent required ones, so these zeros
                // and nulls never reach a field for an absent element.
                seen = 0;
                barsNumber = 0;
                colorTheme = 0;
                effectGlow = false;
                metadataPosition = 0;
                metadataEnabled = false;
                emuBeatRate = 0;
                emuEnabled = false;
                particlesTheme = 0;
                particlesEnabled = false;
                emuOverride = false;
                effectMirror = false;
                boolean reading = true;
                positionSettings = null;
                particlesIntensity = null;
                customTheme = null;
                visType = 0;
                while (reading) {
                    // Elements may arrive in any order. -1 ends the loop, and each index n sets
                    // bit 1 << n in seen, so index 9 sets 0x200.
                    int index = input.decodeElementIndex(serialDesc);
                    switch (index) {
                        case -1:
                            reading = false;
                            continue;
                        case 0:
                            visType = input.decodeIntElement(serialDesc, 0);
                            seen |= 1;
                            continue;
                        case 1:
                            barsNumber = input.decodeIntElement(serialDesc, 1);
                            seen |= 2;
                            continue;
                        case 2:
                            colorTheme = input.decodeIntElement(serialDesc, 2);
                            seen |= 4;
                            continue;
                        case 3:
                            particlesIntensity = input.decodeStringElement(serialDesc, 3);
                            seen |= 8;
                            continue;
                        case 4:
                            // The current value is passed as the previous value for formats that
                            // merge repeated keys. Otherwise a repeated element overwrites the
                            // earlier one, and its bit stays set.
                            customTheme = (ColorTheme) input.decodeNullableSerializableElement(serialDesc, 4, ColorTheme.ColorThemeSerializer.INSTANCE, customTheme);
                            seen |= 0x10;
                            continue;
                        case 5:
                            particlesEnabled = input.decodeBooleanElement(serialDesc, 5);
                            seen |= 0x20;
                            continue;
                        case 6:
                            particlesTheme = input.decodeIntElement(serialDesc, 6);
                            seen |= 0x40;
                            continue;
                        case 7:
                            emuEnabled = input.decodeBooleanElement(serialDesc, 7);
                            seen |= 0x80;
                            continue;
                        case 8:
                            emuOverride = input.decodeBooleanElement(serialDesc, 8);
                            seen |= 0x100;
                            continue;
                        case 9:
                            emuBeatRate = input.decodeIntElement(serialDesc, 9);
                            seen |= 0x200;
                            continue;
                        case 10:
                            metadataEnabled = input.decodeBooleanElement(serialDesc, 10);
                            seen |= 0x400;
                            continue;
                        case 11:
                            metadataPosition = input.decodeIntElement(serialDesc, 11);
                            seen |= 0x800;
                            continue;
                        case 12:
                            effectMirror = input.decodeBooleanElement(serialDesc, 12);
                            seen |= 0x1000;
                            continue;
                        case 13:
                            effectGlow = input.decodeBooleanElement(serialDesc, 13);
                            seen |= 0x2000;
                            continue;
                        case 14:
                            positionSettings = (PositionSettings) input.decodeNullableSerializableElement(serialDesc, 14, PositionSettings.$serializer.INSTANCE, positionSettings);
                            seen |= 0x4000;
                            continue;
                        default:
                            // Any index outside -1 to 14 aborts decoding.
                            throw new UnknownFieldException(index);
                    }
                }
            }
            // The structure is closed before validation, so a missing required element is reported
            // by the constructor call that follows.
            input.endStructure(serialDesc);
            return new VisualizerSettings(seen, visType, barsNumber, colorTheme, particlesIntensity, customTheme, particlesEnabled, particlesTheme, emuEnabled, emuOverride, emuBeatRate, metadataEnabled, metadataPosition, effectMirror, effectGlow, positionSettings, null);
        }

        @Override
        public void serialize(Encoder encoder, VisualizerSettings value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor serialDesc = this.getDescriptor();
            CompositeEncoder output = encoder.beginStructure(serialDesc);
            // beginStructure and endStructure bracket write, which emits elements only through the
            // returned CompositeEncoder.
            VisualizerSettings.write(value, output, serialDesc);
            output.endStructure(serialDesc);
        }
    }

    public static final class VisualizerSettingsCompanion {
        private VisualizerSettingsCompanion() {
        }

        /**
         * Returns the same singleton that the descriptor and deserialize use.
         */
        public final KSerializer serializer() {
            return VisualizerSettings.VisualizerSettingsSerializer.INSTANCE;
        }

        public VisualizerSettingsCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
