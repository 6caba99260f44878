/*
 * Shows each child entry of a unit as a row with its English title and an HTML-rendered
 * description, and opens the lesson detail screen when a row is tapped. The list and a set of
 * fixed values (paths, lock and download state, series, tracker, product, unit and position) are
 * given once at construction. Every row shares those fixed values and passes them unchanged into
 * the navigation bundle, while its own title, description, id, children and cover come from the
 * Children entry at the bound position. Title color follows the adapter-wide isLocked flag rather
 * than anything on the entry.
 */
package com.melvivik.ppe.ui.productsDetail

import android.content.Context
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.melvivik.ppe.R
import com.melvivik.ppe.servercommunication.serieslist.model.Children
import com.melvivik.ppe.ui.lessonDetail.LessonDetailDTO

/**
 *	Class Name :          -       ProductSubItemAdapter
 *	Description :         -       Lists the child items of a unit and opens the lesson detail screen for the selected one.
 **/
class ProductSubItemAdapter(
    private val subItemList: List<Children>?,
    private val parentTitle: String, private val view: View,
    private val mContext: Context,
    private val isLocked: Boolean,
    private val dPath: String,
    private val oldPath: String,
    private val isDownloading: Boolean,
    private val seriesName: String,
    private val tackerName: String,
    private val prodId: String,
    private val unitId: String,
    private val unitName: String,
    private val position:Int
) :
    RecyclerView.Adapter<ProductSubItemAdapter.SubItemViewHolder>() {

    /**
     * Looks up the title and description views once per inflated row so that rebinding does not
     * search the view tree again.
     */
    inner class SubItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvSubItemTitle: TextView = itemView.findViewById(R.id.tv_sub_item_title)
        var itemDescription: TextView = itemView.findViewById(R.id.itemDescription)

    }

    /**
     * The row is inflated with attachToRoot false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): SubItemViewHolder {
        val view =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_product_sub_item, viewGroup, false)
        return SubItemViewHolder(view)
    }

    override fun onBindViewHolder(subItemViewHolder: SubItemViewHolder, pos: Int) {
        val item = subItemList?.get(pos)
        // A missing entry, name or English text all give an empty title.
        subItemViewHolder.tvSubItemTitle.text = item?.name?.en_EN?: ""
        val content = item?.description?.en_EN ?: ""
        // An empty description hides the view with GONE, so the row reserves no space for it; a
        // recycled row is made visible again in the other branch.
        if (content.isEmpty()) {
            subItemViewHolder.itemDescription.visibility = View.GONE
        } else {
            subItemViewHolder.itemDescription.visibility = View.VISIBLE
            // API 24 and later use the two-argument fromHtml with compact mode; older versions
            // fall back to the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                subItemViewHolder.itemDescription.text = (Html.fromHtml(
                    content,
                    Html.FROM_HTML_MODE_COMPACT
                ))
            } else {
                subItemViewHolder.itemDescription.text = (Html.fromHtml(content))
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            subItemViewHolder.itemDescription.text = (Html.fromHtml(
                content,
                Html.FROM_HTML_MODE_COMPACT
            ))
        } else {
            subItemViewHolder.itemDescription.text = (Html.fromHtml(content))
        }
        // Both branches set a color, so a recycled row never keeps the color of its previous
        // binding.
        if (item != null) {
            if (isLocked) subItemViewHolder.tvSubItemTitle.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.red_text_color
                )
            )
            else subItemViewHolder.tvSubItemTitle.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.blue_text_color
                )
            )
        }
        subItemViewHolder.itemView.setOnClickListener {
            // The controller is found from the screen view given to the adapter, not from the
            // tapped row.
            val navController = Navigation.findNavController(view)
            // For parentTitle "Unit 1" and item name "Intro", the title becomes "Unit 1, Intro".
            val bundle = bundleOf(
                "isLockedItem" to isLocked, "title" to "$parentTitle, ${item?.name?.en_EN ?: ""}",
                "description" to (item?.description?.en_EN ?: "")
            )
            // With dPath "files/u7" and id "42", path becomes "files/u7/42"; a null id appears as
            // the text "null".
            val path = "${dPath}/${item?.id}"
            bundle.putParcelable(
                "childList", LessonDetailDTO(
                    item?.name?.en_EN ?: "", item?.description?.en_EN ?: "",
                    isLocked,oldPath, item?.children!!, item.value?.cover?.student
                )
            )
            bundle.putString("downloadPath", path)
            bundle.putString("contentId", item.id)
            bundle.putBoolean("isUnitDownloading", isDownloading)
            bundle.putString("series_name", seriesName)
            bundle.putString("trackerName", tackerName)
            bundle.putString("prodId", prodId)
            bundle.putString("unitName", unitName)
            bundle.putString("unitId", unitId)
            bundle.putInt("position", position)
            navController.navigate(R.id.action_productsListDetailFragment_to_lessonDetailFragment, bundle)
        }
    }

    /**
     * The row count is the size of the given list.
     */
    override fun getItemCount(): Int {
        return subItemList?.size!!
    }
}
