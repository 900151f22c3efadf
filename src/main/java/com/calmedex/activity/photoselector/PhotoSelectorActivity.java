/*
 * Lets the user pick exactly two gallery images and hands them on to the swap screen. onCreate
 * wires the buttons and the grid, then loadPhotos queries the media store on a worker thread and
 * passes the result back to the UI thread, which fills photos. Taps go through togglePhoto, which
 * edits picked. Every change to photos or picked is followed by notifyDataSetChanged and
 * updateState, so the cell numbers, title count, next button and empty text stay in step. openSwap
 * sends the picks in the order they were tapped and closes this screen.
 */
package com.calmedex.activity.photoselector;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedor.prismalib.camera.FullscreenActivity;
import com.brinedor.snapfilters.R;
import com.brinedor.tiezhicam.TwoPhotoSwapActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Picks two photos of the device's gallery for the dual face swap and opens
 * TwoPhotoSwapActivity with their addresses ("CollageIds", Uri strings, in the order picked).
 */
public class PhotoSelectorActivity extends FullscreenActivity {

    /**
     * Size of a full selection: togglePhoto caps picked at this count, and updateState and
     * openSwap require exactly this many.
     */
    private static final int PHOTO_COUNT = 2;

    /**
     * Gallery image addresses in grid order, newest first. The list is replaced only on the UI
     * thread after loading, and it is read by the adapter and the grid click handler.
     */
    private final ArrayList<Uri> photos = new ArrayList<Uri>();
    /**
     * Picked addresses in tap order, at most PHOTO_COUNT of them and never duplicated, because a
     * second tap removes the photo. A photo's index here gives the number shown on its cell and
     * its place in the ids sent on.
     */
    private final ArrayList<Uri> picked = new ArrayList<Uri>();

    private PhotoAdapter adapter;
    private TextView titleText;
    private TextView emptyText;
    private Button nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_selector_two);

        titleText = (TextView) findViewById(R.id.titletext);
        emptyText = (TextView) findViewById(R.id.emptytext);
        nextButton = (Button) findViewById(R.id.nextbutton);
        GridView grid = (GridView) findViewById(R.id.photogrid);

        findViewById(R.id.backbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSwap();
            }
        });

        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        // position indexes photos directly, which matches the cells because the adapter's getCount
        // and getView read the same list.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                togglePhoto(photos.get(position));
            }
        });

        // Runs once before loading, so the title reads 0 of 2, next is disabled and the empty text
        // shows while photos is still empty.
        updateState();
        loadPhotos();
    }

    /**
     * Reads the gallery's photos, newest first, off the UI thread.
     */
    private void loadPhotos() {
        // The cursor is read on a plain thread into a local list. photos is only touched later, on
        // the UI thread, so the adapter never sees the list change during a layout pass.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Uri> found = new ArrayList<Uri>();
                Cursor cursor = null;
                try {
                    // Only the _ID column is requested. Each row becomes a content Uri by
                    // appending the id to EXTERNAL_CONTENT_URI, so id 42 gives that address with
                    // /42 on the end.
                    cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID}, null, null,
                            MediaStore.Images.Media.DATE_ADDED + " DESC");
                    if (cursor != null) {
                        int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                        while (cursor.moveToNext()) {
                            found.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    cursor.getLong(idColumn)));
                        }
                    }
                } catch (Exception e) {
                    // A failure here, such as a refused query, leaves found with whatever rows
                    // were read before it. The UI update below still runs, and the finally block
                    // still closes the cursor.
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is cleared before adding, so the result replaces the old
                        // contents instead of appending to them.
                        photos.clear();
                        photos.addAll(found);
                        adapter.notifyDataSetChanged();
                        updateState();
                    }
                });
            }
        }).start();
    }

    /**
     * Picks or unpicks a photo. A third photo is refused while two are picked.
     */
    private void togglePhoto(Uri uri) {
        // Unpicking renumbers the rest: with A then B picked, removing A makes B show 1 and be
        // sent first.
        if (picked.contains(uri)) {
            picked.remove(uri);
        } else if (picked.size() < PHOTO_COUNT) {
            picked.add(uri);
        } else {
            Toast.makeText(this, R.string.photo_selector_full, Toast.LENGTH_SHORT).show();
            // A refused third pick returns before the refresh, since nothing changed.
            return;
        }
        adapter.notifyDataSetChanged();
        updateState();
    }

    private void updateState() {
        // The format gets the picked count and PHOTO_COUNT, for example 1 and 2 after the first
        // tap.
        titleText.setText(getString(R.string.photo_selector_title, picked.size(), PHOTO_COUNT));
        nextButton.setEnabled(picked.size() == PHOTO_COUNT);
        // The empty text is visible whenever photos is empty, which includes the time before
        // loading finishes.
        emptyText.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openSwap() {
        // Repeats the check behind the button's disabled state, so a call with fewer than two
        // picks does nothing.
        if (picked.size() != PHOTO_COUNT) {
            return;
        }
        ArrayList<String> ids = new ArrayList<String>();
        for (Uri uri : picked) {
            ids.add(uri.toString());
        }
        Intent intent = new Intent(this, TwoPhotoSwapActivity.class);
        // Uri strings in pick order; the receiving activity reads them under the key "CollageIds".
        intent.putStringArrayListExtra("CollageIds", ids);
        startActivity(intent);
        // finish removes this screen, so going back from the swap screen does not return to the
        // selector.
        finish();
    }

    /**
     * Gallery cells: the photo, and its pick number (1 or 2) while picked.
     */
    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position; the adapter does not declare stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are reused, so both branches below must set the mark's visibility, or a reused
            // cell would keep an old number.
            View cell = convertView;
            if (cell == null) {
                cell = LayoutInflater.from(PhotoSelectorActivity.this)
                        .inflate(R.layout.view_photo_selector_item, parent, false);
            }
            Uri uri = photos.get(position);
            ImageView image = (ImageView) cell.findViewById(R.id.photoimage);
            TextView mark = (TextView) cell.findViewById(R.id.selectmark);
            // Glide loads and centre-crops the image away from the UI thread. It ties the request
            // to the ImageView, so a reused cell's earlier load is replaced.
            Glide.with(PhotoSelectorActivity.this).load(uri).centerCrop().into(image);
            // indexOf gives -1 for unpicked photos and 0 or 1 for picks, shown as 1 or 2.
            int index = picked.indexOf(uri);
            if (index >= 0) {
                mark.setText(String.valueOf(index + 1));
                mark.setVisibility(View.VISIBLE);
            } else {
                mark.setVisibility(View.GONE);
            }
            return cell;
        }
    }
}
