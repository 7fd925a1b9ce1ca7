/*
 * Binds naat titles to rows inflated from song_list_item, each with a title, an on-device label
 * and a spinner menu. Picking a menu entry adds the naat to a saved playlist, makes it the default
 * ringtone, or shares a line of text about it. Audio file names come from the song_audio_names
 * array and are matched to rows by list position. The titles list and that array must therefore
 * stay in the same order. Playlists are read from PlaylistDatabase before their dialog opens, and
 * the same database object is reopened when one is picked.
 */
package alrovik.naatcollection.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.patrioticsongs.alrovik.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import alrovik.naatcollection.c.PlaylistDatabase;
import alrovik.naatcollection.globaldata.AppConstants;
import alrovik.naatcollection.globaldata.GlobalClass;

/**
 * Rows of the naat list: each shows its title, whether the naat is on the device (positions 0 and
 * 1 are bundled and always are) and a menu of menuItems, whose blank first entry is the resting
 * choice. The state is read from GlobalClass.checkedStates each time a row is bound.
 */
public class SongListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> titles;
    private final String[] menuItems;
    /**
     * Indexed by row position in addToPlaylist and setRingtone, so entry n must be the file of
     * title n.
     */
    private final String[] audioNames;

    /**
     * The titles list is held by reference, so getCount and getView follow whatever the caller's
     * list holds.
     */
    public SongListAdapter(Context context, ArrayList<String> titles, String[] menuItems) {
        this.context = context;
        this.titles = titles;
        this.menuItems = menuItems;
        this.audioNames = context.getResources().getStringArray(R.array.song_audio_names);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // The spinner adapter is set only on inflation; a recycled row keeps the one it already
        // has.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.song_list_item, parent, false);
            ((Spinner) view.findViewById(R.id.spinner_song_menu)).setAdapter(
                    new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, menuItems));
        }
        // Captured as finals for the listener below. Each bind replaces the listener, so a
        // recycled row acts on its current position and title.
        final String title = titles.get(position);
        ((TextView) view.findViewById(R.id.txt_song_name)).setText(title);
        ((TextView) view.findViewById(R.id.txt_song_state)).setText(isOnDevice(position) ? "On device" : "Download");

        final Spinner menu = (Spinner) view.findViewById(R.id.spinner_song_menu);
        menu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int item, long id) {
                // Item 0 covers both the spinner's initial selection and the reset below, so
                // neither runs an action.
                if (item == 0) {
                    return;
                }
                // Reset before acting so the same entry can be chosen again. The callback this
                // triggers arrives as item 0 and returns at once.
                menu.setSelection(0);
                // Entry 1 adds to a playlist, 2 sets the ringtone, and any higher entry shares, so
                // menuItems must be ordered to match.
                if (item == 1) {
                    addToPlaylist(title, position);
                } else if (item == 2) {
                    setRingtone(title, position);
                } else {
                    share(title);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return view;
    }

    private boolean isOnDevice(int position) {
        // The short-circuit means checkedStates is never read for positions 0 and 1.
        return position < 2 || ((GlobalClass) context.getApplicationContext()).checkedStates.get(position);
    }

    /** Offers the saved playlists and adds the naat to the chosen one, as TracksActivity does. */
    private void addToPlaylist(final String title, final int position) {
        // ids and names are filled in step from column 0 and column 1, so the dialog's `which`
        // index finds the matching id. The database is closed before the dialog shows and reopened
        // in onClick.
        final PlaylistDatabase database = new PlaylistDatabase(context);
        final List<Integer> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        database.open();
        Cursor cursor = database.getAllPlaylists();
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(0));
            names.add(cursor.getString(1));
        }
        cursor.close();
        database.close();

        // With no saved playlists the dialog opens with an empty list.
        new AlertDialog.Builder(context)
                .setTitle("Add Playlists")
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        database.open();
                        Cursor songs = database.getPlaylistSongs(ids.get(which));
                        boolean exists = false;
                        while (songs.moveToNext()) {
                            // Compares the title with column 2 of each song row; once a match is
                            // found it stays true for the rest of the scan.
                            exists = exists || title.equals(songs.getString(2));
                        }
                        songs.close();
                        if (exists) {
                            toast("Naat Already Exist");
                        } else {
                            // The stored location is always the remote baseUrl plus the audio
                            // name, whether or not the file is on the device.
                            database.insertPlaylistSong(ids.get(which), title, AppConstants.baseUrl + audioNames[position], "0");
                            toast("Naat Added in Playlist");
                        }
                        database.close();
                    }
                })
                .show();
    }

    /** Makes the naat's file the default ringtone; bundled naats are taken from res/raw. */
    private void setRingtone(String title, int position) {
        Uri uri;
        // Bundled naats map to raw resources: position 0 to dildilpakistan, position 1 to
        // humzindaqoumhan. They are addressed by an android.resource URI built from the resource
        // id.
        if (position < 2) {
            int raw = position == 0 ? R.raw.dildilpakistan : R.raw.humzindaqoumhan;
            uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + raw);
        } else if (isOnDevice(position)) {
            // A downloaded naat is taken from GlobalClass.saveFolder under its audio name.
            uri = Uri.fromFile(new File(((GlobalClass) context.getApplicationContext()).saveFolder, audioNames[position]));
        } else {
            // Nothing changes for a naat that is not on the device; only the toast is shown.
            toast("Please download " + title + " first to set it as Ringtone");
            return;
        }
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
        toast(title + " set as Ringtone");
    }

    private void share(String title) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, "Listen to the naat \"" + title + "\" in the app \""
                + context.getString(R.string.app_name) + "\"");
        // Only text is sent, no audio file; the chooser lets the user pick the receiving app.
        context.startActivity(Intent.createChooser(share, "Share via"));
    }

    private void toast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
