/*
 * Plays a local video file with ExoPlayer and, when an .srt file sits in the same folder, shows
 * its cues either as a scrolling list in portrait or as a single overlay line in landscape.
 * onCreate reads the intent extras, looks for the subtitle file, parses it, binds the views and
 * builds the player, restores any saved state, and then calls videoPlayer, onClickListeners,
 * playBackListener and updateElapsedTimeAndSeekBar in that order. A Handler runnable fires once a
 * second to update the elapsed-time label and the current cue. Position, window, play state,
 * volume and the transcript toggle are captured in onPause and written in onSaveInstanceState, so
 * a recreated activity, for example after the full-screen button flips orientation, resumes where
 * it was. Analytics events go out on resume, on each play and when the activity finishes.
 */
package com.melvivik.ppe

import Transcripts.src.com.gusthavo.srt.Subtitle

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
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
import java.util.ArrayList

import org.json.JSONArray

class VideoPlayer : AppCompatActivity() {
    /**
     * Playback position in ms and window index, captured in onPause and used by the seekTo call at
     * the end of videoPlayer; both are 0 on a fresh start.
     */
    private var playbackPosition: Long = 0L
    private var currentWindow: Int = 0
    /**
     * Value of playWhenReady at the last onPause; on restore it decides whether playback continues
     * or the paused overlay is shown.
     */
    private var autoPlay: Boolean = false
    private lateinit var player: SimpleExoPlayer
    private lateinit var playerView: PlayerView
    private lateinit var dataSourceFactory: DataSource.Factory
    private lateinit var mainHandler: Handler
    private lateinit var totalTime: TextView
    private lateinit var helpScreenSpeakerView: ImageView
    private lateinit var audioImage: ImageView
    /**
     * Player volume at the last onPause; a value of 0 means the video was muted and is restored
     * muted.
     */
    private var audioValue = 0f
    /**
     * Volume read from the freshly built player in viewInitialization, used as the level to return
     * to whenever the video is unmuted.
     */
    private var volume: Float = 0f
    private lateinit var handler: Handler
    private lateinit var pauseButtonImage: ImageView
    private lateinit var playImage: ImageView
    /**
     * Records whether the video was playing when a help overlay opened, so closing the overlay
     * resumes playback only in that case.
     */
    private var isPlaying = false
    private lateinit var videoLayout: RelativeLayout
    private lateinit var transcriptLayout: RelativeLayout
    lateinit var linearLayout4: CardView
    private lateinit var transcriptImageView: ImageView
    private lateinit var runnable: Runnable
    private lateinit var exoPlayerProgress: DefaultTimeBar
    /**
     * Set true in onCreate when a file whose name contains ".srt" is found next to the video;
     * gates the transcript button and the cue display.
     */
    private var isTranscriptionEnabled = false
    /**
     * Checked in videoPlayer; while true, a restored non-zero position is not paused again.
     */
    var transcription = false
    /**
     * Whether the transcript is switched on; portrait shows the list, landscape shows the overlay
     * line, and the value survives recreation through the saved state.
     */
    var istransClick = false
    lateinit var transcriptList: ListView
    /**
     * Passed to TranscriptAdapter together with the cue texts; starts as "yes" and is replaced by
     * the index of the current cue as a string on each tick that finds a covering cue.
     */
    var transcriptPosition = ArrayList<String>()
    /**
     * Cue texts in parse order, so list position i matches cue i in the JSON array built from the
     * same subtitle list.
     */
    var arraylist = ArrayList<String>()
    private lateinit var arrayAdapter: TranscriptAdapter
    private var transcriptPath = ""
    /**
     * Taken once per activity instance and passed with every analytics call in this class.
     */
    private val uniqueId = AnalyticsProvider.randomMessageId
    private var contentId = ""
    private var contentName = ""
    private var lessonId = ""
    private var unitId = ""
    private var productId = ""
    var Orientation = false
    lateinit var marginLine: LinearLayout
    private lateinit var transcriptLandscape: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.video_player)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.setNavigationContentDescription("Back")
        val toolbar1 = findViewById<Toolbar>(R.id.toolbar)
        toolbar1?.setNavigationOnClickListener { finish() }
        // The !! casts throw NullPointerException if any of these extras is absent, so every
        // caller must supply activityId, title, lessonId, unitId, productId and path.
        contentId = intent.getStringExtra("activityId")!!
        contentName = intent.getStringExtra("title")!!
        lessonId = intent.getStringExtra("lessonId")!!
        unitId = intent.getStringExtra("unitId")!!
        productId = intent.getStringExtra("productId")!!
        val toolbar2 = findViewById<Toolbar>(R.id.toolbar)
        toolbar2?.title = contentName
        val videoPath = intent.getStringExtra("path")!!
        // Keeps the directory of the video; for "/a/lesson/video.mp4" it gives "/a/lesson", which
        // is then searched for subtitles.
        val subPath = videoPath.substring(0, videoPath.lastIndexOf("/"))
        val file = File(subPath)
        if (file.exists()) {
            val files = file.listFiles()
            if (files.isNotEmpty()) {
                // Any name containing ".srt" matches; when several match, the last one listed
                // wins, and listFiles gives no guaranteed order.
                for (mfile in files) {
                    if (mfile.name.contains(".srt")) {
                        isTranscriptionEnabled = true
                        transcriptPath = subPath + "/" + mfile.name;
                    }
                }
            }
        }
        // Stays empty when no subtitle file exists, so every later loop over the cues does
        // nothing.
        var alSubtitle = ArrayList<Subtitle>()
        if (isTranscriptionEnabled) {
            alSubtitle = AudioUtil.SRTVIdeoParser(transcriptPath)
        }
        // Must run before the restore block below, because it builds the player and binds every
        // view that block touches.
        viewInitialization(transcriptPath, alSubtitle)

        // Non-null only when the activity is being recreated, such as after an orientation change.
        if (savedInstanceState != null) {
            // Restore value of members from saved state
            playbackPosition = savedInstanceState.getLong(PLAYBACK_POS)
            currentWindow = savedInstanceState.getInt(CURRENT_WINDOW)
            autoPlay = savedInstanceState.getBoolean(AUTO_PLAY)
            audioValue = savedInstanceState.getFloat(AUDIO)
            istransClick = savedInstanceState.getBoolean(TRANSCRIPT)
            isTranscriptionEnabled = savedInstanceState.getBoolean(TRANSCRIPT_ENABLED)
            // A video that was playing loses the tinted surface background and the large pause
            // button, matching the state startPlayer leaves behind.
            if (autoPlay) {
                playerView.videoSurfaceView?.setBackgroundResource(0)
                pauseButtonImage.visibility = View.GONE
            }
            if (audioValue == 0f) {
                player.volume = 0f
                audioImage.setImageResource(R.drawable.ic_volume_off_black_24dp)
                audioImage.contentDescription = "Mute Volume"

            } else {
                // Restores the level read from the new player, not the saved audioValue, so any
                // non-zero saved volume comes back at the player's starting level.
                player.volume = volume;
                audioImage.setImageResource(R.drawable.ic_speaker)
                audioImage.contentDescription = "Unmute Volume"
            }
            // Refills the cue texts and attaches a fresh adapter so the transcript list reappears
            // populated after recreation.
            if (istransClick) {
                for (i in alSubtitle) {
                    arraylist.add(i.text)
                }
                transcriptPosition.add("yes")
                transcriptList.visibility = View.VISIBLE
                marginLine.visibility = View.VISIBLE;
                arrayAdapter = TranscriptAdapter(this, arraylist, transcriptPosition)
                transcriptList.adapter = arrayAdapter
            } else {
                transcriptList.visibility = View.INVISIBLE
                marginLine.visibility = View.INVISIBLE

            }
        }
        // videoPlayer prepares and seeks the player, the listeners are then attached, and the last
        // call starts the one-second tick immediately.
        videoPlayer(alSubtitle)
        onClickListeners()
        playBackListener()
        updateElapsedTimeAndSeekBar(alSubtitle)
    }

    // invoked when the activity may be temporarily destroyed, save the instance state here
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These fields hold the snapshot taken in onPause, which runs before this method.
        outState.putLong(PLAYBACK_POS, playbackPosition)
        outState.putInt(CURRENT_WINDOW, currentWindow)
        outState.putBoolean(AUTO_PLAY, autoPlay)
        outState.putFloat(AUDIO, audioValue)
        outState.putBoolean(TRANSCRIPT, istransClick)
        outState.putBoolean(TRANSCRIPT_ENABLED, isTranscriptionEnabled)
    }

    // Binds the views and, in landscape, prepares the transcript overlay
    private fun viewInitialization(path: String, alSubtitle: ArrayList<Subtitle>) {
        // creating a new player
        player = SimpleExoPlayer.Builder(this).build()

        // The same player is shared by the PlayerView here and by the separate control view
        // attached in videoPlayer.
        playerView = findViewById(R.id.videoView)
        playerView.player = player

        totalTime = findViewById(R.id.total_time)
        audioImage = findViewById(R.id.speaker_image)
        exoPlayerProgress = findViewById(R.id.exo_progress)
        pauseButtonImage = findViewById(R.id.pauseButtonImage)
        playImage = findViewById(R.id.playImage)
        helpScreenSpeakerView = findViewById(R.id.speaker_image_view)
        transcriptImageView = findViewById(R.id.transcript_image)
        // The video_trans colour on the surface acts as the idle overlay; startPlayer clears it
        // and pausePlayer swaps in blue_transparent.
        playerView.videoSurfaceView?.setBackgroundResource(R.color.video_trans)
        transcriptLayout = findViewById(R.id.video_layout)
        videoLayout = findViewById(R.id.videoLayout)
        linearLayout4 = findViewById(R.id.linearLayout4);
        // Read before any mute, so it holds the player's default level that unmuting returns to.
        volume = player.volume
        transcriptList = findViewById(R.id.transcript_video_text)
        transcriptLandscape = findViewById(R.id.transcript_land)
        marginLine = findViewById(R.id.margin_lines)
        // Icon and content description tell the user whether a transcript exists; the tick
        // runnable later keeps them in step with istransClick.
        if (isTranscriptionEnabled) {
            transcriptImageView.setImageResource(R.drawable.transcript_icon_white)
            transcriptImageView.contentDescription = "Transcript available"
        } else {
            transcriptImageView.setImageResource(R.drawable.transcript_icon_disabled)
            transcriptImageView.contentDescription = "Transcript Disabled"
        }
        // Landscape hides the control bar, sets the full-screen window flag and shows the exit
        // icon; portrait only sets the enter icon.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById<PlayerControlView>(R.id.controls).visibility = View.INVISIBLE
            if (isTranscriptionEnabled) {
                val userAgent = Util.getUserAgent(this, getString(R.string.app_name))
                dataSourceFactory = DefaultDataSourceFactory(this, userAgent)
                // loading the video
                val assetUri = Uri.parse(path)
                val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(assetUri)
                // Gson turns each Subtitle into a JSON object, so the cue fields are read by the
                // names timeIn, timeOut and text; the times are parsed as ints and compared with
                // currentPosition, which is in ms.
                val s = Gson().toJson(alSubtitle)
                val jsonArray = JSONArray(s)
                for (i in 0..jsonArray.length() - 1) {
                    val inTime = jsonArray.getJSONObject(i).getString("timeIn")
                    val outTime = jsonArray.getJSONObject(i).getString("timeOut")
                    // A cue with timeIn "1500" and timeOut "4200" matches at 3000 ms; both bounds
                    // are inclusive, so at exactly 4200 ms this cue still matches.
                    if (player.currentPosition >= Integer.parseInt(inTime) && player.currentPosition <= Integer.parseInt(outTime)) {
                        val cueText = jsonArray.getJSONObject(i).getString("text")
                        // The flagged fromHtml overload exists only from API 24; older devices use
                        // the single-argument form, and both render simple cue markup such as
                        // italics.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            transcriptLandscape.text = (Html.fromHtml(cueText, Html.FROM_HTML_MODE_COMPACT))
                        } else {
                            @Suppress("DEPRECATION")
                            transcriptLandscape.text = (Html.fromHtml(cueText))
                        }
                    }
                }
                player.prepare(mediaSource)
            }
            this.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            findViewById<ImageView>(R.id.fullScreenImage).setImageResource(R.drawable.ic_fullscreen_exit_black_24dp)
            findViewById<ImageView>(R.id.fullScreenImage).contentDescription = "Exit Full Screen"
        } else {
            findViewById<ImageView>(R.id.fullScreenImage).setImageResource(R.drawable.ic_full_screen)
            findViewById<ImageView>(R.id.fullScreenImage).contentDescription = "Full Screen"
        }
    }

    // Sets up the controls, the media source and the transcript toggle
    private fun videoPlayer(alSubtitle: ArrayList<Subtitle>) {
        // The control view is a separate view from PlayerView and needs the player attached to
        // drive its buttons and time bar.
        val controlView = findViewById<PlayerControlView>(R.id.controls)
        controlView.player = player
        val userAgent = Util.getUserAgent(this, getString(R.string.app_name))
        dataSourceFactory = DefaultDataSourceFactory(this, userAgent)
        // loading the video
        val url = intent.getStringExtra("path")
        val assetUri = Uri.parse(url)
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(assetUri)
        // plays the video
        player.prepare(mediaSource)

        // Restores the portrait transcript layout: removing CENTER_IN_PARENT (a subject of 0
        // clears the rule) and adding a 120dp top margin pins the video card near the top, leaving
        // room for the list.
        if (istransClick && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            transcriptImageView.setImageResource(R.drawable.transcript_icon_enabled)
            transcriptImageView.contentDescription = "Transcript Enabled"
            val displaymetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displaymetrics)
            val video_param = linearLayout4.layoutParams as RelativeLayout.LayoutParams
            video_param.addRule(RelativeLayout.CENTER_IN_PARENT, 0)
            transcriptList.visibility = View.VISIBLE
            marginLine.visibility = View.VISIBLE;
            // Converts 120dp to pixels for the current density; at a density of 2.0 this is 240
            // px.
            val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120f, resources.displayMetrics).toInt()
            video_param.setMargins(0, px, 0, 0)
            linearLayout4.layoutParams = video_param
        }
        // In landscape the transcript button toggles a single overlay line, and only when a
        // subtitle file was found.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            controlView.visibility = View.INVISIBLE
            // In landscape the transcript is shown as a single overlay line
            transcriptImageView.setOnClickListener {
                if (isTranscriptionEnabled) {
                    istransClick = !istransClick
                    if (istransClick) {
                        // Turning the overlay on fills it at once from the cue covering the
                        // current position instead of waiting up to a second for the tick.
                        val s = Gson().toJson(alSubtitle)
                        val jsonArray = JSONArray(s)
                        for (i in 0 until jsonArray.length()) {
                            val inTime = jsonArray.getJSONObject(i).getString("timeIn")
                            val outTime = jsonArray.getJSONObject(i).getString("timeOut")
                            // Set inside the loop, so the overlay becomes visible whenever the cue
                            // list has any entry, even if no cue covers the current position.
                            transcriptLandscape.visibility = View.VISIBLE
                            if (player.currentPosition >= Integer.parseInt(inTime) && player.currentPosition <= Integer.parseInt(outTime)) {
                                val data = jsonArray.getJSONObject(i).getString("text")
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    transcriptLandscape.text = (Html.fromHtml(data, Html.FROM_HTML_MODE_COMPACT))
                                } else {
                                    @Suppress("DEPRECATION")
                                    transcriptLandscape.text = (Html.fromHtml(data))
                                }
                            }
                        }
                    } else {
                        transcriptLandscape.visibility = View.GONE
                    }
                }
            }
            // Same full-screen window flag and exit icon as in viewInitialization for landscape.
            this.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            findViewById<ImageView>(R.id.fullScreenImage).setImageResource(R.drawable.ic_fullscreen_exit_black_24dp)
            findViewById<ImageView>(R.id.fullScreenImage).contentDescription = "Exit Full Screen "
        } else {
            // Without a subtitle file no click listener is set on the transcript button in
            // portrait.
            if (isTranscriptionEnabled) {
                transcriptImageView.visibility = View.VISIBLE
                transcriptImageView.setOnClickListener {
                    istransClick = !istransClick
                    if (istransClick) {
                        transcriptImageView.setImageResource(R.drawable.transcript_icon_enabled)
                        transcriptImageView.contentDescription = "Transcript Enabled"
                        val displaymetrics = DisplayMetrics()
                        windowManager.defaultDisplay.getMetrics(displaymetrics)
                        // Turning on slides the card up with a view animation, then makes the move
                        // permanent through layout params when the animation ends.
                        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130f, resources.displayMetrics).toInt()
                        // Moves the video card up to make room for the transcript list
                        val margin = (displaymetrics.heightPixels / 2) - linearLayout4!!.height / 2 - px
                        val animate = TranslateAnimation(0f, 0f, 0f, -margin.toFloat())
                        animate.duration = 1000
                        animate.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation) {}

                            override fun onAnimationRepeat(animation: Animation) {}

                            // The translation only moves the drawn image, so on end the animation
                            // is cleared and the real layout is changed to a 120dp top margin
                            // without centering; the list and margin line appear only after the
                            // move.
                            override fun onAnimationEnd(animation: Animation) {
                                linearLayout4.clearAnimation()
                                val videoParam = linearLayout4.layoutParams as RelativeLayout.LayoutParams
                                videoParam.addRule(RelativeLayout.CENTER_IN_PARENT, 0)
                                val topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120f, resources.displayMetrics).toInt()
                                videoParam.setMargins(0, topMargin, 0, 0)
                                linearLayout4.layoutParams = videoParam
                                transcriptList.visibility = View.VISIBLE
                                marginLine.visibility = View.VISIBLE
                            }
                        })
                        linearLayout4.startAnimation(animate)

                        // Cleared first so that toggling the transcript several times does not
                        // append the cue texts again.
                        arraylist.clear()
                        for (i in alSubtitle) {
                            arraylist.add(i.text)
                        }
                        transcriptPosition.add("yes")
                        arrayAdapter = TranscriptAdapter(this, arraylist, transcriptPosition)
                        transcriptList.adapter = arrayAdapter
                    } else {
                        // Turning off hides the list at once and slides the card back down before
                        // recentring it.
                        transcriptList.visibility = View.GONE
                        marginLine.visibility = View.GONE;
                        val displaymetrics = DisplayMetrics()
                        windowManager.defaultDisplay.getMetrics(displaymetrics)
                        transcriptImageView.setImageResource(R.drawable.transcript_icon_white)
                        transcriptImageView.contentDescription = "Transcript available"
                        // The card's current top on screen sets the slide distance.
                        val location = IntArray(2)
                        this.linearLayout4.getLocationOnScreen(location)
                        val xTranscript = location[0]
                        val yTranscript = location[1]
                        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110f, resources.displayMetrics).toInt()
                        val displaymetric = DisplayMetrics()
                        windowManager.defaultDisplay.getMetrics(displaymetric)
                        // Moves the video card back to the middle of the screen
                        val margin = displaymetric.heightPixels * 0.5f - yTranscript - px
                        val animate = TranslateAnimation(0f, 0f, 0f, margin)
                        animate.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation) {}

                            override fun onAnimationRepeat(animation: Animation) {}

                            // After the slide, CENTER_IN_PARENT is restored and the margins are
                            // zeroed, so the card sits centred again in the layout itself.
                            override fun onAnimationEnd(animation: Animation) {
                                linearLayout4.clearAnimation()
                                val videoParam = linearLayout4.layoutParams as RelativeLayout.LayoutParams
                                videoParam.addRule(RelativeLayout.CENTER_IN_PARENT)
                                videoParam.setMargins(0, 0, 0, 0)
                                linearLayout4.layoutParams = videoParam
                            }
                        })
                        animate.duration = 1000
                        this.linearLayout4.startAnimation(animate)
                    }
                }
            }
            findViewById<ImageView>(R.id.fullScreenImage).setImageResource(R.drawable.ic_full_screen)
        }
        //checks if video should start immediately or not
        if (!autoPlay && playbackPosition != 0L && !transcription) {
            pausePlayer()
        }
        // On a fresh start the controls are shown so the user can begin playback.
        if (playbackPosition == 0L) {
            controlView.visibility = View.VISIBLE
        }
        // Resumes at the saved window and position, or at 0 and 0 on a fresh start; playWhenReady
        // then decides whether playback starts by itself.
        player.seekTo(currentWindow, playbackPosition)
        player.playWhenReady = autoPlay
        val audioAttributes = AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.CONTENT_TYPE_MOVIE)
                .build()
        // Passing true lets ExoPlayer request and manage audio focus for media playback.
        player.setAudioAttributes(audioAttributes, true)
    }

    private fun buildMediaSource(uri: Uri): MediaSource {
        mainHandler = Handler()
        return ExtractorMediaSource(uri, dataSourceFactory, DefaultExtractorsFactory(), mainHandler, null)
    }

    //    To display the elapsed Time
    private fun updateElapsedTimeAndSeekBar(alSubtitle: ArrayList<Subtitle>) {
        // The Handler is created on the main thread, so the runnable can touch views; onDestroy
        // removes it.
        handler = Handler()
        // The cue list is serialized once and reused on every tick, so cues are fixed for the life
        // of the activity.
        val s = Gson().toJson(alSubtitle)
        val jsonArray = JSONArray(s)
        runnable = Runnable {
            // The icon is reset on every tick from istransClick and isTranscriptionEnabled, so it
            // follows toggles made in either orientation.
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (istransClick) {
                    transcriptImageView.setImageResource(R.drawable.transcript_icon_enabled)
                    transcriptImageView.contentDescription = "Transcript Enabled"
                    // This scans every cue on each tick. The text of the last cue covering the
                    // current position is the one shown; with no cue covering it the text is empty.
                    transcriptLandscape.text = ""
                    for (i in 0..jsonArray.length() - 1) {
                        val inTime = jsonArray.getJSONObject(i).getString("timeIn")
                        val outTime = jsonArray.getJSONObject(i).getString("timeOut")
                        if (player.currentPosition >= Integer.parseInt(inTime) && player.currentPosition <= Integer.parseInt(outTime)) {
                            transcriptLandscape.visibility = View.VISIBLE
                            val cueText = jsonArray.getJSONObject(i).getString("text")
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                transcriptLandscape.text = (Html.fromHtml(cueText, Html.FROM_HTML_MODE_COMPACT))
                            } else {
                                @Suppress("DEPRECATION")
                                transcriptLandscape.text = (Html.fromHtml(cueText))
                            }
                        }
                    }
                } else if (!isTranscriptionEnabled) {
                    transcriptImageView.setImageResource(R.drawable.transcript_icon_disabled)
                    transcriptImageView.contentDescription = "Transcript Disabled"
                } else {
                    transcriptImageView.setImageResource(R.drawable.transcript_icon_white)
                    transcriptImageView.contentDescription = "Transcript available"
                }

            } else {

                // In portrait each covering cue sets the marker to its index, refreshes the
                // adapter and scrolls the list to that row.
                if (istransClick) {
                    transcriptImageView.setImageResource(R.drawable.transcript_icon_enabled)
                    transcriptImageView.contentDescription = "Transcript Enabled"
                    for (i in 0..jsonArray.length() - 1) {
                        val inTime = jsonArray.getJSONObject(i).getString("timeIn")
                        val outTime = jsonArray.getJSONObject(i).getString("timeOut")
                        if (player.currentPosition >= Integer.parseInt(inTime) && (player.currentPosition <= Integer.parseInt(outTime))) {
                            transcriptPosition.clear()
                            transcriptPosition.add(i.toString())
                            arrayAdapter.notifyDataSetChanged()
                            transcriptList.smoothScrollToPosition(i)
                            transcriptList.animate().scaleY(1f).setStartDelay(0).setDuration(i.toLong())
                            // Reattached on each matching tick; tapping row n seeks to cue n's
                            // timeIn in ms, which works because the rows and the JSON array share
                            // the parse order.
                            transcriptList.setOnItemClickListener { parent, _, position, _ ->
                                parent.getItemAtPosition(position) as String
                                val player_prograss = jsonArray.getJSONObject(position).getString("timeIn")
                                val player_prograss_in_milis = player_prograss.toLong()
                                player.seekTo(player_prograss_in_milis)
                            }
                        }
                    }
                } else if (!isTranscriptionEnabled) {
                    transcriptImageView.setImageResource(R.drawable.transcript_icon_disabled)
                    transcriptImageView.contentDescription = "Transcript Disabled"
                } else {
                    transcriptImageView.setImageResource(R.drawable.transcript_icon_white)
                    transcriptImageView.contentDescription = "Transcript available"
                }
            }

            // For example, 754321 ms is 754 s, which gives min 12 and sec 34, shown as "12:34".
            // Minutes do not wrap at 60, so 3700000 ms shows as "61:40".
            val sec = (player.currentPosition / 1000).toInt() % 60
            val min = (player.currentPosition / 1000).toInt() / 60
            if (min < 10) {
                totalTime.text = String.format("%01d:%02d", min, sec)
            } else {
                totalTime.text = String.format("%02d:%02d", min, sec)
            }

            // Reposting from inside the runnable repeats it every second until onDestroy removes
            // the callbacks.
            handler.postDelayed(runnable, 1000)
        }
        // A delay of 0 makes the first update run as soon as the main thread is free, before any
        // second has passed.
        handler.postDelayed(runnable, 0)
    }

    // Resets the player when playback ends and reports playback errors
    private fun playBackListener() {
        // One listener covers both the end of playback and playback errors.
        player.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // At the end the video rewinds to 0 and stops, and the paused overlay, play icon
                // and controls are shown so the user can replay.
                if (playbackState == Player.STATE_ENDED) {
                    player.seekTo(0)
                    player.playWhenReady = false
                    pauseButtonImage.visibility = View.VISIBLE

                    playerView.videoSurfaceView?.setBackgroundResource(R.color.video_trans)
                    playImage.setImageResource(R.drawable.play_video_blue)
                    isPlaying = false
                    findViewById<PlayerControlView>(R.id.controls).visibility = View.VISIBLE
                    // Resets the transcript list to the top with the initial "yes" marker and a
                    // fresh adapter.
                    if (istransClick) {
                        transcriptList.smoothScrollToPosition(0)
                        transcriptPosition.clear()
                        transcriptPosition.add("yes")
                        arrayAdapter = TranscriptAdapter(this@VideoPlayer, arraylist, transcriptPosition)
                        transcriptList.adapter = arrayAdapter
                        transcriptList.animate()
                    }
                    // Only the overlay view is hidden here; istransClick stays set, so the tick
                    // shows it again once a cue covers the position.
                    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        transcriptLandscape.visibility = View.GONE
                    }

                }
            }

            // Each error type is read through its own accessor, and its message is shown in a long
            // toast; any other type only prints the stack trace.
            override fun onPlayerError(error: ExoPlaybackException) {
                error.printStackTrace()
                when (error.type) {
                    ExoPlaybackException.TYPE_SOURCE -> {
                        Toast.makeText(this@VideoPlayer, error.sourceException.message, Toast.LENGTH_LONG).show()
                    }
                    ExoPlaybackException.TYPE_RENDERER -> {
                        Toast.makeText(this@VideoPlayer, error.rendererException.message, Toast.LENGTH_LONG).show()
                    }
                    ExoPlaybackException.TYPE_UNEXPECTED -> {
                        Toast.makeText(this@VideoPlayer, error.unexpectedException.message, Toast.LENGTH_LONG).show()

                    }
                }
            }
        })
    }

    /**
     * Shared by the play button, the surface tap, the help screen, onPause and the restore path in
     * videoPlayer, so all of them show the same paused look.
     */
    private fun pausePlayer() {
        player.playWhenReady = false
        playerView.videoSurfaceView?.setBackgroundResource(R.color.blue_transparent)

        pauseButtonImage.visibility = View.VISIBLE
        pauseButtonImage.contentDescription = "Pause"
        playImage.setImageResource(R.drawable.play_video_blue)
        findViewById<PlayerControlView>(R.id.controls).visibility = View.VISIBLE
        // Seeks to the position playback stopped at.
        player.seekTo(player.currentPosition)
    }

    /**
     * Clears the overlay background and the big pause button and swaps in the pause icon; the
     * control bar stays hidden in landscape.
     */
    private fun startPlayer() {
        player.playWhenReady = true
        playerView.videoSurfaceView?.setBackgroundResource(0)
        pauseButtonImage.visibility = View.GONE
        playImage.setImageResource(R.drawable.pause_video)
        playImage.contentDescription = "Pause"
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById<PlayerControlView>(R.id.controls).visibility = View.INVISIBLE
        } else {
            findViewById<PlayerControlView>(R.id.controls).visibility = View.VISIBLE
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    //    used for all onclicklisteners
    private fun onClickListeners() {
        // Opens the help overlay that matches the current transcript state and pauses a playing
        // video, remembering that it was playing.
        findViewById<ImageView>(R.id.Video_helpImage).setOnClickListener {
            if (istransClick) {
                findViewById<View>(R.id.videoHelpTranscriptLayout).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.videoHelpLayout).visibility = View.VISIBLE
            }
            //If the video is playing pause it
            if (player.isPlaying) {
                isPlaying = true
                pausePlayer()
            } else {
                isPlaying = false
            }
            // The help screen's speaker image shows the muted variant when the volume is 0.
            if (player.volume == 0f) {
                helpScreenSpeakerView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.speaker_background_muted_drawable))
            } else {
                helpScreenSpeakerView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.speaker_background_drawable))
            }
        }
        // Both close buttons hide their own overlay and restart playback only if it was playing
        // when the help opened.
        findViewById<ImageView>(R.id.closeImage).setOnClickListener {
            findViewById<View>(R.id.videoHelpLayout).visibility = View.GONE
            if (isPlaying) {
                startPlayer()
            }
        }
        findViewById<ImageView>(R.id.closeImageView).setOnClickListener {
            findViewById<View>(R.id.videoHelpTranscriptLayout).visibility = View.GONE
            if (isPlaying) {
                startPlayer()
            }
        }
        // Toggles playback; the VideoPlay analytics event is sent only when starting, as it is for
        // the pause button and the surface tap.
        playImage.setOnClickListener {
            if (player.isPlaying) {
                pausePlayer()
            } else {
                AnalyticsProvider.sendAssetOpenScreenView("VideoPlay", contentId, contentName, "video", productId, unitId, lessonId, uniqueId)
                startPlayer()
            }
        }

        // Mute sets the volume to 0, and unmute returns to the level read when the player was
        // built, not to the one saved in onPause.
        audioImage.setOnClickListener {
            if (player.volume == 0f) {
                player.volume = volume
                audioImage.setImageResource(R.drawable.ic_speaker)
                audioImage.contentDescription = "Unmute Volume"

            } else {
                player.volume = 0f;
                audioImage.setImageResource(R.drawable.ic_volume_off_black_24dp)
                audioImage.contentDescription = "Mute Volume"
            }
        }

        pauseButtonImage.setOnClickListener {
            startPlayer()
            AnalyticsProvider.sendAssetOpenScreenView("VideoPlay", contentId, contentName, "video", productId, unitId, lessonId, uniqueId)
        }

        playerView.videoSurfaceView?.setOnClickListener {
            if (player.isPlaying) {
                pausePlayer()
            } else {
                startPlayer()
                AnalyticsProvider.sendAssetOpenScreenView("VideoPlay", contentId, contentName, "video", productId, unitId, lessonId, uniqueId)
            }
        }

        // Requests the opposite orientation; when the activity is recreated, the saved state
        // carries the position, volume and transcript toggle across.
        findViewById<ImageView>(R.id.fullScreenImage).setOnClickListener {
            requestedOrientation = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            } else {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            }
        }
    }

    //   Lifecycle methods are used for pause and resume player
    override fun onPause() {
        super.onPause()
        // Snapshot taken before pausing, so autoPlay records whether the video was playing when
        // the activity left the foreground.
        playbackPosition = player.currentPosition
        currentWindow = player.currentWindowIndex
        autoPlay = player.playWhenReady
        audioValue = player.volume

        // Pausing here keeps the video from playing in the background.
        if (player.isPlaying) {
            pausePlayer()
        }
    }

    /*
        Helps to release player
    */
    override fun onDestroy() {
        super.onDestroy()
        // Releases the player's resources; the tick is then removed so it stops reading the
        // released player.
        playerView.player!!.release()
        handler.removeCallbacks(runnable)
        // isFinishing separates a real close from a recreation such as rotation, so the close
        // event is sent only when the user leaves.
        if (isFinishing) {
            AnalyticsProvider.sendAudioVideoCloseEvent("AssetClose", "video", uniqueId)
        }
    }

    /**
     * Runs on every resume, including after recreation, so the open events can be sent more than
     * once per visit.
     */
    override fun onResume() {
        super.onResume()
        AnalyticsProvider.sendCommonScreenView("LearningResource")
        AnalyticsProvider.sendAssetOpenScreenView("AssetOpen", contentId, contentName, "video", productId, unitId, lessonId, uniqueId)
    }

    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in onCreate.
     */
    companion object {
        private const val PLAYBACK_POS = "playback_pos"
        private const val CURRENT_WINDOW = "curr_win"
        private const val AUTO_PLAY = "autoplay"
        private const val AUDIO = "audio"
        private const val TRANSCRIPT = "transcript"
        private const val TRANSCRIPT_ENABLED = "transcript_enabled"
    }
}
