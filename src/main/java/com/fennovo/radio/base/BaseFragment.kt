/*
 * Base for the list screens. Each fragment injects itself through its host's injector, loads API
 * results into a two-line ArrayAdapter and opens DetailsActivity for a tapped row. Subscriptions
 * made through load are kept in DisposableManager under the fragment. RadioBroadcastReceiver turns
 * RadioService's local broadcasts into two callbacks.
 */
package com.fennovo.radio.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fennovo.radio.network.response.Response
import com.fennovo.radio.network.response.subscribeResult
import com.fennovo.radio.network.service.RadioRetrofitService
import com.fennovo.radio.ui.details.DetailsActivity
import com.fennovo.radio.util.DisposableManager
import io.reactivex.Observable
import org.jetbrains.anko.startActivity
import javax.inject.Inject

abstract class BaseFragment : Fragment() {

    @Inject
    lateinit var radioService: RadioRetrofitService

    /**
     * Injection runs before super.onAttach, so radioService is set before any later lifecycle call
     * uses it. The host must be a BaseActivity, or the cast throws.
     */
    override fun onAttach(context: Context) {
        (activity as BaseActivity).fragmentInjector.inject(this)
        super.onAttach(context)
    }

    /**
     * show takes T?, so every caller must handle a null result.
     */
    protected fun <T> load(request: Observable<Response<T>>, show: (T?) -> Unit) {
        DisposableManager.add(this, request.subscribeResult(show))
    }

    /**
     * Rows of two lines, as row gives them for each item.
     */
    protected fun <T> rowAdapter(row: (T) -> Pair<String?, String?>) =
        object : ArrayAdapter<T>(requireContext(), android.R.layout.simple_list_item_2, android.R.id.text1) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // super.getView inflates or reuses the row and fills text1 from the item's
                // toString. Both lines are then overwritten from row.
                val view = super.getView(position, convertView, parent)
                val (first, second) = row(getItem(position)!!)
                view.findViewById<TextView>(android.R.id.text1).text = first
                view.findViewById<TextView>(android.R.id.text2).text = second
                return view
            }
        }

    protected fun openDetails(idExtra: String, id: Long) {
        requireContext().startActivity<DetailsActivity>(idExtra to id)
    }

    /**
     * Passes RadioService's broadcasts on: the track title to onMetadata, the player state to onState.
     */
    class RadioBroadcastReceiver(
        private val onMetadata: (String) -> Unit,
        private val onState: (String) -> Unit
    ) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Each extra is checked on its own, so one intent can carry a title, a state or both.
            // A missing extra calls nothing.
            intent.getStringExtra("track_metadata")?.let(onMetadata)
            intent.getStringExtra("player_status")?.let(onState)
        }
    }
}
