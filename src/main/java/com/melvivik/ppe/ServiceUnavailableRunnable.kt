/*
 * When run, clears the adapter's in-progress flag, closes the loading dialog and shows a
 * service-unavailable snackbar on the given holder's item view.
 */
package com.melvivik.ppe

import com.melvivik.ppe.utility.UiUtil

class ServiceUnavailableRunnable(private val adapter: SeriesAdapter, private val holder: ViewHolder) : Runnable {
    override fun run() {
        adapter.isAPIInProgress = false
        UiUtil.dismissLoadingDialog()
        UiUtil.commonSnackBar(
            adapter.context,
            holder.itemView,
            adapter.context.getString(R.string.service_unavailable),
            R.drawable.service_snack
        )
    }
}
