/*
 * Lists playlist names one per row, and each row has a menu button whose dialog offers rename or
 * delete for that name. Both actions first change the playlist tables through PlaylistDatabase,
 * opening it before and closing it after. They then edit the static list held by PlaylistActivity
 * in place, build a new PlaylistAdapter on that list and set it on PlaylistActivity's static list
 * view. Row views are reused through a ViewHolder stored in each view's tag.
 */
package alrovik.naatcollection.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.patrioticsongs.alrovik.R;

import java.util.ArrayList;
import java.util.List;

import alrovik.islamic.naats.PlaylistActivity;
import alrovik.naatcollection.c.PlaylistDatabase;

public class PlaylistAdapter extends BaseAdapter {
    public Context context;
    /**
     * playlists supplies one row per entry, in list order; getCount, getItem and the row menus all
     * index into it by position.
     */
    List<String> playlists,names= new ArrayList<>();
    Typeface typeface;
    String fontFile = "helvetica.ttf";
    ViewHolder holder;
    /**
     * One database object per adapter, opened and closed around each rename or delete rather than
     * held open.
     */
    PlaylistDatabase database;

    public PlaylistAdapter(Context context, List<String> playlists) {
        this.context=context;
        this.playlists=playlists;
        this.typeface = Typeface.createFromAsset(this.context.getAssets(), fontFile);
        database = new PlaylistDatabase(this.context);
    }
    private class ViewHolder{
        TextView titleView;
        ImageButton menuButton;
    }
    /**
     * Asks for a new name of at most 50 characters; the old name is bound into the listener, so it
     * is fixed when the dialog opens.
     */
    public void renamePlaylist(final String name){
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Rename Playlist "+name);
        final EditText editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(50)});
        editText.setHint("Enter new Playlist name");
        alert.setView(editText);
        alert.setPositiveButton("Rename", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String newName = editText.getText().toString();
                // Only the exact empty string is refused, so a name of only spaces, such as "  ",
                // is accepted and stored.
                if(!newName.equals("")) {
                    database.open();
                    // The database renames every row whose name equals the old one.
                    database.renamePlaylist(newName, name);
                    database.close();
                    // Every entry equal to the old name is replaced, matching the database update,
                    // which also changes all rows with that name.
                    for(int p=0;p<PlaylistActivity.playlists.size();p++){
                        if(PlaylistActivity.playlists.get(p).equals(name)){
                            PlaylistActivity.playlists.set(p,newName);
                        }
                    }
                    // The new adapter is built on the same edited list and installed before
                    // notifying, so the view redraws with the renamed entries.
                    PlaylistActivity.adapter = new PlaylistAdapter(context, PlaylistActivity.playlists);
                    PlaylistActivity.playlistView.setAdapter(PlaylistActivity.adapter);
                    PlaylistActivity.adapter.notifyDataSetChanged();
                }else{
                    Toast.makeText(context,"Playlist name not empty please rename again",Toast.LENGTH_LONG).show();
                }
            }
        });
        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        //do nothing
                    }
                });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }
    /**
     * Asks for confirmation, then removes the playlist rows by name and its songs by the looked-up
     * id.
     */
    public void deletePlaylist(final String name){
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Delete Playlist "+name);
        alert.setMessage("Are you sure to delete this playlist");
        alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                database.open();
                // The id is looked up while the playlist row still exists, so its songs can be
                // deleted by playlist_id; 0 is used only when no row matches the name.
                Cursor cursor = database.getAllPlaylists();
                int phid=0;
                if (cursor.moveToFirst()) {
                    do {
                        // Column 1 is the playlist name, column 0 its id
                        String phname = cursor.getString(1);
                        // The loop does not stop at a match, so with duplicate names the last
                        // matching row wins: rows (3, "Fav") and (7, "Fav") leave phid at 7.
                        if (name.equals(phname)) {
                            // The id is read as text and parsed, so a non-numeric value in column
                            // 0 would throw NumberFormatException.
                            phid = Integer.valueOf(cursor.getString(0));
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                database.deletePlaylist(name);
                // When phid stays 0, this delete matches only song rows whose playlist_id is 0.
                database.deletePlaylistSongs(phid);
                database.close();
                // Stepping back after a removal checks the element that shifts into index p, so
                // every entry equal to the name is removed.
                for(int p=0;p<PlaylistActivity.playlists.size();p++){
                    if(PlaylistActivity.playlists.get(p).equals(name)){
                        PlaylistActivity.playlists.remove(p--);
                    }
                }
                PlaylistActivity.adapter = new PlaylistAdapter(context, PlaylistActivity.playlists);
                // The empty-state text is shown only when the last playlist has been removed, e.g.
                // deleting the single remaining entry leaves size 0 and makes it visible.
                if(PlaylistActivity.playlists.size()>0){
                    PlaylistActivity.emptyText.setVisibility(View.GONE);
                }else{
                    PlaylistActivity.emptyText.setVisibility(View.VISIBLE);
                }
                PlaylistActivity.playlistView.setAdapter(PlaylistActivity.adapter);
                PlaylistActivity.adapter.notifyDataSetChanged();
            }
        });
        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        //do nothing
                    }
                });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }
    @Override
    public int getCount() {
       return playlists.size();
    }
    @Override
    public Object getItem(int position) {
        return playlists.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The id is the row position, not the database p_id, so it changes as entries are removed.
        return position;
    }
    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        // The shared holder field is reset on each call and then either built for a newly inflated
        // view or taken from a recycled view's tag.
        holder=null;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(v == null){
            // Views are inflated with no parent, so any layout parameters set on the root of
            // playlist_item are not applied.
            v = inflater.inflate(R.layout.playlist_item,null);
            holder = new ViewHolder();
            holder.titleView = (TextView)v.findViewById(R.id.txt_tracks_Name);
            holder.menuButton = (ImageButton)v.findViewById(R.id.spinnerstate);
            v.setTag(holder);
        }else{
            holder=(ViewHolder)v.getTag();
        }
        holder.titleView.setText(playlists.get(position).toString());
        holder.menuButton.setVisibility(View.VISIBLE);
        // An unfocusable button lets the row itself still receive the list's item clicks.
        holder.menuButton.setFocusable(false);
        holder.menuButton.setFocusableInTouchMode(false);
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The name is read when the button is clicked, using the position bound when the
                // row was drawn, so it is whatever entry then sits at that index.
                final String name = playlists.get(position);
                builder.setTitle(name)
                        .setItems(R.array.dialog_playlist, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position
                                // of the selected item
                                switch (which){
                                    case 0:
                                        renamePlaylist(name);
                                        break;
                                    case 1:
                                        deletePlaylist(name);
                                        break;
                                }
                            }
                        });
                // The dialog returned by create is discarded; show builds and displays its own
                // dialog.
                builder.create();
                builder.show();
            }
        });
        return v;
    }
}
