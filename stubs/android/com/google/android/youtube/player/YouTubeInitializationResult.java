// Stand-in for the YouTube Android Player API's initialisation result, which no registry serves. The stand-in's
// thumbnail view always initialises, so no result value is ever handed out.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
