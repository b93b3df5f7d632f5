/*
 * Declares a Kotlin-reflect declaration descriptor that also exposes its module, its member scope,
 * a resolution scope for classifiers and a source element.
 */
package app.annotations

import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptorWithSource
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope
import kotlin.reflect.jvm.internal.impl.resolve.scopes.ResolutionScope

interface AnnotatedDescriptor : DeclarationDescriptor, DeclarationDescriptorWithSource {
    val containerModule: ModuleDescriptor

    val memberScope: MemberScope

    /**
     * This is a separate scope from memberScope, typed only as a ResolutionScope.
     */
    val classifierIndex: ResolutionScope

    val sourceInfo: SourceElement
}
