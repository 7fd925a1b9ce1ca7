package alrovik.naatcollection.model;

/**
 * One naat of the collection: the title shown to the listener and the audio file name it is
 * downloaded and saved under.
 */
public class NaatItem {
    private final String title;
    private final String audioName;

    /**
     * Both values are kept exactly as passed in, with no checks.
     */
    public NaatItem(String title, String audioName) {
        this.title = title;
        this.audioName = audioName;
    }

    public String getTitle() {
        return title;
    }

    public String getAudioName() {
        return audioName;
    }
}
