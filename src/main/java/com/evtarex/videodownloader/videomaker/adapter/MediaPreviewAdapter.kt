/*
 * Pages through a list of MediaItems, showing images with Glide and .mp4 items with ExoPlayer.
 * Players are held in a list parallel to imageList, one nullable slot per position. Binding a
 * video creates that slot's player, attaching the view prepares and loops it, and detaching stops
 * it. The host can pick an index with setCurrentIndex and restart it with playCurrent, stop every
 * player, or release them all. URIs come from FileProvider when useFileProvider is set; otherwise
 * the stored path is parsed directly.
 */
package com.evtarex.videodownloader.videomaker.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.evtarex.videodownloader.videomaker.activity.FullViewActivity
import com.evtarex.videodownloader.videomaker.activity.VideoPreviewActivity
import com.evtarex.videodownloader.videomaker.databinding.ItemMediaBinding
import com.evtarex.videodownloader.videomaker.model.MediaItem
import java.io.File

class MediaPreviewAdapter(
    val context: Context,
    val imageList: ArrayList<MediaItem>,
    activity: FullViewActivity,
    val useFileProvider: Boolean
) : RecyclerView.Adapter<MediaPreviewAdapter.MediaViewHolder>() {

    /**
     * A single cache-backed factory is shared by all players. Reads go through
     * VideoPreviewActivity's cache, and misses fall through to a default data source.
     */
    private val dataSourceFactory: CacheDataSourceFactory = CacheDataSourceFactory(
        VideoPreviewActivity.getCache(context),
        DefaultDataSourceFactory(context, "MyVideoMakerApplication")
    )

    /**
     * Indexed by adapter position, like imageList. A slot stays null for images and for videos not
     * yet bound.
     */
    private var players: MutableList<SimpleExoPlayer?> = ArrayList()
    private var currentItem = -1

    init {
        // Pre-fills one null slot per item so players[position] is a valid index; the slot count
        // is fixed to imageList's size at construction.
        for (i in imageList.indices) {
            players.add(null)
        }
    }

    override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
        val binding =
            ItemMediaBinding.inflate(LayoutInflater.from(context), parent, false)
        return MediaViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return imageList.size
    }
    override fun onViewAttachedToWindow(holder: MediaViewHolder) {
        super.onViewAttachedToWindow(holder)
        val position: Int = holder.adapterPosition
        holder.onAttached(position) // starts playback for video items
    }

    override fun onViewDetachedFromWindow(holder: MediaViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.onDetached(holder.adapterPosition)
    }


    /**
     * Stops and releases every non-null player. The loop sits inside one try, so an exception ends
     * it for the remaining slots.
     */
    fun releasePlayers() {
        try {
            val len = players.size
            var i = 0
            while (i < len) {
                players[i]?.stop()
                players[i]?.release()
                i++
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun playCurrent() {
        try {
            // -1 means no index has been set, so the call does nothing. For an image slot the
            // player is null and the ?. calls are skipped.
            if (currentItem != -1) {
                val m: MediaItem? = imageList[currentItem]
                val uri =
                    if (useFileProvider) FileProvider.getUriForFile(
                        context,
                        context.packageName + ".provider", File(m!!.path)
                    ) else Uri.parse(
                        m!!.path
                    )
                // Re-prepares the current player from scratch with the same URI, which restarts it
                // from the beginning.
                players[currentItem]?.prepare(ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri))
                players[currentItem]?.setPlayWhenReady(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only records the index; playCurrent must follow for playback. An out-of-range index makes
     * playCurrent throw, and that exception is caught and printed.
     */
    fun setCurrentIndex(index: Int) {
        currentItem = index
    }

    /**
     * Stops without releasing, so onAttached or playCurrent can prepare these players again.
     */
    fun stopPlayers() {
        try {
            val len = players.size
            var i = 0
            while (i < len) {
                players[i]?.stop()
                i++
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    inner class MediaViewHolder(private val binding: ItemMediaBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Every bind of a video item releases the slot's player and builds a new one in its place.
         */
        fun bind(position: Int) {
            val m = imageList[position]
            val fileType = m.fileName
            // A substring test: "clip.mp4" counts as a video, but "clip.MP4" does not, because
            // contains is case-sensitive.
            val isVideo = fileType.contains(".mp4")

            if (isVideo) {
                // Any previous player in the slot is released before it is replaced, so rebinding
                // a position does not leave the old one running.
                players[position]?.release()
                players[position] =
                    SimpleExoPlayer.Builder(context).build()
            }

            binding.playerView.visibility = if (isVideo) View.VISIBLE else View.GONE
            binding.imageView.visibility = if (isVideo) View.GONE else View.VISIBLE
        }

        fun onAttached(position: Int) {
            val m = imageList[position]
            val fileType = m.fileName
            val isVideo = fileType.contains(".mp4")

            // Visibility is set again here as well as in bind.
            binding.playerView.visibility = if (isVideo) View.VISIBLE else View.GONE
            binding.imageView.visibility = if (isVideo) View.GONE else View.VISIBLE

            val uri = if (useFileProvider) {
                FileProvider.getUriForFile(
                    context,
                    context.packageName + ".provider",
                    File(m.path)
                )
            } else {
                Uri.parse(m.path)
            }

            if (isVideo) {
                val player = players[position]
                // The player is attached to the view before it is prepared, and the controller is
                // hidden so the video plays without overlay controls.
                binding.playerView.player = player
                player?.prepare(ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri))
                player?.playWhenReady = true
                binding.playerView.hideController()
                // REPEAT_MODE_ALL with a single source loops the video until it is stopped.
                player?.repeatMode = Player.REPEAT_MODE_ALL
            } else {
                Glide.with(binding.root.context).load(uri)
                    .into(binding.imageView)
            }
        }

        fun onDetached(position: Int) {
            try {
                val player = players[position]
                // Stop rather than release keeps the player in its slot, so a later attach can
                // prepare it again.
                player?.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
