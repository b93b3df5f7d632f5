/*
 * Shows a horizontal bar with a play/pause label and a title, and drives a private AudioPlayer.
 * setVideoUrl loads a single track. A click either pauses or plays, depending on the player's
 * current state. The label is rewritten only by the player's state listener, so it follows the
 * player and not the click. bindContext ties pause and stop to the hosting activity's lifecycle.
 */
package com.zenbefen.android.lib_hogeview.view.audio.progressview

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.common2.DisplayUtils
import com.zenbefen.android.lib_hogeview.view.audio.AudioPlayer
import com.zenbefen.android.lib_hogeview.view.audio.bean.Audio

/** An audio bar in the news page: play/pause button and title. */
class BaseAudioView(context: Context) : LinearLayout(context) {
    private val player = AudioPlayer()
    private val button = TextView(context)
    private val title = TextView(context)

    init {
        gravity = Gravity.CENTER_VERTICAL
        listOf(button, title).forEach {
            it.setTextColor(Color.WHITE)
            it.setPadding(24, 0, 24, 0)
            addView(it)
        }
        button.text = "▶"
        // States 1 and 3 are the ones in which a click pauses; every other state, including one
        // reported before any track is loaded, makes a click call play.
        button.setOnClickListener { if (player.getPlayState() == 1 || player.getPlayState() == 3) player.pause() else player.play() }
        // Uses the same state set as the click handler, so the label always shows the action the
        // next click will take.
        player.setStateListener { button.text = if (it == 1 || it == 3) "❚❚" else "▶" }
    }

    fun setBgColor(color: String) = setBackgroundColor(Color.parseColor(color))

    // the page's lifecycle: leaving it pauses, closing it stops
    fun bindContext(context: Context) {
        (DisplayUtils.findActivity(context) as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) player.pause()
            // If the context does not resolve to an activity that is a LifecycleOwner, nothing is
            // observed and the player keeps running past pause and destroy.
            if (event == Lifecycle.Event.ON_DESTROY) player.stop()
        })
    }

    /** data: m3u8 (url), title, id. */
    fun setVideoUrl(data: Map<String, String>) {
        title.text = data["title"]
        // Each call replaces the whole play list with one entry; keys absent from the map become
        // null fields.
        player.setPlayList(listOf(Audio().apply { id = data["id"]; this.title = data["title"]; m3u8 = data["m3u8"] }))
    }
}
