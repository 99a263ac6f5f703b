/*
 * Lists every program once per view, titled with its time description or, when that is empty, its
 * short description. A tap opens its details by program_id, as LiveFragment's schedule does.
 */
package com.fennovo.radio.ui.shows

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.fennovo.radio.R
import com.fennovo.radio.base.BaseFragment
import com.fennovo.radio.entity.Program

class ShowsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = inflater.inflate(R.layout.fragment_list, container, false) as ListView
        val adapter = rowAdapter<Program> { it.title to it.desc_time.ifEmpty { it.desc_short } }
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ -> openDetails("program_id", adapter.getItem(position)!!.id) }
        // A null result leaves the list empty.
        load(radioService.getPrograms()) { programs -> programs?.let { adapter.addAll(it) } }
        return list
    }
}
