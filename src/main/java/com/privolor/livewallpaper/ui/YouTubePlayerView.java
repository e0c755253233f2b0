/*
 * A white RelativeLayout built in code that stacks a video surface, a thumbnail image, a centered
 * progress spinner and a centered play button. Every constructor builds these children through
 * initViews. startVideo starts the player, hides the overlays and asks the host window to keep the
 * screen on; if starting or replaying throws, the view switches to the thumbnail path instead. The
 * thumbnail path hides the video, sets this view's height from the screen width and, when an image
 * name is set, loads that image into the thumbnail. onMeasure forces an exact size whose height
 * follows the width at 680:496 when it fits.
 */
package com.privolor.livewallpaper.ui;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.c.a.e;
import com.c.a.s;
import com.privolor.livewallpaper.analytics.DisplayUtils;
import com.privolor.livewallpaper.landoflovelivewallpaper.R;

import java.util.HashMap;

public class YouTubePlayerView extends RelativeLayout {

    /**
     * Supplies the Window whose flags startVideo changes on each start; the window is fetched
     * fresh each time rather than stored.
     */
    public interface WindowProvider {
        Window getWindow();
    }


    HashMap<String, Object> values = new HashMap<String, Object>();

    private String videoId;
    private String imageName;
    private Handler handler;
    private boolean autoPlayOnce = true;

    MediaPlayer mediaPlayer;
    private WindowProvider windowProvider;


    public YouTubePlayerView(Context context) {
        super(context);
        initViews();
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    VideoView videoView;
    private ImageView thumbnailView;
    private ProgressBar progressBar;
    private ImageButton playButton;

    /**
     * Rewinds to the start before playing, so a replay begins from zero; any exception, including
     * one from the player, sends the view to the thumbnail instead.
     */
    final View.OnClickListener replayListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                mediaPlayer.seekTo(0);
                startVideo();
            } catch (Exception e) {
                fallbackToImage();
            }

        }
    };


    /**
     * The player is started before any overlay is hidden, so if start throws, the overlays stay as
     * they were and the thumbnail path runs. An OutOfMemoryError is only logged and leaves the
     * views untouched.
     */
    private void startVideo() {

        Log.d("YouTubePlayerView", "onVideoStart ");
        try {
            mediaPlayer.start();
            playButton.setVisibility(GONE);
            progressBar.setVisibility(GONE);
            thumbnailView.setVisibility(GONE);

            // Added on each start and never cleared in this class, so the screen stays on while
            // the host window is shown.
            windowProvider.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
            fallbackToImage();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private void fallbackToImage() {
        showThumbnail();
    }

    private void showThumbnail() {

        Log.d("YouTubePlayerView", "setUpImageView ");
        // INVISIBLE rather than GONE keeps the video view's space in the layout.
        videoView.setVisibility(INVISIBLE);
        progressBar.setVisibility(VISIBLE);
        playButton.setVisibility(GONE);

        // The height comes from DisplayUtils with the factor 0.7291667 and is written straight
        // into the existing layout params, so the view must already have a parent.
        int height = DisplayUtils.scaleToScreenWidth(getContext(), 0.7291667F);
        this.getLayoutParams().height = height;


        if (getContext() != null) {
            // With no image name, the spinner stays visible and the thumbnail shows whatever
            // drawable it already holds.
            if(imageName==null) {
                progressBar.setVisibility(VISIBLE);
                thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
                thumbnailView.setVisibility(View.VISIBLE);
            }else {
                final String imageURL = "https://api.images-cdn.example/images/" + imageName;
                thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Both listener callbacks hide the spinner, so it stops whichever one the loader
                // calls.
                s.a(getContext()).a(imageURL).a(thumbnailView, new e() {
                    @Override
                    public void a() {
                        progressBar.setVisibility(GONE);
                    }

                    @Override
                    public void b() {
                        progressBar.setVisibility(GONE);

                    }
                });
            }
        }

    }

    /**
     * Children are added in drawing order, so each later one draws on top: video, then thumbnail,
     * then spinner, then play button. The video starts GONE and the thumbnail VISIBLE.
     */
    void initViews() {
        handler = new Handler();

        this.setBackgroundColor(Color.parseColor("#FFFFFF"));
        videoView = new VideoView(getContext());


        videoView.setVisibility(GONE);
        this.addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        thumbnailView = new ImageView(getContext());


        thumbnailView.setVisibility(VISIBLE);
        this.addView(thumbnailView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(getContext());
        progressBar.setVisibility(GONE);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(CENTER_IN_PARENT);
        this.addView(progressBar, progressParams);

        playButton = new ImageButton(getContext());
        playButton.setVisibility(GONE);
        playButton.setBackgroundResource(R.drawable.selector_btn_play);
        playButton.setOnClickListener(replayListener);
        RelativeLayout.LayoutParams playButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        playButtonParams.addRule(CENTER_IN_PARENT);
        this.addView(playButton, playButtonParams);


    }

    public String getVideoId() {
        return videoId;
    }


    /**
     * Example: a width of 1080 gives 1080 × 496 / 680 = 787.76, truncated to 787, which is used if
     * the available height is at least 787. Otherwise the available height is kept and the ratio
     * is not held. Both specs are then made EXACTLY, so the children are measured against this
     * final size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d("YouTubePlayerView", "onMeasure ");

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // keep a 680:496 aspect ratio, capped by the available height
        int newHeight = (int) (width * 496.0F / 680.0F);
        if (newHeight <= height) {
            height = newHeight;
        }

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d("YouTubePlayerView", "onSizeChanged ");
        super.onSizeChanged(w, h, oldw, oldh);
    }


    public void setAutoPlayOnce(boolean b) {
        autoPlayOnce = b;
    }
}
