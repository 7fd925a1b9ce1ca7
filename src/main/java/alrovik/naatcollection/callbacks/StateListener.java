/*
 * Callback that receives the new playback state as a boolean.
 */
package alrovik.naatcollection.callbacks;

public interface StateListener {
    public void onStateChanged(boolean playbackState);
}
