/*
 * Robolectric tests of YouTubePlayerView. One measures it at a width of 680 and checks the height
 * it picks. The other clicks its fourth child and checks the visibility of the first three and the
 * height left on its layout params.
 */
package com.privolor.livewallpaper;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import com.privolor.livewallpaper.ui.YouTubePlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** YouTubePlayerView in a parent. */
@RunWith(RobolectricTestRunner.class)
public class YouTubePlayerViewTest {

    @Test
    public void keeps680To496UnlessTheOfferedHeightIsSmaller() {
        YouTubePlayerView view = new YouTubePlayerView(TestSupport.context());
        // At 680 wide with up to 1000 offered, the view settles at 496. With only 400 offered, the
        // cap is below 496 and wins.
        view.measure(MeasureSpec.makeMeasureSpec(680, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
        assertEquals(496, view.getMeasuredHeight());
        view.measure(MeasureSpec.makeMeasureSpec(680, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.AT_MOST));
        assertEquals(400, view.getMeasuredHeight());
    }

    @Test
    public void playWithoutAPlayableVideoFallsBackToTheThumbnail() {
        FrameLayout parent = new FrameLayout(TestSupport.context());
        YouTubePlayerView view = new YouTubePlayerView(TestSupport.context());
        // The FrameLayout gives the view layout params, whose height is read at the end.
        parent.addView(view);
        // Children are reached by index, so this test depends on the order in which the view adds
        // them.
        View playButton = view.getChildAt(3);
        playButton.performClick();

        assertEquals(View.INVISIBLE, view.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, view.getChildAt(2).getVisibility());
        assertEquals(View.VISIBLE, view.getChildAt(1).getVisibility());
        int screenWidth = TestSupport.context().getResources().getDisplayMetrics().widthPixels;
        // The expected height is the screen width times 0.7291667, cut to an int: a 480-pixel
        // screen gives 350.
        assertEquals((int) (screenWidth * 0.7291667F), view.getLayoutParams().height);
    }
}
