package app.annotations

import annotations.AnnotationDescriptor
import annotations.Annotations
import storage.StorageManager
import storage.getValue

open class LazyAnnotations(
    storageManager: StorageManager,
    compute: () -> List<AnnotationDescriptor>
) : Annotations {

    /**
     * compute runs on first access through the storage manager's lazy value, not at construction.
     */
    val annotations: List<AnnotationDescriptor> by storageManager.createLazyValue(compute)

    override fun isEmpty() : Boolean = annotations.isEmpty()

    override fun iterator(): Iterator<AnnotationDescriptor> = annotations.iterator()
}
