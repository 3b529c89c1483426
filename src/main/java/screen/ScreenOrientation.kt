/*
 * Four device orientations, two portrait and two landscape, in declaration order.
 */
package screen

enum class ScreenOrientation { PORTRAIT_UP, PORTRAIT_DOWN, LANDSCAPE_LEFT, LANDSCAPE_RIGHT }
