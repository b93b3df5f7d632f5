/*
 * Builds JavaTypeAttributes from a TypeUsage receiver, leaving flexibility and defaultType at
 * their defaults.
 */
package app.typing

import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.types.TypeUsage

fun TypeUsage.createJavaTypeAttributes(
    isForAnnotationParameter: Boolean = false,
    isRaw: Boolean = false,
    typeParameterForArgument: TypeParameterDescriptor? = null
): JavaTypeAttributes {
    // A given type parameter becomes a one-element visited set; without one, the set stays null
    // rather than empty.
    return JavaTypeAttributes(
        howThisTypeIsUsed = this,
        isForAnnotationParameter = isForAnnotationParameter,
        isRaw = isRaw,
        visitedTypeParameters = typeParameterForArgument?.let { setOf(it) }
    )
}
