// Stand-in for IjkPlayer's timed text (not served): a subtitle line.
package tv.danmaku.ijk.media.player

class IjkTimedText(val text: String?)
