package app.typing

import bi.q0_2
import dj.f1_2
import uk.o0_2
import uk.r1_2
import uk.y_2

/**
 * The generated equals and hashCode are replaced below. copy still carries every field, including
 * visitedTypeParameters.
 */
data class JavaTypeAttributes(
    override val howThisTypeIsUsed: r1_2,
    val flexibility: Flexibility = Flexibility.INFLEXIBLE,
    val isRaw: Boolean = false,
    val isForAnnotationParameter: Boolean = false,
    override val visitedTypeParameters: Set<f1_2>? = null,
    override val defaultType: o0_2? = null
) : y_2(howThisTypeIsUsed, visitedTypeParameters, defaultType) {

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

    override fun d(typeParameter: f1_2): JavaTypeAttributes {
        // The copy differs only in visitedTypeParameters, so it equals this instance and has the
        // same hash code.
        return copy(visitedTypeParameters = visitedTypeParameters?.let { q0_2.k(it, typeParameter) } ?: bi.o0_2.c(typeParameter))
    }

    /**
     * Like the other with-functions, this returns a copy and leaves this instance unchanged.
     */
    fun markRaw(raw: Boolean): JavaTypeAttributes {
        return copy(isRaw = raw)
    }

    fun withDefaultType(defaultType: o0_2?): JavaTypeAttributes {
        return copy(defaultType = defaultType)
    }

    fun withFlexibility(flexibility: Flexibility): JavaTypeAttributes {
        return copy(flexibility = flexibility)
    }
}
