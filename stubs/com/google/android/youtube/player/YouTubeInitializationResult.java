// Stand-in for the YouTube player API's reason for a failed start, which no registry here serves.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
