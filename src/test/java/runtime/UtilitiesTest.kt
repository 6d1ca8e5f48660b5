package runtime

import app.jvm.toJavaObjectType
import app.jvm.toKClass
import app.resources.ResourceIds
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import ru.evvaro.audiobars.android.R

/** The utility classes offered to callers: CollectionToArray, ClassMappingKt and ResourceIds. */
class UtilitiesTest {
    /** A collection that reports [size] but whose iterator yields [items]. */
    private class Misreporting(private val items: List<String>, override val size: Int) : AbstractCollection<String>() {
        override fun iterator() = items.iterator()
    }

    @Test
    fun toArrayCopiesIntoANewArray() {
        assertArrayEquals(arrayOf("a", "b", "c"), toArray(listOf("a", "b", "c")))
        assertEquals(0, toArray(emptyList<String>()).size)
        assertArrayEquals(arrayOf("a", "b", "c"), toArray(Misreporting(listOf("a", "b", "c"), 2)))
        assertArrayEquals(arrayOf("a"), toArray(Misreporting(listOf("a"), 3)))
    }

    @Test
    fun toArrayFillsAGivenArrayAndMarksTheEnd() {
        val given = arrayOf<Any?>("x", "x", "x", "x")
        assertSame(given, toArray(listOf("a", "b"), given))
        assertArrayEquals(arrayOf("a", "b", null, "x"), given)

        val empty = arrayOf<Any?>("x")
        toArray(emptyList<String>(), empty)
        assertNull(empty[0])

        val small = arrayOfNulls<String>(1) as Array<Any?>
        val grown = toArray(Misreporting(listOf("a", "b", "c"), 2), small)
        assertArrayEquals(arrayOf("a", "b", "c"), grown)
        assertEquals(String::class.java, grown.javaClass.componentType)

        val fewer = arrayOf<Any?>("x", "x", "x")
        assertSame(fewer, toArray(Misreporting(listOf("a"), 2), fewer))
        assertArrayEquals(arrayOf("a", null, "x"), fewer)
    }

    @Test
    fun classMappingGivesObjectTypesAndKClasses() {
        assertEquals(Integer::class.java, Int::class.toJavaObjectType())
        assertEquals(String::class.java, String::class.toJavaObjectType())
        assertEquals(String::class, String::class.java.toKClass())
    }

    @Test
    fun resourceIdIsAnIdOfTheBuiltR() {
        assertEquals(R.id.resource_id, ResourceIds.resourceId)
    }
}
