package net.solsatec.manpac;

/**
 * Contains the API key used by the player.
 */

public class PlayerConfig {
    /**
     * A compile-time constant, so classes reading it get the value inlined at build time.
     */
    public static final String API_KEY = "YOUR_API_KEY";
}
