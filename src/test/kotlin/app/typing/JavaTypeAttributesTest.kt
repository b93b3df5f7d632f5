/*
 * Checks which fields of the attributes made by TypeUsage.createJavaTypeAttributes count in equals
 * and hashCode: the set of visited type parameters does not, while the raw mark and the
 * flexibility do.
 */
package app.typing

import java.lang.reflect.Proxy
import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.types.TypeUsage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test

class JavaTypeAttributesTest {
    /**
     * Builds a TypeParameterDescriptor as a dynamic proxy whose equals is identity, whose hashCode
     * is the identity hash and whose other methods return null, so two calls give two distinct set
     * members.
     */
    private fun typeParameter() = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(TypeParameterDescriptor::class.java)) { proxy, method, args ->
        when (method.name) { "equals" -> proxy === args[0]; "hashCode" -> System.identityHashCode(proxy); else -> null }
    } as TypeParameterDescriptor

    @Test
    fun visitedTypeParametersTakeNoPartInEquality() {
        val t1 = typeParameter()
        val t2 = typeParameter()
        val plain = TypeUsage.COMMON.createJavaTypeAttributes()
        assertNull(plain.visitedTypeParameters)
        val visited = plain.withNewVisitedTypeParameter(t1).withNewVisitedTypeParameter(t2)
        assertEquals(setOf(t1, t2), visited.visitedTypeParameters)
        // Passing typeParameterForArgument seeds the visited set with that one parameter.
        assertEquals(setOf(t1), TypeUsage.COMMON.createJavaTypeAttributes(typeParameterForArgument = t1).getVisitedTypeParameters())
        // plain and visited differ only in their visited parameters, yet they must compare and
        // hash equal.
        assertEquals(plain, visited)
        assertEquals(plain.hashCode(), visited.hashCode())
        assertNotEquals(plain, plain.markRaw(true))
        assertNotEquals(plain, plain.withFlexibility(Flexibility.FLEXIBLE_UPPER_BOUND))
        assertEquals(Flexibility.INFLEXIBLE, plain.flexibility)
    }
}
