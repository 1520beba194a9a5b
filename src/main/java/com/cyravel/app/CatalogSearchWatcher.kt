/*
 * Debounces search typing: each edit cancels the search still pending in the shared holder and
 * posts a new ProductSearchRunnable after 280 ms, so in a fast burst of keystrokes only the last
 * query runs.
 */
package com.cyravel.app

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.widget.LinearLayout
import android.widget.TextView

import kotlin.jvm.internal.Ref

class CatalogSearchWatcher(
    private val holder: Ref.ObjectRef<Runnable?>,
    private val handler: Handler,
    private val searchView: TextView,
    private val activity: NativeStage6Activity,
    private val resultsLayout: LinearLayout,
) : TextWatcher {
    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(editable: Editable?) {
        holder.element?.let(handler::removeCallbacks)
        // A null Editable becomes an empty query, and surrounding spaces are trimmed, so "  tea "
        // is searched as "tea".
        val query = editable?.toString()?.trim()?.toString() ?: ""
        val runnable = ProductSearchRunnable(query, searchView, activity, resultsLayout)
        // The holder has to be updated before posting so that the next edit can find this runnable
        // and remove it.
        holder.element = runnable
        handler.postDelayed(runnable, 280L)
    }
}
