// Stand-in for the TV-cast (DLNA) library's controller: there is no device to talk to.
package airplay

interface AirPlayController {
    fun start()
    fun play(url: String)
    fun stop()
    fun release()
}
