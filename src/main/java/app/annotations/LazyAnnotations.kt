/*
 * Presents a list of annotation descriptors as an Annotations container. The list is built lazily
 * through the given StorageManager. Emptiness, iteration and lookups all read that one cached
 * list, and the fqName lookups run the interface's default logic against this object.
 */
package app.annotations

import java.util.Collections
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.AnnotationDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.storage.StorageManager

open class LazyAnnotations(
    storageManager: StorageManager,
    compute: () -> List<AnnotationDescriptor>
) : Annotations {

    /**
     * The compute lambda does not run at construction; the first read of annotations triggers it,
     * and later reads get the stored value.
     */
    private val lazyAnnotations = storageManager.createLazyValue(compute)

    val annotations: List<AnnotationDescriptor> get() = lazyAnnotations()

    override fun isEmpty() : Boolean = annotations.isEmpty()

    /**
     * The list is wrapped as unmodifiable, so calling remove() on this MutableIterator throws
     * UnsupportedOperationException and cannot alter the cached annotations.
     */
    override fun iterator(): MutableIterator<AnnotationDescriptor> = Collections.unmodifiableList(annotations).iterator()

    // kotlin-reflect ships without Kotlin metadata, so its interface defaults are called by hand
    override fun findAnnotation(fqName: FqName): AnnotationDescriptor? = Annotations.DefaultImpls.findAnnotation(this, fqName)

    override fun hasAnnotation(fqName: FqName): Boolean = Annotations.DefaultImpls.hasAnnotation(this, fqName)
}
