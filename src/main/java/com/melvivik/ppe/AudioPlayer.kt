/*
 * Plays the audio at the intent's path with ExoPlayer and, when a .srt or .xml file sits in the
 * same folder, shows its cues as a list that follows playback. onCreate finds and parses the
 * transcript, then wires views, click handlers, the media source and a player listener, and last
 * starts a main-thread runnable that reposts itself to refresh the elapsed time and the
 * highlighted cue. startPlayer and pausePlayer keep the play button tag, status text and sound
 * images in step, and the listener, help buttons and runnable all route through them. The speed
 * buttons change both the playback rate and the runnable's interval, and analytics events share
 * one id per screen.
 */
package com.melvivik.ppe

import Transcripts.src.com.gusthavo.srt.Subtitle

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.gson.Gson
import com.melvivik.ppe.adapters.TranscriptAdapter
import com.melvivik.ppe.providers.AnalyticsProvider
import com.melvivik.ppe.utility.AudioUtil

import java.io.File

import kotlin.math.roundToInt

import org.json.JSONArray

class AudioPlayer : AppCompatActivity() {

    /**
     * Delay between runnable ticks in ms; the speed buttons set it to 750, 1000 or 1500, so faster
     * playback is polled more often.
     */
    private var runnableTime: Long = TIMER_SPEED_NORMAL

    private var dataSourceFactory: DataSource.Factory? = null
    /**
     * True while the transcript list is shown; toggled by transcriptImage and read by the
     * runnable, the help button, startPlayer and pausePlayer to pick which views to show.
     */
    private var istransClick: Boolean = false
    /**
     * Either "srt", "xml" or empty; it chooses the parser in onCreate and, in the runnable,
     * whether a cue ends at its own timeOut (srt) or at the next cue's timeIn (xml).
     */
    private var transcriptType: String = ""
    /**
     * Track length in ms, set on the first ready state; the runnable uses it as the end of the
     * last cue's window, so it is 0 until the player is ready.
     */
    private var playerDuration: Long = 0
    /**
     * Remembers whether audio was playing when help opened, so closing help resumes only in that
     * case.
     */
    private var isPlaying: Boolean = false
    /**
     * Guards the one-time duration setup on the first STATE_READY.
     */
    private var isExecuted: Boolean = false
    private lateinit var player: SimpleExoPlayer
    private lateinit var playerView: PlayerView
    private lateinit var mainHandler: Handler
    private var isTranscriptionEnabled: Boolean = false
    private lateinit var transcriptList: ListView
    private lateinit var marginLine: LinearLayout
    private lateinit var highSpeedImage: ImageView
    private lateinit var slowSpeedImage: ImageView
    private lateinit var normalSpeedImage: ImageView
    private lateinit var highSpeedLayout: LinearLayout
    private lateinit var slowSpeedLayout: LinearLayout
    private lateinit var normalSpeedLayout: LinearLayout
    private lateinit var defaultTimeBar: DefaultTimeBar
    private lateinit var soundImage: ImageView
    private lateinit var soundImageAnimated: ImageView
    private lateinit var fastText: TextView
    private lateinit var slowText: TextView
    private lateinit var normalText: TextView
    private lateinit var playToStart: TextView
    private lateinit var stopBriefly: TextView
    private lateinit var totalTime: TextView
    private lateinit var timeLapsedText: TextView
    private lateinit var transcriptImage: ImageView
    private lateinit var playImage: ImageView
    private var transcriptPath: String = ""
    private lateinit var arrayAdapter: TranscriptAdapter
    /**
     * The same list is handed to TranscriptAdapter; it holds either the marker "yes" or one cue
     * index as a string, and the runnable clears and refills it before calling
     * notifyDataSetChanged.
     */
    private var transcriptPosition: ArrayList<String> = ArrayList()
    /**
     * Cue texts in transcript order, filled once in initializeViews; list positions match indices
     * in the JSON cue array.
     */
    private var arraylist: ArrayList<String> = ArrayList()
    private lateinit var pressPlayButton: TextView
    private lateinit var handler: Handler
    private lateinit var runnable: Runnable
    /**
     * Read once per activity instance and sent with the play, open and close analytics events from
     * this screen.
     */
    private val uniqueId = AnalyticsProvider.randomMessageId
    private var contentId: String = ""
    private var contentName: String = ""
    /**
     * Set in onStop and cleared in onStart; read by the player listener when playWhenReady turns
     * false.
     */
    private var isAppInBackground = false
    private var lessonId: String = ""
    private var unitId: String = ""
    private var productId: String = ""

    companion object {
        private const val SPEED_HIGH = 1.5f
        private const val SPEED_NORMAL = 1f
        private const val SPEED_SLOW = .5f
        private const val TIMER_SPEED_FAST: Long = 750
        private const val TIMER_SPEED_NORMAL: Long = 1000
        private const val TIMER_SPEED_SLOW: Long = 1500
    }

    /**
     * Set when the track ends and cleared in onStart; while set, the listener does not call
     * pausePlayer after the end state has reset the UI.
     */
    private var isPlayerStateEnded = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.audio_player)

        findViewById<Toolbar>(R.id.toolbar)?.setNavigationContentDescription("Back")
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.setNavigationOnClickListener { finish() }
        // The path extra is required and must contain a '/': everything before the last one names
        // the folder searched for a transcript.
        val url = intent.getStringExtra("path")
        val substring = url!!.substring(0, url.lastIndexOf("/"))
        val directory = File(substring)

        if (directory.exists()) {
            val files: Array<File> = directory.listFiles()
            if (files.isNotEmpty()) {
                // Any name containing .srt or .xml counts, and each match overwrites the previous
                // one, so with several files the one listed last wins.
                for (file in files) {
                    if (file.name.contains(".srt")) {
                        isTranscriptionEnabled = true
                        transcriptType = "srt"
                        transcriptPath = "$substring/${file.name}"
                    } else if (file.name.contains(".xml")) {
                        isTranscriptionEnabled = true
                        transcriptType = "xml"
                        transcriptPath = "$substring/${file.name}"
                    }
                }
            }
        }
        var subtitles = arrayListOf<Subtitle>()

        // A parse failure turns transcripts off and leaves subtitles empty, so the screen falls
        // back to audio-only mode.
        if (transcriptType == "srt") {
            try {
                subtitles = AudioUtil.SRTParsers(transcriptPath)
            } catch (e: Exception) {
                isTranscriptionEnabled = false
                transcriptType = ""
            }
        } else if (transcriptType == "xml") {
            try {
                subtitles = AudioUtil.XMLParser(transcriptPath)
            } catch (e: Exception) {
                isTranscriptionEnabled = false
                transcriptType = ""
            }
        }

        // Created before the runnable is scheduled; every tick runs on the main thread, so it may
        // touch views.
        this.handler = Handler(Looper.getMainLooper())
        // Order matters: views and the player must exist before the listeners, the media source
        // and the runnable refer to them.
        initializeViews(subtitles)
        setOnclickListeners()
        prepareAudioSource()
        playBackListener()
        updateElapsedTimeAndSeekBar(subtitles)
        if (isTranscriptionEnabled)
            transcriptImage.visibility = View.VISIBLE
    }

    private fun initializeViews(subtitles: ArrayList<Subtitle>) {
        timeLapsedText = findViewById(R.id.timeLapsedText)
        totalTime = findViewById(R.id.totalTime)
        stopBriefly = findViewById(R.id.stopBriefly)
        playToStart = findViewById(R.id.playToStart)
        normalText = findViewById(R.id.normalText)
        slowText = findViewById(R.id.slowText)
        fastText = findViewById(R.id.fastText)
        playImage = findViewById(R.id.playImage)
        soundImage = findViewById(R.id.soundImage)
        normalSpeedImage = findViewById(R.id.normalSpeedImage)
        soundImageAnimated = findViewById(R.id.soundImageAnimated)
        slowSpeedImage = findViewById(R.id.slowSpeedImage)
        highSpeedImage = findViewById(R.id.highSpeedImage)
        normalSpeedLayout = findViewById(R.id.normalSpeedLayout)
        slowSpeedLayout = findViewById(R.id.slowSpeedLayout)
        highSpeedLayout = findViewById(R.id.highSpeedLayout)
        defaultTimeBar = findViewById(R.id.exo_progress)
        transcriptImage = findViewById(R.id.transcriptImage)
        transcriptList = findViewById(R.id.transcript_text)
        marginLine = findViewById(R.id.margin_line)
        pressPlayButton = findViewById(R.id.playToStart)
        // Needs transcriptList, so it runs after the lookups above.
        setTranscriptHeight()

        // for analytics
        contentId = intent.getStringExtra("activityId")!!
        // These extras, like activityId above, are required: a missing one throws through !!.
        contentName = intent.getStringExtra("title")!!
        lessonId = intent.getStringExtra("lessonId")!!
        unitId = intent.getStringExtra("unitId")!!
        productId = intent.getStringExtra("productId")!!

        findViewById<Toolbar>(R.id.toolbar)?.title = contentName


        if (isTranscriptionEnabled) {
            transcriptImage.visibility = View.VISIBLE
            // Copies only the cue text; timing stays in subtitles and is read again in
            // updateElapsedTimeAndSeekBar.
            for (i in subtitles.indices) {
                arraylist.add(subtitles[i].text)
            }
            // Each tap flips istransClick. Showing the list adds a "yes" marker and builds a fresh
            // adapter over the same two lists; hiding it only changes visibility.
            transcriptImage.setOnClickListener {
                istransClick = !istransClick
                if (istransClick) {
                    transcriptImage.setImageResource(R.drawable.transcript_icon_enabled)
                    transcriptList.visibility = View.VISIBLE
                    marginLine.visibility = View.VISIBLE
                    soundImage.visibility = View.VISIBLE
                    soundImageAnimated.visibility = View.GONE
                    pressPlayButton.visibility = View.VISIBLE
                    transcriptPosition.add("yes")
                    arrayAdapter = TranscriptAdapter(this, arraylist, transcriptPosition)
                    transcriptList.adapter = arrayAdapter
                } else {
                    transcriptImage.setImageResource(R.drawable.transcript_icon)
                    soundImage.visibility = View.GONE
                    soundImageAnimated.visibility = View.GONE
                    transcriptList.visibility = View.GONE
                    marginLine.visibility = View.GONE
                    pressPlayButton.visibility = View.GONE
                }
            }
        } else {
            // Without a transcript, total time gets a 16dp right margin instead, converted to
            // pixels for this display, e.g. 42 px at density 2.625 (16 × 2.625 = 42).
            val dps =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics)
            totalTime.layoutParams.let {
                (it as ViewGroup.MarginLayoutParams).rightMargin = dps.roundToInt()
            }
        }
        // The PlayerView is built in code rather than taken from the layout; it shares the player
        // and is used for its surface background and for release in onDestroy.
        playerView = PlayerView(this)
        player =
            SimpleExoPlayer.Builder(this).build()
        playerView.player = player
    }

    /**
     * Prepare the media source to be playing
     */
    private fun prepareAudioSource() {

        // Same path extra as in onCreate; it is parsed as a Uri and loaded as a progressive media
        // source.
        val url = intent.getStringExtra("path")
        val audioDataSourceFactory: DataSource.Factory =
            DefaultDataSourceFactory(
                this, Util.getUserAgent(
                    this,
                    getString(R.string.app_name)
                )
            )
        val mediaSource = ProgressiveMediaSource.Factory(
            audioDataSourceFactory
        )
            .createMediaSource(Uri.parse(url))
        // The on-screen controls come from the layout and drive the same player instance.
        val playerControlView: PlayerControlView = findViewById(R.id.playerControlLayout)
        playerControlView.player = player
        // The true flag lets ExoPlayer handle audio focus for this media usage.
        player.setAudioAttributes(
            AudioAttributes.Builder().setUsage(C.USAGE_MEDIA)
                .setContentType(C.CONTENT_TYPE_MOVIE).build(), true
        )
        // Preparing does not start playback; playWhenReady stays false until startPlayer runs.
        player.prepare(mediaSource)
    }

    private fun setOnclickListeners() {
        // Opens the help panel that matches the current transcript mode and pauses playback,
        // recording in isPlaying whether to resume on close.
        findViewById<ImageView>(R.id.helpImage).setOnClickListener {
            if (istransClick)
                findViewById<View>(R.id.helpLayoutTranscript).visibility = View.VISIBLE
            else
                findViewById<View>(R.id.helpLayout).visibility = View.VISIBLE
            if (player.isPlaying) {
                isPlaying = true
                pausePlayer()
            } else
                isPlaying = false

        }
        findViewById<ImageView>(R.id.helpCloseImage).setOnClickListener {
            findViewById<View>(R.id.helpLayout).visibility = View.GONE
            if (isPlaying) startPlayer()
        }
        findViewById<ImageView>(R.id.helpClose).setOnClickListener {
            findViewById<View>(R.id.helpLayoutTranscript).visibility = View.GONE
            if (isPlaying) startPlayer()
        }

        // The tag, set by startPlayer, pausePlayer and the end state, tells what a tap means:
        // pause_icon pauses, anything else, including no tag yet, starts playback and logs a play
        // event.
        playImage.setOnClickListener {
            when (playImage.tag) {
                R.drawable.stop_icon -> {
                    startPlayer()
                    // For Analytics
                    AnalyticsProvider.sendAssetOpenScreenView("AudioPlay", contentId, contentName, "audio", productId, unitId, lessonId, uniqueId)
                }
                R.drawable.pause_icon -> {
                    pausePlayer()
                }
                else -> {
                    startPlayer()
                    // For Analytics
                    AnalyticsProvider.sendAssetOpenScreenView("AudioPlay", contentId, contentName, "audio", productId, unitId, lessonId, uniqueId)
                }
            }
        }

        // Each speed button sets the ExoPlayer rate and the matching tick interval, highlights
        // itself and resets the other two.
        normalSpeedLayout.setOnClickListener {
            val speedChange = PlaybackParameters(SPEED_NORMAL)
            player.playbackParameters = speedChange
            runnableTime = TIMER_SPEED_NORMAL
            normalText.setTextColor(ContextCompat.getColor(this, R.color.blue_text_color))
            normalSpeedImage.setImageResource(R.drawable.normal_highlight)
            slowText.setTextColor(ContextCompat.getColor(this, R.color.text_color_light))
            slowSpeedImage.setImageResource(R.drawable.slow)
            fastText.setTextColor(ContextCompat.getColor(this, R.color.text_color_light))
            highSpeedImage.setImageResource(R.drawable.fast)
        }
        slowSpeedLayout.setOnClickListener {
            val speedChange = PlaybackParameters(SPEED_SLOW)
            player.playbackParameters = speedChange
            runnableTime = TIMER_SPEED_SLOW
            slowText.setTextColor(ContextCompat.getColor(this, R.color.blue_text_color))
            slowSpeedImage.setImageResource(R.drawable.slow_highlight)
            normalText.setTextColor(ContextCompat.getColor(this, R.color.text_color_light))
            normalSpeedImage.setImageResource(R.drawable.normal)
            fastText.setTextColor(ContextCompat.getColor(this, R.color.text_color_light))
            highSpeedImage.setImageResource(R.drawable.fast)
        }
        highSpeedLayout.setOnClickListener {
            val speedChange = PlaybackParameters(SPEED_HIGH)
            player.playbackParameters = speedChange
            runnableTime = TIMER_SPEED_FAST
            fastText.setTextColor(ContextCompat.getColor(this, R.color.blue_text_color))
            highSpeedImage.setImageResource(R.drawable.fast_highlight)
            slowText.setTextColor(ContextCompat.getColor(this, R.color.text_color_light))
            slowSpeedImage.setImageResource(R.drawable.slow)
            normalText.setTextColor(ContextCompat.getColor(this, R.color.text_color_light))
            normalSpeedImage.setImageResource(R.drawable.normal)
        }
    }

    private fun updateElapsedTimeAndSeekBar(subtitles: ArrayList<Subtitle>) {
        // Round-tripping through Gson gives the cue fields by name; timeIn and timeOut are read as
        // strings and compared with the player position in ms.
        val subtitlesJson = Gson().toJson(subtitles)
        val sub = JSONArray(subtitlesJson)
        val timeArray = ArrayList<String>()
        // timeArray[i] holds the start of cue i+1, so it has one fewer entry than there are cues;
        // e.g. cues starting at 0, 4000 and 9000 give ["4000", "9000"].
        for (i in 0 until sub.length() - 1) {
            timeArray.add(sub.getJSONObject(i + 1).getString("timeIn"))
        }
        // One tick: with the transcript shown it highlights and scrolls to the cue under the
        // current position; otherwise it shows the sound images by play state. It then updates the
        // elapsed time and reposts itself after runnableTime.
        runnable = Runnable {
            if (istransClick) {
                // The last slot is filled with the total duration on each tick so the final cue's
                // window ends at the track end; the add happens every tick while the transcript is
                // shown, so entries accumulate beyond index sub.length() - 1, but only indices
                // below sub.length() are read. A transcript without cues inserts at index 0.
                timeArray.add(maxOf(sub.length() - 1, 0), playerDuration.toString())
                for (i in 0 until sub.length()) {
                    val timein = sub.getJSONObject(i).getString("timeIn")
                    val timeOut = sub.getJSONObject(i).getString("timeOut")
                    // These are hidden for every cue on every tick while the transcript is shown.
                    soundImage.visibility = View.GONE
                    soundImageAnimated.visibility = View.GONE
                    pressPlayButton.visibility = View.GONE
                    var timeNow = 0
                    // XML cues run from their timeIn to the next cue's timeIn (the last one to the
                    // track end), so gaps between cues stay highlighted; SRT cues use their own
                    // timeOut. Example: at 5000 ms with the cues above, cue 1 (4000 to 9000) is
                    // chosen.
                    if (transcriptType == "xml") {
                        if (player.currentPosition >= timein.toInt() && player.currentPosition <= timeArray[i].toInt()) {
                            timeNow = i
                            transcriptPosition.clear()
                            transcriptPosition.add(i.toString())
                            // The adapter gets the new index through transcriptPosition, which now
                            // holds only this cue.
                            arrayAdapter.notifyDataSetChanged()
                            transcriptList.smoothScrollToPosition(timeNow)
                            transcriptList.animate().scaleY(1f).setStartDelay(0)
                                .setDuration(timeNow.toLong())
                            // Tapping a row seeks to that cue's start; the listener is set again
                            // on each matching tick, replacing the previous one.
                            transcriptList.setOnItemClickListener { parent, view, position, id ->
                                val value = parent.getItemAtPosition(position) as String
                                val timePosition = sub.getJSONObject(position).getString("timeIn")
                                player.seekTo(timePosition.toLong())
                            }
                        }
                    } else {
                        if (player.currentPosition >= timein.toInt() && player.currentPosition <= timeOut.toInt()) {
                            timeNow = i
                            transcriptPosition.clear()
                            transcriptPosition.add(i.toString())
                            arrayAdapter.notifyDataSetChanged()
                            transcriptList.smoothScrollToPosition(timeNow)
                            transcriptList.animate().scaleY(1f).setStartDelay(0)
                                .setDuration(timeNow.toLong())
                            transcriptList.setOnItemClickListener { parent, view, position, id ->
                                val value = parent.getItemAtPosition(position) as String
                                val timePosition = sub.getJSONObject(position).getString("timeIn")
                                player.seekTo(timePosition.toLong())
                            }
                        }
                    }
                }
            } else {
                // Without the transcript, the animated image shows only while audio plays.
                if (player.isPlaying) {
                    soundImage.visibility = View.VISIBLE
                    soundImageAnimated.visibility = View.VISIBLE
                    pressPlayButton.visibility = View.VISIBLE
                } else {
                    soundImage.visibility = View.VISIBLE
                    soundImageAnimated.visibility = View.GONE
                    pressPlayButton.visibility = View.VISIBLE
                }
            }
            updateTimeInTextView(timeLapsedText, subtitles)
            handler.postDelayed(runnable, runnableTime)
        }
        // The first tick runs on the next main-loop pass; later ticks follow runnableTime, and
        // onDestroy removes the callback.
        handler.postDelayed(runnable, 0)
    }

    private fun updateTimeInTextView(updateTextView: TextView, subtitles: ArrayList<Subtitle>) {
        // Minutes wrap at 60 and hours are not shown: 754000 ms gives 12:34, while 3700000 ms
        // gives 1:40.
        val seconds = ((player.currentPosition / 1000).toInt() % 60)

        val minutes = ((player.currentPosition / 1000).toInt() / 60) % 60
        // Under ten minutes the minute has no leading zero, e.g. 5:07; from ten up both digits
        // print.
        if (minutes < 10) {
            val elapsedTime = String.format("%01d:%02d", minutes, seconds)
            updateTextView.text = elapsedTime
        } else {

            val elapsedTime = String.format("%02d:%02d", minutes, seconds)
            updateTextView.text = elapsedTime
        }
    }

    /**
     * To listen for events while media is playing
     */
    private fun playBackListener() {
        player.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // At the end the track rewinds to 0 and stops, the UI returns to its ready state,
                // and the tag becomes audio_ready, so the next tap on playImage starts playback
                // again.
                if (playbackState == Player.STATE_ENDED) {
                    player.seekTo(0)
                    player.playWhenReady = false
                    playerView.videoSurfaceView?.setBackgroundResource(R.color.colorPrimary)
                    playImage.setImageResource(R.drawable.play_icon)
                    isPlaying = false
                    playToStart.text = getString(R.string.press_play_to_start)
                    playToStart.contentDescription = getString(R.string.press_play_to_start)
                    soundImageAnimated.visibility = View.GONE
                    playImage.tag = R.drawable.audio_ready
                    isPlayerStateEnded = true
                    // With the transcript shown, the highlight resets to the "yes" marker and the
                    // list gets a new adapter scrolled to the top.
                    if (istransClick) {
                        pressPlayButton.visibility = View.GONE
                        soundImage.visibility = View.GONE
                        transcriptList.smoothScrollToPosition(0)
                        transcriptPosition.clear()
                        transcriptPosition.add("yes")
                        arrayAdapter = TranscriptAdapter(this@AudioPlayer, arraylist, transcriptPosition)
                        transcriptList.adapter = arrayAdapter
                        transcriptList.animate()
                    } else {
                        pressPlayButton.visibility = View.VISIBLE
                        soundImage.visibility = View.VISIBLE
                    }
                    Glide.with(this@AudioPlayer).load(R.drawable.audio_ready).into(soundImage)


                } else if (playbackState == Player.STATE_READY && !isExecuted) {
                    // Runs only on the first ready state: it formats the total time the same way
                    // as the elapsed time and stores the duration for the last cue's window. On
                    // that event the startPlayer branch below is not reached.
                    val minutes2 = ((player.duration / 1000).toInt() / 60) % 60
                    val seconds2 = ((player.duration / 1000).toInt() % 60)
                    playerDuration = player.duration
                    if (minutes2 < 10) {
                        val totalTime = String.format("%01d:%02d", minutes2, seconds2)
                        this@AudioPlayer.totalTime.text = totalTime
                    } else {
                        val totalTime = String.format("%02d:%02d", minutes2, seconds2)
                        this@AudioPlayer.totalTime.text = totalTime
                    }
                    isExecuted = true
                } else if (playWhenReady && playbackState == Player.STATE_READY) {
                    // Later ready states with playWhenReady true, including ones started from the
                    // control view, bring the UI to the playing state.
                    startPlayer()
                } else if (!playWhenReady) {
                    // After the track has ended nothing runs here, since the end branch already
                    // set the UI; otherwise playWhenReady turning false goes through pausePlayer.
                    if (isPlayerStateEnded)
                        if (isAppInBackground && !isPlayerStateEnded)
                            pausePlayer()
                        else {
                        } else
                    pausePlayer()
                }


            }
        })
    }

    /**
     * Stops playback and sets the tag to stop_icon, so the next tap on playImage resumes; the time
     * bar takes the alert color while paused.
     */
    private fun pausePlayer() {
        player.playWhenReady = false
        playerView.videoSurfaceView?.setBackgroundResource(R.color.blue_transparent)
        playImage.setImageResource(R.drawable.stop_icon)
        playImage.tag = R.drawable.stop_icon
        stopBriefly.visibility = View.VISIBLE
        if (istransClick) {
            soundImage.visibility = View.GONE
            soundImageAnimated.visibility = View.GONE
            pressPlayButton.visibility = View.GONE
        } else {
            soundImage.visibility = View.VISIBLE
            soundImageAnimated.visibility = View.GONE
            pressPlayButton.visibility = View.VISIBLE
        }

        playToStart.text = getString(R.string.pause)
        playToStart.contentDescription = getString(R.string.pause)
        defaultTimeBar.setPlayedColor(ContextCompat.getColor(this, R.color.alert_settings))
        Glide.with(this).load(R.drawable.audio_ready).into(soundImage)
    }

    /**
     * Starts playback and sets the tag to pause_icon, so the next tap pauses; the animated sound
     * image shows only when the transcript is hidden.
     */
    private fun startPlayer() {
        player.playWhenReady = true
        stopBriefly.visibility = View.INVISIBLE
        playToStart.text = getString(R.string.playing)
        playToStart.contentDescription = getString(R.string.playing)
        // Resource 0 clears the background that pausePlayer set.
        playerView.videoSurfaceView?.setBackgroundResource(0)
        playImage.setImageResource(R.drawable.pause_icon)
        playImage.tag = R.drawable.pause_icon
        if (istransClick) {
            soundImage.visibility = View.GONE
            soundImageAnimated.visibility = View.GONE
            pressPlayButton.visibility = View.GONE
        } else {
            soundImage.visibility = View.INVISIBLE
            soundImageAnimated.visibility = View.VISIBLE
            pressPlayButton.visibility = View.VISIBLE
            Glide.with(this).load(R.drawable.audio_playing).into(soundImageAnimated)
        }
        defaultTimeBar.setPlayedColor(ContextCompat.getColor(this, R.color.colorPrimary))
    }

    /**
     * Estimates the diagonal in inches from pixels and densityDpi, rounded to one decimal, and
     * gives the list a share of the screen height.
     */
    private fun setTranscriptHeight() {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val hI: Int = metrics.heightPixels
        val wI: Int = metrics.widthPixels
        val density = metrics.densityDpi
        val hi: Double = hI.toDouble() / density.toDouble()
        val wi: Double = wI.toDouble() / density.toDouble()
        val x: Double = Math.pow(hi, 2.0)
        val y: Double = Math.pow(wi, 2.0)
        val screenInches: Double = Math.sqrt(x + y)
        // Example: 1080 × 1920 px at 420 dpi gives 2.571 and 4.571 inches, a 5.245 diagonal
        // rounded to 5.2, so the list is 1920 / 2 = 960 px tall.
        val i = Math.round(screenInches * 10).toDouble()
        val screenInch = i / 10

        // Up to 5 inches takes height / 2.5, under 6 takes height / 2, and 6 or more takes height
        // / 1.8.
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            if (screenInch <= 5)
                (hI / 2.5).toInt()
            else if (screenInch < 6)
                (hI / 2)
            else if (screenInch >= 6) {
                (hI / 1.8).toInt()
            } else {
                2
            }
        )
        transcriptList.layoutParams = params
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Returning to the foreground clears both flags, so a later stop of playback runs pausePlayer
     * again.
     */
    override fun onStart() {
        super.onStart()
        isAppInBackground = false
        isPlayerStateEnded = false
    }

    override fun onStop() {
        super.onStop()
        isAppInBackground = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the shared player; removeCallbacks then drops any pending tick so the refresh
        // loop ends.
        playerView.player!!.release()
        handler.removeCallbacks(runnable)
        AnalyticsProvider.sendAudioVideoCloseEvent("AssetClose", "audio", uniqueId)
    }

    /**
     * Sends an asset open event on every resume, not only the first, with the same uniqueId.
     */
    override fun onResume() {
        super.onResume()
        AnalyticsProvider.sendCommonScreenView("LearningResource")
        AnalyticsProvider.sendAssetOpenScreenView("AssetOpen", contentId, contentName, "audio", productId, unitId, lessonId, uniqueId)

    }

}
