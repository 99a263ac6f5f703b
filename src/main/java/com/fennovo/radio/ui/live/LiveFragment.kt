/*
 * The live screen talks to RadioService only through intents and local broadcasts. The button
 * sends a player_action, and RadioBroadcastReceiver passes titles back to metadataTv and states to
 * showPlayerState, which also records the state the button toggles on. onResume asks the service
 * to resend its state. The receiver lives from onCreateView to onDestroyView, and today's schedule
 * loads once per view.
 */
package com.fennovo.radio.ui.live

import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fennovo.radio.R
import com.fennovo.radio.base.BaseFragment
import com.fennovo.radio.entity.ProgramSchedule
import com.fennovo.radio.service.RadioService
import org.jetbrains.anko.startService

/**
 * The stream's play/stop control, its state and track title, and today's schedule.
 */
class LiveFragment : BaseFragment() {

    /**
     * Starts as stopped, so the first tap asks to start. It changes only when a state broadcast
     * arrives.
     */
    private var playerStatus = "player_status_stopped"
    private lateinit var radioBroadcastReceiver: RadioBroadcastReceiver
    private lateinit var playButton: Button
    private lateinit var stateTv: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_live, container, false)
        playButton = view.findViewById(R.id.playButton)
        stateTv = view.findViewById(R.id.stateTv)
        val metadataTv = view.findViewById<TextView>(R.id.metadataTv)
        val dayTv = view.findViewById<TextView>(R.id.dayTv)
        val list = view.findViewById<ListView>(R.id.list)

        playButton.setOnClickListener {
            // The action depends on the last state the service reported, not on the number of
            // taps: two quick taps before any broadcast both send start_player.
            val action = if (playerStatus == "player_status_playing") "stop_player" else "start_player"
            requireContext().startService<RadioService>("player_action" to action)
        }
        radioBroadcastReceiver = RadioBroadcastReceiver({ metadataTv.text = it }, { showPlayerState(it) })
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(radioBroadcastReceiver, IntentFilter("player_broadcast_action"))

        val adapter = rowAdapter<ProgramSchedule> {
            // A schedule entry whose program is_alive gets its title wrapped by the on_air string.
            it.time to if (it.program.is_alive) getString(R.string.on_air, it.program.title) else it.program.title
        }
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ -> openDetails("program_id", adapter.getItem(position)!!.program.id) }
        load(radioService.getTodayProgramSchedules()) { schedule ->
            if (schedule != null) {
                // The day label comes from the first entry; an empty schedule sets it to null.
                dayTv.text = schedule.firstOrNull()?.readableDay
                adapter.addAll(schedule)
            }
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // RadioServiceTest shows get_player_state answering with the state and then the title, so
        // both views refresh when the screen returns.
        requireContext().startService<RadioService>("player_action" to "get_player_state")
    }

    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(radioBroadcastReceiver)
        super.onDestroyView()
    }

    private fun showPlayerState(state: String) {
        playerStatus = state
        // Any state other than player_status_playing is shown as stopped.
        val playing = state == "player_status_playing"
        stateTv.setText(if (playing) R.string.playing else R.string.stopped)
        playButton.setText(if (playing) R.string.stop else R.string.play)
        playButton.setBackgroundColor(ContextCompat.getColor(requireContext(), if (playing) R.color.stop else R.color.play))
    }
}
