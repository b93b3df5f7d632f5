/*
 * Three values for JavaTypeAttributes.flexibility; INFLEXIBLE is the default there.
 */
package app.typing

enum class Flexibility {
    INFLEXIBLE,
    FLEXIBLE_UPPER_BOUND,
    FLEXIBLE_LOWER_BOUND;
}
