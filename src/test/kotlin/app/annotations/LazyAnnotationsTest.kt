/*
 * Checks that LazyAnnotations runs its compute function only on first access and then serves the
 * cached list.
 */
package app.annotations

import java.lang.reflect.Proxy
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.AnnotationDescriptor
import kotlin.reflect.jvm.internal.impl.storage.LockBasedStorageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test

class LazyAnnotationsTest {
    @Test
    fun computesOnFirstAccessOnly() {
        // A proxy whose methods all return null stands in as an annotation; only its identity is
        // checked.
        val annotation = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AnnotationDescriptor::class.java)) { _, _, _ -> null } as AnnotationDescriptor
        var computed = 0
        val annotations = LazyAnnotations(LockBasedStorageManager("test")) { computed++; listOf(annotation) }
        // Constructing the object runs nothing yet.
        assertEquals(0, computed)
        assertFalse(annotations.isEmpty())
        assertSame(annotation, annotations.single())
        // isEmpty and single together ran the function once.
        assertEquals(1, computed)
    }
}
