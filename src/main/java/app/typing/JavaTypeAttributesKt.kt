package app.typing

import bi.o0_2
import dj.f1_2
import uk.r1_2

/**
 * Flexibility stays INFLEXIBLE and defaultType stays null. A visited set exists only when
 * typeParameterForArgument is given.
 */
fun r1_2.createJavaTypeAttributes(
    isForAnnotationParameter: Boolean = false,
    isRaw: Boolean = false,
    typeParameterForArgument: f1_2? = null
): JavaTypeAttributes {
    return JavaTypeAttributes(
        howThisTypeIsUsed = this,
        isForAnnotationParameter = isForAnnotationParameter,
        isRaw = isRaw,
        visitedTypeParameters = typeParameterForArgument?.let { o0_2.c(it) }
    )
}
