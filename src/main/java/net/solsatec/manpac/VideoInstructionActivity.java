/*
 * Shows a player view started with PlayerConfig's key and this activity as listener, so the player
 * answers through the two callbacks below: a fresh start cues the video named by the video_id
 * string, and a failed start shows video_error in a long toast.
 */
package net.solsatec.manpac;

import android.os.Bundle;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

/**
 * Class includes functions to play the video instruction
 */

public class VideoInstructionActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first, or findViewById below finds no player view.
        setContentView(R.layout.activity_video_instruction);

        YouTubePlayerView playerView = findViewById(R.id.player_view);
        playerView.initialize(PlayerConfig.API_KEY, this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player keeps its own state, so only a fresh start is cued.
        if (!wasRestored) {
            player.cueVideo(getString(R.string.video_id));
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        Toast.makeText(this, R.string.video_error, Toast.LENGTH_LONG).show();
    }
}
