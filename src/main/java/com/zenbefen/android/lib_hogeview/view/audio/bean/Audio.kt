/*
 * Holds one audio entry as nullable text fields; BaseAudioView fills only id, title and m3u8 from
 * its map.
 */
package com.zenbefen.android.lib_hogeview.view.audio.bean

/**
 * 一条音频（m3u8为播放地址）
 */
class Audio {
    var id: String? = null
    var title: String? = null
    var m3u8: String? = null
    var indexPic: String? = null
    var timeStatus: String? = null
    var canPlay: String? = null
    var channelTitle: String? = null
}
