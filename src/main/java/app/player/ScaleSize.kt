/*
 * Picture sizes the controller stores through setScaleSize; SCALE_SIZE_100 is its default.
 */
package app.player

enum class ScaleSize {
    SCALE_SIZE_100,//原始，默认
    SCALE_SIZE_50,
    SCALE_SIZE_75,
    SCALE_SIZE_FULL//充满
}
