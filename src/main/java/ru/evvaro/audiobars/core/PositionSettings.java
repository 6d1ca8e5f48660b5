/*
 * Holds eight mutable floats that place the orthographic and perspective views: offsets,
 * rotations, zoom and a depth offset. Every default is read from UiRenderer.Companion. equals,
 * hashCode, toString and copy all cover the eight fields. The nested serializer maps the fields to
 * serial elements 0 to 7 in constructor order. Writing leaves out any field equal to its default
 * unless the encoder asks for defaults, and reading records which elements arrived in a bitmask so
 * the rest fall back to the same defaults. Constructor arguments follow that serial order, not the
 * order the fields are declared in.
 */
package ru.evvaro.audiobars.core;

import kotlinx.serialization.descriptors.SerialDescriptor;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import kotlinx.serialization.internal.FloatSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;

public final class PositionSettings {
    /**
     * Entry point for obtaining the shared serializer instance.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Declared first but passed third to every constructor and stored at serial index 2. Argument
     * order, not this list, decides which value lands where.
     */
    private float orthoRotation;
    private float orthoXOffset;
    private float orthoYOffset;
    private float orthoZoom;
    private float perspectiveRotation;
    private float perspectiveXOffset;
    private float perspectiveYOffset;
    private float perspectiveZOffset;

    public PositionSettings() {
        // Mask 255 sets all eight low bits, so every field takes its UiRenderer default and the
        // zero arguments are ignored.
        this(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 255, (DefaultConstructorMarker) null);
    }

    /**
     * A set bit k of i keeps field k's current value; a clear bit takes the matching argument.
     * Example: i = 247 clears only bit 3, so the copy gets f4 as its orthoZoom and every other
     * field from the source. The source is left unchanged because constructor builds a new object.
     */
    public static /* synthetic */ PositionSettings copy$default(PositionSettings positionSettings, float f, float f2, float f3, float f4, float f5, float f6, float f7, float f8, int i, Object obj) {
        return positionSettings.constructor((i & 1) != 0 ? positionSettings.orthoXOffset : f, (i & 2) != 0 ? positionSettings.orthoYOffset : f2, (i & 4) != 0 ? positionSettings.orthoRotation : f3, (i & 8) != 0 ? positionSettings.orthoZoom : f4, (i & 16) != 0 ? positionSettings.perspectiveRotation : f5, (i & 32) != 0 ? positionSettings.perspectiveXOffset : f6, (i & 64) != 0 ? positionSettings.perspectiveYOffset : f7, (i & 128) != 0 ? positionSettings.perspectiveZOffset : f8);
    }

    // a field is written when defaults are encoded or when it differs from its default
    public static final void writeSelf(PositionSettings positionSettings, CompositeEncoder output, SerialDescriptor serialDesc) {
        // Element 0 is orthoXOffset, and these indices must match the addElement order in
        // $serializer. Float.compare treats 0.0 and -0.0 as different, so a negative zero is
        // written even when the default is positive zero.
        if (output.shouldEncodeElementDefault(serialDesc, 0) || Float.compare(positionSettings.orthoXOffset, UiRenderer.Companion.getDefaultOrthoXOffset()) != 0) {
            output.encodeFloatElement(serialDesc, 0, positionSettings.orthoXOffset);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 1) || Float.compare(positionSettings.orthoYOffset, UiRenderer.Companion.getDefaultOrthoYOffset()) != 0) {
            output.encodeFloatElement(serialDesc, 1, positionSettings.orthoYOffset);
        }
        // Both rotations compare against the same angle default, here and at index 4.
        if (output.shouldEncodeElementDefault(serialDesc, 2) || Float.compare(positionSettings.orthoRotation, UiRenderer.Companion.getAngleDefault()) != 0) {
            output.encodeFloatElement(serialDesc, 2, positionSettings.orthoRotation);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 3) || Float.compare(positionSettings.orthoZoom, UiRenderer.Companion.getDefaultZoom()) != 0) {
            output.encodeFloatElement(serialDesc, 3, positionSettings.orthoZoom);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 4) || Float.compare(positionSettings.perspectiveRotation, UiRenderer.Companion.getAngleDefault()) != 0) {
            output.encodeFloatElement(serialDesc, 4, positionSettings.perspectiveRotation);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 5) || Float.compare(positionSettings.perspectiveXOffset, UiRenderer.Companion.getDefaultPerspXOffset()) != 0) {
            output.encodeFloatElement(serialDesc, 5, positionSettings.perspectiveXOffset);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 6) || Float.compare(positionSettings.perspectiveYOffset, UiRenderer.Companion.getDefaultPerspYOffset()) != 0) {
            output.encodeFloatElement(serialDesc, 6, positionSettings.perspectiveYOffset);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 7) || Float.compare(positionSettings.perspectiveZOffset, UiRenderer.Companion.getDefaultPerspZOffset()) != 0) {
            output.encodeFloatElement(serialDesc, 7, positionSettings.perspectiveZOffset);
        }
    }

    /**
     * Despite its name this is an ordinary method returning a fresh instance. Its arguments run
     * orthoXOffset, orthoYOffset, orthoRotation, orthoZoom, perspectiveRotation, then the three
     * perspective offsets.
     */
    public final PositionSettings constructor(float f, float f2, float f3, float f4, float f5, float f6, float f7, float f8) {
        return new PositionSettings(f, f2, f3, f4, f5, f6, f7, f8);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PositionSettings)) {
            return false;
        }
        PositionSettings positionSettings = (PositionSettings) obj;
        // Float.compare, rather than ==, makes NaN equal to NaN and 0.0 unequal to -0.0.
        // floatToIntBits makes the same split in hashCode, so equal objects hash alike.
        return Float.compare(this.orthoXOffset, positionSettings.orthoXOffset) == 0 && Float.compare(this.orthoYOffset, positionSettings.orthoYOffset) == 0 && Float.compare(this.orthoRotation, positionSettings.orthoRotation) == 0 && Float.compare(this.orthoZoom, positionSettings.orthoZoom) == 0 && Float.compare(this.perspectiveRotation, positionSettings.perspectiveRotation) == 0 && Float.compare(this.perspectiveXOffset, positionSettings.perspectiveXOffset) == 0 && Float.compare(this.perspectiveYOffset, positionSettings.perspectiveYOffset) == 0 && Float.compare(this.perspectiveZOffset, positionSettings.perspectiveZOffset) == 0;
    }

    public final float getOrthoRotation() {
        return this.orthoRotation;
    }

    public final float getOrthoXOffset() {
        return this.orthoXOffset;
    }

    public final float getOrthoYOffset() {
        return this.orthoYOffset;
    }

    public final float getOrthoZoom() {
        return this.orthoZoom;
    }

    public final float getPerspectiveRotation() {
        return this.perspectiveRotation;
    }

    public final float getPerspectiveXOffset() {
        return this.perspectiveXOffset;
    }

    @Override
    public int hashCode() {
        // Folds the eight fields in constructor order with multiplier 31; int overflow wraps
        // silently.
        return (((((((((((((Float.floatToIntBits(this.orthoXOffset) * 31) + Float.floatToIntBits(this.orthoYOffset)) * 31) + Float.floatToIntBits(this.orthoRotation)) * 31) + Float.floatToIntBits(this.orthoZoom)) * 31) + Float.floatToIntBits(this.perspectiveRotation)) * 31) + Float.floatToIntBits(this.perspectiveXOffset)) * 31) + Float.floatToIntBits(this.perspectiveYOffset)) * 31) + Float.floatToIntBits(this.perspectiveZOffset);
    }

    public final float getPerspectiveYOffset() {
        return this.perspectiveYOffset;
    }

    public final float getPerspectiveZOffset() {
        return this.perspectiveZOffset;
    }

    /**
     * Setters mutate in place, and hashCode covers every field, so an instance's hash changes
     * whenever a setter runs.
     */
    public final void setOrthoRotation(float f) {
        this.orthoRotation = f;
    }

    public final void setOrthoXOffset(float f) {
        this.orthoXOffset = f;
    }

    public final void setOrthoYOffset(float f) {
        this.orthoYOffset = f;
    }

    public final void setOrthoZoom(float f) {
        this.orthoZoom = f;
    }

    public final void setPerspectiveRotation(float f) {
        this.perspectiveRotation = f;
    }

    public final void setPerspectiveXOffset(float f) {
        this.perspectiveXOffset = f;
    }

    public final void setPerspectiveYOffset(float f) {
        this.perspectiveYOffset = f;
    }

    public final void setPerspectiveZOffset(float f) {
        this.perspectiveZOffset = f;
    }

    public PositionSettings(float f, float f2, float f3, float f4, float f5, float f6, float f7, float f8) {
        this.orthoXOffset = f;
        this.orthoYOffset = f2;
        this.orthoRotation = f3;
        this.orthoZoom = f4;
        this.perspectiveRotation = f5;
        this.perspectiveXOffset = f6;
        this.perspectiveYOffset = f7;
        this.perspectiveZOffset = f8;
    }

    public PositionSettings(float f, float f2, float f3, float f4, float f5, float f6, float f7, float f8, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // Here a set bit means use the default: mask 8 takes orthoZoom from getDefaultZoom and
        // every other field from its argument. This is the opposite sense to copy$default, where a
        // set bit keeps the old value.
        this((i & 1) != 0 ? UiRenderer.Companion.getDefaultOrthoXOffset() : f, (i & 2) != 0 ? UiRenderer.Companion.getDefaultOrthoYOffset() : f2, (i & 4) != 0 ? UiRenderer.Companion.getAngleDefault() : f3, (i & 8) != 0 ? UiRenderer.Companion.getDefaultZoom() : f4, (i & 16) != 0 ? UiRenderer.Companion.getAngleDefault() : f5, (i & 32) != 0 ? UiRenderer.Companion.getDefaultPerspXOffset() : f6, (i & 64) != 0 ? UiRenderer.Companion.getDefaultPerspYOffset() : f7, (i & 128) != 0 ? UiRenderer.Companion.getDefaultPerspZOffset() : f8);
    }

    public PositionSettings(int i, float f, float f2, float f3, float f4, float f5, float f6, float f7, float f8, SerializationConstructorMarker serializationConstructorMarker) {
        // In this constructor a set bit means the element was read from input, and a clear bit
        // falls back to the default. Example: mask 5 takes orthoXOffset and orthoRotation from f
        // and f3 and defaults the other six.
        if ((i & 1) == 0) {
            this.orthoXOffset = UiRenderer.Companion.getDefaultOrthoXOffset();
        } else {
            this.orthoXOffset = f;
        }
        if ((i & 2) == 0) {
            this.orthoYOffset = UiRenderer.Companion.getDefaultOrthoYOffset();
        } else {
            this.orthoYOffset = f2;
        }
        if ((i & 4) == 0) {
            this.orthoRotation = UiRenderer.Companion.getAngleDefault();
        } else {
            this.orthoRotation = f3;
        }
        if ((i & 8) == 0) {
            this.orthoZoom = UiRenderer.Companion.getDefaultZoom();
        } else {
            this.orthoZoom = f4;
        }
        if ((i & 16) == 0) {
            this.perspectiveRotation = UiRenderer.Companion.getAngleDefault();
        } else {
            this.perspectiveRotation = f5;
        }
        if ((i & 32) == 0) {
            this.perspectiveXOffset = UiRenderer.Companion.getDefaultPerspXOffset();
        } else {
            this.perspectiveXOffset = f6;
        }
        if ((i & 64) == 0) {
            this.perspectiveYOffset = UiRenderer.Companion.getDefaultPerspYOffset();
        } else {
            this.perspectiveYOffset = f7;
        }
        if ((i & 128) == 0) {
            this.perspectiveZOffset = UiRenderer.Companion.getDefaultPerspZOffset();
        } else {
            this.perspectiveZOffset = f8;
        }
    }

    @Override
    public String toString() {
        return "PositionSettings(orthoXOffset=" + this.orthoXOffset + ", orthoYOffset=" + this.orthoYOffset + ", orthoRotation=" + this.orthoRotation + ", orthoZoom=" + this.orthoZoom + ", perspectiveRotation=" + this.perspectiveRotation + ", perspectiveXOffset=" + this.perspectiveXOffset + ", perspectiveYOffset=" + this.perspectiveYOffset + ", perspectiveZOffset=" + this.perspectiveZOffset + ")";
    }

    public static final class $serializer implements GeneratedSerializer {
        public static final $serializer INSTANCE;
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            $serializer serializerInstance = new $serializer();
            INSTANCE = serializerInstance;
            // The descriptor is built once, with the serializer passed in; its serial name is the
            // class's full name and it declares 8 elements.
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("ru.evvaro.audiobars.core.PositionSettings", serializerInstance, 8);
            // The true flag marks each element optional, so input that lacks it is accepted and
            // the field gets its default. The call order fixes indices 0 to 7.
            serialDescriptor.addElement("orthoXOffset", true);
            serialDescriptor.addElement("orthoYOffset", true);
            serialDescriptor.addElement("orthoRotation", true);
            serialDescriptor.addElement("orthoZoom", true);
            serialDescriptor.addElement("perspectiveRotation", true);
            serialDescriptor.addElement("perspectiveXOffset", true);
            serialDescriptor.addElement("perspectiveYOffset", true);
            serialDescriptor.addElement("perspectiveZOffset", true);
            descriptor = serialDescriptor;
        }

        private $serializer() {
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer[] childSerializers() {
            FloatSerializer floatSerializer = FloatSerializer.INSTANCE;
            // One float serializer per element, in index order.
            return new KSerializer[]{floatSerializer, floatSerializer, floatSerializer, floatSerializer, floatSerializer, floatSerializer, floatSerializer, floatSerializer};
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            // Casts to PositionSettings, so any other value type fails with ClassCastException.
            serialize(encoder, (PositionSettings) value);
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @Override
        public PositionSettings deserialize(Decoder decoder) {
            float f;
            float f2;
            float f3;
            float f4;
            float f5;
            float f6;
            float f7;
            float f8;
            int i;
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor descriptor2 = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(descriptor2);

            // read all fields in order when possible, otherwise by element index
            if (input.decodeSequentially()) {
                // The sequential path reads all eight elements by index and marks them all present
                // with mask 255, so no default is applied.
                float h = input.decodeFloatElement(descriptor2, 0);
                float h2 = input.decodeFloatElement(descriptor2, 1);
                float h3 = input.decodeFloatElement(descriptor2, 2);
                float h4 = input.decodeFloatElement(descriptor2, 3);
                float h5 = input.decodeFloatElement(descriptor2, 4);
                float h6 = input.decodeFloatElement(descriptor2, 5);
                float h7 = input.decodeFloatElement(descriptor2, 6);
                f8 = input.decodeFloatElement(descriptor2, 7);
                f = h;
                f2 = h2;
                f3 = h3;
                f4 = h4;
                f5 = h5;
                f6 = h6;
                f7 = h7;
                i = 255;
            } else {
                // Locals start at zero, but those zeros never reach the object: only elements
                // whose bits are set below are used, and clear bits get defaults.
                float f9 = 0.0f;
                float f10 = 0.0f;
                float f11 = 0.0f;
                float f12 = 0.0f;
                float f13 = 0.0f;
                float f14 = 0.0f;
                float f15 = 0.0f;
                float f16 = 0.0f;
                boolean reading = true;
                int i2 = 0;
                while (reading) {
                    // -1 is the decoder's end marker. Each index stores its value and sets its
                    // bit; a repeated index overwrites the value and leaves the mask as it was.
                    // Any index outside 0 to 7 aborts with UnknownFieldException.
                    int index = input.decodeElementIndex(descriptor2);
                    switch (index) {
                        case -1:
                            reading = false;
                            break;
                        case 0:
                            f12 = input.decodeFloatElement(descriptor2, 0);
                            i2 |= 1;
                            break;
                        case 1:
                            f9 = input.decodeFloatElement(descriptor2, 1);
                            i2 |= 2;
                            break;
                        case 2:
                            f10 = input.decodeFloatElement(descriptor2, 2);
                            i2 |= 4;
                            break;
                        case 3:
                            f11 = input.decodeFloatElement(descriptor2, 3);
                            i2 |= 8;
                            break;
                        case 4:
                            f16 = input.decodeFloatElement(descriptor2, 4);
                            i2 |= 16;
                            break;
                        case 5:
                            f13 = input.decodeFloatElement(descriptor2, 5);
                            i2 |= 32;
                            break;
                        case 6:
                            f14 = input.decodeFloatElement(descriptor2, 6);
                            i2 |= 64;
                            break;
                        case 7:
                            f15 = input.decodeFloatElement(descriptor2, 7);
                            i2 |= 128;
                            break;
                        default:
                            throw new UnknownFieldException(index);
                    }
                }
                // The locals were filled out of order, so this puts them back in index order
                // before construction: f12 is element 0, f9 element 1, f16 element 4, and so on.
                f = f12;
                f2 = f9;
                f3 = f10;
                f4 = f11;
                f5 = f16;
                f6 = f13;
                f7 = f14;
                f8 = f15;
                i = i2;
            }
            // Reached only when the loop ends normally; an exception thrown above skips both
            // endStructure and construction.
            input.endStructure(descriptor2);
            return new PositionSettings(i, f, f2, f3, f4, f5, f6, f7, f8, (SerializationConstructorMarker) null);
        }

        /**
         * Opens the structure, lets writeSelf choose which elements to emit, then closes it. The
         * decoder's bitmask later restores whatever writeSelf left out.
         */
        public void serialize(Encoder encoder, PositionSettings positionSettings) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(positionSettings, "value");
            SerialDescriptor descriptor2 = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(descriptor2);
            PositionSettings.writeSelf(positionSettings, output, descriptor2);
            output.endStructure(descriptor2);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns the one shared instance; it keeps only static state, so callers can reuse it
         * freely.
         */
        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
