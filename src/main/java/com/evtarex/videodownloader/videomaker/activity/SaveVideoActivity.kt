package com.evtarex.videodownloader.videomaker.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import videomaker.slideshow.editor.photo.editor.R
import java.io.File

/** Plays the saved video in "videourl"; share sends it. */
class SaveVideoActivity : AppCompatActivity() {

    private var player: SimpleExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        val path = intent.getStringExtra("videourl") ?: return finish()
        player = playVideo(path)
        findViewById<Button>(R.id.action).apply {
            setText(R.string.share_video)
            setOnClickListener {
                val send = Intent(Intent.ACTION_SEND).setType("video/mp4")
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(path)))
                startActivity(Intent.createChooser(send, getString(R.string.share_video)))
            }
        }
    }

    override fun onDestroy() {
        player?.release()
        super.onDestroy()
    }
}

/** Plays the video file at path in activity_player's player view. */
fun Activity.playVideo(path: String): SimpleExoPlayer {
    val player = SimpleExoPlayer.Builder(this).build()
    findViewById<PlayerView>(R.id.player).player = player
    player.setMediaItem(MediaItem.fromUri(Uri.fromFile(File(path))))
    player.prepare()
    player.playWhenReady = true
    return player
}
