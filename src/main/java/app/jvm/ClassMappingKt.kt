package app.jvm

import kotlin.jvm.internal.ClassReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
fun <T : Any> KClass<T>.toJavaObjectType(): Class<T> {
    return when (val result = (this as ClassReference).jClass) {
        Boolean::class.java -> java.lang.Boolean::class.java
        Char::class.java -> java.lang.Character::class.java
        Byte::class.java -> java.lang.Byte::class.java
        Short::class.java -> java.lang.Short::class.java
        Int::class.java -> java.lang.Integer::class.java
        Float::class.java -> java.lang.Float::class.java
        Long::class.java -> java.lang.Long::class.java
        Double::class.java -> java.lang.Double::class.java
        Void.TYPE -> java.lang.Void::class.java
        else -> result
    } as Class<T>
}

@Suppress("UNCHECKED_CAST")
fun <T : Any> Class<T>.toKClass(): KClass<T> = Reflection.getOrCreateKotlinClass(this) as KClass<T>
