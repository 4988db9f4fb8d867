// Stand-in for the danmaku library's displayer (AkDanmaku isn't served): the drawing area's size and
// screen density that renderers measure text against.
package display

class Displayer(var width: Int = 0, var height: Int = 0, var density: Float = 1f)
