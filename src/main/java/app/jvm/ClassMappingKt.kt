/*
 * Converts between Kotlin class references and Java classes. toJavaObjectType swaps a primitive
 * Java class for its boxed wrapper, and toKClass wraps a Java class back into a KClass.
 */
package app.jvm

import kotlin.jvm.internal.ClassReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
fun <T : Any> KClass<T>.toJavaObjectType(): Class<T> {
    // The cast throws ClassCastException for a KClass not backed by ClassReference. For
    // Int::class, jClass is the primitive int class, which this branch turns into
    // java.lang.Integer; non-primitive classes pass through unchanged.
    return when (val result = (this as ClassReference).jClass) {
        Boolean::class.java -> Boolean::class.javaObjectType
        Char::class.java -> Char::class.javaObjectType
        Byte::class.java -> Byte::class.javaObjectType
        Short::class.java -> Short::class.javaObjectType
        Int::class.java -> Int::class.javaObjectType
        Float::class.java -> Float::class.javaObjectType
        Long::class.java -> Long::class.javaObjectType
        Double::class.java -> Double::class.javaObjectType
        Void.TYPE -> Void::class.java
        else -> result
    } as Class<T>
}

@Suppress("UNCHECKED_CAST")
fun <T : Any> Class<T>.toKClass(): KClass<T> = Reflection.getOrCreateKotlinClass(this) as KClass<T>
