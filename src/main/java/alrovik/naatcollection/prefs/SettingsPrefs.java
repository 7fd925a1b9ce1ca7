/*
 * Reads and writes the repeat, shuffle and position integers in the private "SettingsPref" shared
 * preferences, and each getter returns 0 when its key is absent. The constructor creates one
 * editor, and both setters reuse it. Each setter calls commit, which writes synchronously, so the
 * value is stored before the setter returns.
 */
package alrovik.naatcollection.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPrefs {

    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    int mode = Context.MODE_PRIVATE;

    public SettingsPrefs(Context context) {
        this.context = context;
        this.prefs = this.context.getSharedPreferences("SettingsPref", mode);
        this.editor = prefs.edit();
    }

    public int getRepeat() {
        return prefs.getInt("repeat", 0);
    }

    public void setRepeat(int repeat) {
        editor.putInt("repeat", repeat);
        editor.commit();
    }

    public int getShuffle() {
        return prefs.getInt("shuffle", 0);
    }

    public void setShuffle(int shuffle) {
        editor.putInt("shuffle", shuffle);
        editor.commit();
    }

    public int getPosition() {
        return prefs.getInt("position", 0);
    }

}
