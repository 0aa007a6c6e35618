/*
 * A generic RecyclerView adapter over a fixed list. The caller supplies a bind lambda that fills
 * each tile's thumb and name views and an onClick lambda, then calls showIn to attach the adapter
 * to a root holding list and empty views. The list isn't changed afterwards, so callers build a
 * new adapter whenever their data changes.
 */
package com.evtarex.videodownloader.videomaker.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import videomaker.slideshow.editor.photo.editor.R

/** A two-column grid of tiles (image and name) in activity_list's list, or its empty text when there are none. */
class GridAdapter<T>(
    private val items: List<T>,
    private val bind: (T, ImageView, TextView) -> Unit,
    private val onClick: (T) -> Unit
) : RecyclerView.Adapter<GridAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_template, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        /**
         * Views are looked up on every bind; a recycled tile keeps whatever an earlier item left
         * in any view this bind doesn't set.
         */
        bind(item, holder.itemView.findViewById(R.id.thumb), holder.itemView.findViewById(R.id.name))
        /**
         * Captures the item itself rather than the position, so a click reports the item that was
         * bound.
         */
        holder.itemView.setOnClickListener { onClick(item) }
    }

    override fun getItemCount() = items.size

    fun showIn(root: View, emptyText: Int) {
        val list = root.findViewById<RecyclerView>(R.id.list)
        list.layoutManager = GridLayoutManager(root.context, 2)
        list.adapter = this
        val empty = root.findViewById<TextView>(R.id.empty)
        empty.setText(emptyText)
        // The empty text is set even when it stays hidden; it is visible only for a zero-length
        // list.
        empty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }
}
