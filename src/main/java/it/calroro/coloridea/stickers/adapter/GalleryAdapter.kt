/*
 * Builds each cell in code, so no layout file is inflated. The click listener is reattached on
 * every bind, so a recycled cell reports its new resource ID.
 */
package it.calroro.coloridea.stickers.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

/**
 * Sticker gallery: one square image per resource ID, in the order of the array. A tap passes the
 * tapped view and its resource ID to the click listener.
 */
class GalleryAdapter(private val resIds: IntArray) : RecyclerView.Adapter<GalleryAdapter.ViewHolder>() {

    private var onItemClickListener: ((View, Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (View, Int) -> Unit) {
        onItemClickListener = listener
    }

    class ViewHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * Each cell is 80 dp in pixels with a tenth of that as padding: at density 2.0 a cell is
         * 160 pixels with 16 on each side.
         */
        val size = (80 * parent.resources.displayMetrics.density).toInt()
        val pad = size / 10
        val image = ImageView(parent.context)
        image.layoutParams = RecyclerView.LayoutParams(size, size)
        image.setPadding(pad, pad, pad, pad)
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        return ViewHolder(image)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val resId = resIds[position]
        holder.image.setImageResource(resId)
        // The listener is read at tap time, so a listener set after binding still receives the
        // tap.
        holder.image.setOnClickListener { onItemClickListener?.invoke(it, resId) }
    }

    override fun getItemCount(): Int = resIds.size
}
