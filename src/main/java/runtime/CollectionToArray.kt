package runtime

private val EMPTY_ARRAY = arrayOfNulls<Any>(0)

/**
 * Copies the elements of [collection] into a new array. The array grows when the
 * iterator yields more elements than the reported size and is trimmed when it yields fewer.
 */
fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) return EMPTY_ARRAY
    val iter = collection.iterator()
    if (!iter.hasNext()) return EMPTY_ARRAY
    var elements = arrayOfNulls<Any>(size)
    var i = 0
    while (true) {
        elements[i++] = iter.next()
        if (i >= elements.size) {
            if (!iter.hasNext()) {
                return elements
            }
            var newSize = (i * 3 + 1).ushr(1)
            if (newSize <= i) {
                newSize = Int.MAX_VALUE - 2
                if (i >= Int.MAX_VALUE - 2) {
                    throw OutOfMemoryError()
                }
            }
            elements = elements.copyOf(newSize)
        } else if (!iter.hasNext()) {
            return elements.copyOf(i)
        }
    }
}

/**
 * Copies the elements of [collection] into [array] when it is large enough, otherwise into a
 * new array of the same component type. A spare slot after the last element is set to null.
 */
@Suppress("UNCHECKED_CAST")
fun toArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        if (array.size > 0) {
            array[0] = null
        }
        return array
    }
    val iter = collection.iterator()
    if (!iter.hasNext()) {
        if (array.size > 0) {
            array[0] = null
        }
        return array
    }

    var r = if (size <= array.size)
        array
    else
        java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>

    var i = 0
    while (true) {
        r[i++] = iter.next()
        if (i >= r.size) {
            if (!iter.hasNext()) {
                return r
            }
            var newSize = (i * 3 + 1).ushr(1)
            if (newSize <= i) {
                newSize = Int.MAX_VALUE - 2
                if (i >= Int.MAX_VALUE - 2) {
                    throw OutOfMemoryError()
                }
            }
            r = r.copyOf(newSize)
        } else if (!iter.hasNext()) {
            if (r === array) {
                array[i] = null
                return array
            }
            return r.copyOf(i)
        }
    }
}
