package app.typing

import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.types.ErasureTypeAttributes
import kotlin.reflect.jvm.internal.impl.types.SimpleType
import kotlin.reflect.jvm.internal.impl.types.TypeUsage

/**
 * kotlin-reflect ships without Kotlin metadata: its getters are Java methods, so the properties
 * here take other JVM names and hand the same values to ErasureTypeAttributes.
 * The generated equals and hashCode are replaced below. copy still carries every field, including
 * visitedTypeParameters.
 */
data class JavaTypeAttributes(
    @get:JvmName("usage") val howThisTypeIsUsed: TypeUsage,
    val flexibility: Flexibility = Flexibility.INFLEXIBLE,
    val isRaw: Boolean = false,
    val isForAnnotationParameter: Boolean = false,
    @get:JvmName("visited") val visitedTypeParameters: Set<TypeParameterDescriptor>? = null,
    @get:JvmName("default") val defaultType: SimpleType? = null
) : ErasureTypeAttributes(howThisTypeIsUsed, visitedTypeParameters, defaultType) {

    // visited type parameters take no part in equality
    override fun equals(other: Any?): Boolean {
        if (other !is JavaTypeAttributes) return false
        return other.defaultType == defaultType && other.howThisTypeIsUsed == howThisTypeIsUsed &&
                other.flexibility == flexibility && other.isRaw == isRaw &&
                other.isForAnnotationParameter == isForAnnotationParameter
    }

    override fun hashCode(): Int {
        // The hash also leaves out visitedTypeParameters, matching equals. Each step amounts to
        // result = 32 * result + next.
        var result = defaultType?.hashCode() ?: 0
        result += 31 * result + howThisTypeIsUsed.hashCode()
        result += 31 * result + flexibility.hashCode()
        result += 31 * result + if (isRaw) 1 else 0
        result += 31 * result + if (isForAnnotationParameter) 1 else 0
        return result
    }

    override fun withNewVisitedTypeParameter(typeParameter: TypeParameterDescriptor): JavaTypeAttributes {
        // The copy differs only in visitedTypeParameters, so it equals this instance and has the
        // same hash code.
        return copy(visitedTypeParameters = visitedTypeParameters?.let { it + typeParameter } ?: setOf(typeParameter))
    }

    /**
     * Like the other with-functions, this returns a copy and leaves this instance unchanged.
     */
    fun markRaw(raw: Boolean): JavaTypeAttributes {
        return copy(isRaw = raw)
    }

    fun withDefaultType(defaultType: SimpleType?): JavaTypeAttributes {
        return copy(defaultType = defaultType)
    }

    fun withFlexibility(flexibility: Flexibility): JavaTypeAttributes {
        return copy(flexibility = flexibility)
    }
}
