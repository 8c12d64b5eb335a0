/*
 * Plays one video in a VideoView and overlays controls for seeking back or forward 10 seconds,
 * play/pause, and a seek bar. The URL comes from the videoUrl argument, or from the selected video
 * when that argument is empty. Each time the player is prepared, setVideoProgress seeks to a saved
 * position, fills in the total time and the seek bar range, and starts a once-a-second poll.
 * current_pos is shared by the poll, the seek bar and the skip buttons. stopPosition is captured
 * in onPause and restored in onResume. The control panel hides itself after a delay, taps on the
 * layout toggle it, and playback completion pops the back stack.
 */
package com.ralrotix.foundation.ui.fragment;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.bean.BNEVideoDetail;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNProgressBar;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNStringUtil;

/**
 * this is ERSVideoFragment class which includes implementation of the video player
 */

public class ERSVideoFragment extends ERSFragment {
    private VideoView videoView;
    private FNProgressBar progressBar;
    /**
     * Position in milliseconds saved in onPause; while positive, setVideoProgress resumes from
     * here instead of from current_pos.
     */
    private double stopPosition;
    private BNEVideoDetail selectedVideo;
    private FNFontViewField prev, next, pause;
    private FNTextView current, total;
    private SeekBar seekBar;
    /**
     * Last known playback position in milliseconds, written by the poll, the seek bar release and
     * the skip buttons.
     */
    private double current_pos;
    /**
     * Drives only the auto-hide of the control panel, so clearing the poll handler does not cancel
     * it.
     */
    private Handler mHandler;
    private LinearLayout showProgress;
    private RelativeLayout relativeLayout;
    /**
     * Tracks whether showProgress is currently shown, so a tap knows whether to hide or show it.
     */
    private boolean isVisible = true;
    /**
     * Drives only the position poll started in setVideoProgress.
     */
    private Handler handler;
    /**
     * When non-empty, this URL is played in place of the selected video's URL.
     */
    private String videoUrl;

    @Override
    protected void getArgs() {
        this.selectedVideo = (BNEVideoDetail) getParcelable("selectedVideo");

        this.videoUrl = getArgsString("videoUrl");
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.video_play_layout;
    }

    @Override
    protected void loadView() {

        // Lets the screen follow the device sensor, so the video can turn to landscape.
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        videoView = (VideoView) findViewById(R.id.videoview);
        prev = (FNFontViewField) findViewById(R.id.prev);
        next = (FNFontViewField) findViewById(R.id.next);
        pause = (FNFontViewField) findViewById(R.id.pause);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        current = (FNTextView) findViewById(R.id.current);
        total = (FNTextView) findViewById(R.id.total);
        showProgress = (LinearLayout) findViewById(R.id.showProgress);
        relativeLayout = (RelativeLayout) findViewById(R.id.relative);
        mHandler = new Handler();
        handler = new Handler();

        // The spinner stays up until the player is prepared or reports an error.
        this.progressBar = new FNProgressBar(getContext());
        this.progressBar.show();
    }

    @Override
    protected void setClickListeners() {
        next.setOnClickListener(this);
        prev.setOnClickListener(this);
        seekBar.setOnClickListener(this);
        pause.setOnClickListener(this);
    }

    @Override
    protected void setAccessibility() {

    }

    @Override
    protected void dataToView() {
        // When videoUrl is empty, selectedVideo must be non-null, because its URL is read instead.
        videoView.setVideoPath(isNonEmpty(videoUrl) ? videoUrl : selectedVideo.videoUrl());
        videoView.start();

        // When playback ends, the screen closes through onBackPressed.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onBackPressed();
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.dismiss();
                // When resuming from a saved position, the spinner is shown again to cover the
                // seek; the poll's first tick dismisses it one second later.
                if (stopPosition > 0) {
                    progressBar.show();
                }
                setVideoProgress();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progressBar.dismiss();
                // Returning false leaves the error unhandled, so the player goes on to call the
                // completion listener, which closes the screen.
                return false;
            }
        });
        // Starts the auto-hide timer for the controls once playback has been set up.
        hideLayout();
    }

    /**
     * Handles clicks on the seek forward, seek back and play/pause buttons.
     */
    @Override
    public void execute(View v) {
        if (v.getId() == R.id.next) {
            nextVideo();
        } else if (v.getId() == R.id.prev) {
            prevVideo();
        } else if (v.getId() == R.id.pause) {
            setPause();
        }
    }

    public void setVideoProgress() {
        double duration = videoView.getDuration();

        // Example: with stopPosition 0 and current_pos 42000 it seeks to 42000; with stopPosition
        // 15000 it seeks to 15000.
        videoView.seekTo((int) (stopPosition <= 0 ? (int) current_pos : stopPosition));

        total.setText(timeConversion((long) duration));
        // The elapsed label uses the same choice as the seek above, so the label and the position
        // agree from the start.
        current.setText(timeConversion((long) ((long) stopPosition <= 0 ? current_pos : stopPosition)));

        // The seek bar's range is the duration in milliseconds, so progress values map directly to
        // playback positions.
        seekBar.setMax((int) duration);

        // Clears any earlier poll, so a second prepare does not leave two loops updating the
        // views.
        handler.removeCallbacksAndMessages(null);

        // Polls the player once a second to update the elapsed time and the seek bar. It reposts
        // itself until the player throws IllegalStateException or the view is destroyed.
        handler.postDelayed(new Runnable() {

            public void run() {
                try {
                    progressBar.dismiss();
                    // Refreshing current_pos every tick keeps the 10-second skips based on a
                    // position no more than one second old.
                    current_pos = videoView.getCurrentPosition();
                    current.setText(timeConversion((long) current_pos));
                    seekBar.setProgress((int) current_pos);
                    handler.postDelayed(this, 1000);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }, 1000);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, the seek bar progress, which is in milliseconds, becomes the new
                // shared position.
                current_pos = seekBar.getProgress();
                videoView.seekTo((int) current_pos);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is saved before pausing, so onResume and the next prepare can return to it.
        stopPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // stopPosition is not reset here, so it stays positive and later prepares also resume from
        // it.
        videoView.seekTo((int) stopPosition);
        videoView.start();
    }

    @Override
    public void onDestroyView() {
        // Stops the poll so it no longer touches views after they are destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Seeks back 10 seconds
     */
    public void prevVideo() {
        // Example: at 25000 ms this seeks to 15000 ms; at 4000 ms the value becomes -6000.
        current_pos = current_pos - 10000;
        videoView.seekTo((int) current_pos);
    }

    /**
     * Seeks forward 10 seconds
     */
    public void nextVideo() {
        // Example: at 25000 ms this seeks to 35000 ms.
        current_pos = current_pos + 10000;
        videoView.seekTo((int) current_pos);
    }

    /**
     * Toggles between play and pause
     */
    public void setPause() {

        if (videoView.isPlaying()) {
            videoView.pause();
            // The icon shows the action that the next tap will perform.
            pause.setText(FNStringUtil.getStringForID(R.string.icon_play));
        } else {
            videoView.start();
            pause.setText(FNStringUtil.getStringForID(R.string.icon_pause));
        }
    }

    /**
     * Formats milliseconds as mm:ss or hh:mm:ss
     */
    public String timeConversion(long value) {
        String timeDisplay;
        int dividedValue = (int) value;

        // Example: 3725000 ms gives hour 1, minutes 62 % 60 = 2 and seconds 5000 / 1000 = 5, which
        // becomes "01:02:05"; 95000 ms gives "01:35".
        int hour = dividedValue / 3600000;
        int minutes = (dividedValue / 60000) % 60;
        int seconds = dividedValue % 60000 / 1000;
        if (hour > 0) {
            timeDisplay = String.format("%02d:%02d:%02d", hour, minutes, seconds);

        } else {
            timeDisplay = String.format("%02d:%02d", minutes, seconds);
        }

        return timeDisplay;
    }

    public void hideLayout() {

        // A single runnable instance is shared by the timer and the tap listener, so
        // removeCallbacks can cancel the pending hide.
        final Runnable runnable = new Runnable() {
            public void run() {
                showProgress.setVisibility(View.GONE);
                isVisible = false;
            }
        };
        // The controls hide by themselves 9 seconds after the screen opens, unless a tap comes
        // first.
        mHandler.postDelayed(runnable, 9000);

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap cancels any pending auto-hide before toggling the panel.
                mHandler.removeCallbacks(runnable);
                if (isVisible) {
                    showProgress.setVisibility(View.GONE);
                    isVisible = false;
                } else {
                    showProgress.setVisibility(View.VISIBLE);
                    // Controls shown by a tap hide again after 5 seconds unless another tap comes
                    // first.
                    mHandler.postDelayed(runnable, 5000);
                    isVisible = true;
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Pops the back stack of the page fragment's fragment manager, and then reports the back
        // press as not consumed.
        getHostActivity().getPageFragment().getFragmentManager().popBackStack();
        return false;
    }
}
