/*
 * Taps the menu's third button, checks that it starts the video page, then builds that page from
 * the same intent. The player view used here shows the id of the cued video as its text, so
 * matching it against video_id proves that a fresh start cued the configured video.
 */
package net.solsatec.manpac;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoInstructionActivityTest {

    @Test
    public void videoButtonOpensThePageThatCuesTheVideo() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) menu.findViewById(R.id.main_layout)).getChildAt(2).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(VideoInstructionActivity.class.getName(), intent.getComponent().getClassName());

        VideoInstructionActivity video = Robolectric.buildActivity(VideoInstructionActivity.class, intent).setup().get();

        assertEquals(video.getString(R.string.video_id),
                ((TextView) video.findViewById(R.id.player_view)).getText().toString());
    }
}
