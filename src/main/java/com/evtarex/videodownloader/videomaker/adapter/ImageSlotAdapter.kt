/*
 * Builds square ImageViews in code, 88dp a side, and loads each slot's file with Picasso at that
 * size. Taps go to the editor's listener with the slot's current position. The adapter reads paths
 * at bind time, so a tile shows whatever path the editor had stored in that slot when the tile was
 * last bound.
 */
package com.evtarex.videodownloader.videomaker.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.evtarex.videodownloader.videomaker.activity.VideoEditorActivity
import com.squareup.picasso.Picasso
import java.io.File

/** One tile per image slot, showing the image at that slot's path; paths is the editor's own array. */
class ImageSlotAdapter(
    private val activity: Activity,
    private val count: Int,
    private val paths: Array<String>,
    private val listener: VideoEditorActivity.ImageSlotClickListener
) : RecyclerView.Adapter<ImageSlotAdapter.Holder>() {

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        /**
         * 88dp in pixels, e.g. 264 at density 3.0.
         */
        val size = (88 * activity.resources.displayMetrics.density).toInt()
        val image = ImageView(activity)
        /**
         * The left margin is one eleventh of the side, 8dp, which is 24px at density 3.0, and
         * spaces the tiles in a row.
         */
        image.layoutParams = RecyclerView.LayoutParams(size, size).apply { setMargins(size / 11, 0, 0, 0) }
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        return Holder(image)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val size = holder.image.layoutParams.width
        // Loading at tile size keeps decoded bitmaps small; the width is the pixel size set in
        // onCreateViewHolder.
        Picasso.get().load(File(paths[position])).resize(size, size).centerCrop().into(holder.image)
        // adapterPosition is read when the click happens, not captured at bind time, so it follows
        // later moves.
        holder.image.setOnClickListener { view: View -> listener.onImageSlotClick(view, holder.adapterPosition) }
    }

    override fun getItemCount() = count
}
