/*
 * Pairs a screen that plays a finished video with a share action. playVideo is an
 * AppCompatActivity extension that VideoTrimActivity also uses, so both screens share
 * activity_player and its action button. The player it builds is released when the calling
 * activity is destroyed.
 */
package com.evtarex.videodownloader.videomaker.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import videomaker.slideshow.editor.photo.editor.R
import java.io.File

/** Plays the saved video in "videourl"; share sends it. */
class SaveVideoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra is required; starting this screen without videourl throws here.
        val path = intent.getStringExtra("videourl")!!
        playVideo(path)
        findViewById<Button>(R.id.action).apply {
            setText(R.string.share_video)
            setOnClickListener {
                val send = Intent(Intent.ACTION_SEND).setType("video/mp4")
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(path)))
                startActivity(Intent.createChooser(send, getString(R.string.share_video)))
            }
        }
    }
}

/** Shows activity_player and plays the video file at path in it; the player is released with the activity. */
fun AppCompatActivity.playVideo(path: String): SimpleExoPlayer {
    // playVideo sets the content view itself, so callers look up R.id.action only after calling
    // it.
    setContentView(R.layout.activity_player)
    val player = SimpleExoPlayer.Builder(this).build()
    // Releasing on ON_DESTROY ties the player to the activity's life, so callers never release the
    // returned player themselves.
    lifecycle.addObserver(LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) player.release()
    })
    findViewById<PlayerView>(R.id.player).player = player
    player.setMediaItem(MediaItem.fromUri(Uri.fromFile(File(path))))
    player.prepare()
    player.playWhenReady = true
    // Returned so callers can control playback; the trim screen pauses it before cutting.
    return player
}
