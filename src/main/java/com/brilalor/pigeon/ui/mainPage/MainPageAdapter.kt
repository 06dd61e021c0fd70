/*
 * Feeds a grid with one cell per map in the items array, reading the "title", "icon" and "tipIcon"
 * keys of each map. getView inflates the cell layout only when no recycled view is given, caches
 * its child views in a ViewHolder stored as the view's tag, then fills those views from the map at
 * that position.
 */
package com.brilalor.pigeon.ui.mainPage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.brilalor.pigeon.MicroLogicApplication
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil

class MainPageAdapter(private val items: Array<Map<String, String>>) : BaseAdapter() {

    /**
     * Holds a cell's child views so that recycled cells skip repeated findViewById lookups.
     */
    inner class ViewHolder {
        lateinit var pic: ImageView
        lateinit var title: TextView

        lateinit var leftLine: TextView
        lateinit var topLine: TextView
        lateinit var rightLine: TextView
        lateinit var bottomLine: TextView
        lateinit var tipIcon: TextView
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(i: Int): Any? {
        return null
    }

    override fun getItemId(i: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder

        if (convertView == null) {
            view = LayoutInflater.from(MicroLogicApplication.context)
                .inflate(R.layout.layout_main_page_grid_item_view, null)
            holder = ViewHolder()

            holder.pic = view.findViewById(R.id.gridItemImage)
            holder.title = view.findViewById(R.id.gridItemTitle)
            holder.leftLine = view.findViewById(R.id.left_line)
            holder.topLine = view.findViewById(R.id.top_line)
            holder.rightLine = view.findViewById(R.id.right_line)
            holder.bottomLine = view.findViewById(R.id.bottom_line)
            holder.tipIcon = view.findViewById(R.id.tip_icon)

            // The four border lines are hidden once, at inflation, and never changed again, so
            // recycled cells keep them hidden.
            holder.topLine.visibility = View.GONE
            holder.bottomLine.visibility = View.GONE
            holder.leftLine.visibility = View.GONE
            holder.rightLine.visibility = View.GONE

            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        val item = items[position]

        holder.title.text = item["title"]
        // The "icon" value is looked up as a drawable resource name, in the package named by the
        // app's process name.
        holder.pic.setImageDrawable(
            ContextCompat.getDrawable(
                MicroLogicApplication.context,
                MicroLogicApplication.context.resources.getIdentifier(
                    item["icon"], "drawable",
                    GlobalUtil.getAppProcessName(MicroLogicApplication.context)
                )
            )
        )

        // The badge is hidden when the key is missing or empty: null gives null != false, which is
        // true, and "" gives true != false, also true; a value such as "3" gives false and shows
        // the badge.
        if (item["tipIcon"]?.isEmpty() != false) {
            holder.tipIcon.visibility = View.GONE
        } else {
            holder.tipIcon.visibility = View.VISIBLE
            holder.tipIcon.text = item["tipIcon"]
        }

        return view
    }

}
