/*
 * Lists the albums for a tag given in the arguments and marks one of them by colour. Albums come
 * from the host through CollectionCallback.getAlbums(tag). They are copied into the fragment's own
 * list when the view is created and again each time the fragment is unhidden, so switching it by
 * show and hide refreshes it. A tap hands the album at that position back to the host with the
 * tag. setSelectedAlbumId only changes which album is drawn in the selected colour and redraws
 * rows. The colours are used directly as colour ints by setTextColor.
 */
package com.brinedor.photoselector.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brinedor.snapfilters.R;

import java.util.ArrayList;

import unnamed.PrismaAlbum;
import unnamed.PrismaImageItem;
import unnamed.PrismaMediaItem;

/**
 * List of the photo albums (cover, name, photo count); the selected album's name is drawn in the
 * selected colour. The host activity implements CollectionCallback: it gives the albums and is
 * told which one was tapped.
 */
public class PhotoColletionListFragment extends Fragment {

    private static final String ARG_TAG = "tag";
    private static final String ARG_SELECTED_COLOR = "selectedColor";
    private static final String ARG_NORMAL_COLOR = "normalColor";

    public interface CollectionCallback {
        void onAlbumSelected(String tag, Object item);

        ArrayList<? extends PrismaMediaItem> getAlbums(String tag);
    }

    private final ArrayList<PrismaMediaItem> albums = new ArrayList<PrismaMediaItem>();
    private AlbumAdapter adapter;
    private String listTag;
    private int selectedColor;
    private int normalColor;
    /**
     * The field starts at PrismaAlbum.ALL_PHOTOS_ID, so before any call the album with that id is
     * highlighted. An id matching no album highlights none.
     */
    private long selectedAlbumId = PrismaAlbum.ALL_PHOTOS_ID;

    /**
     * The colours go into the arguments next to the tag, so they survive recreation as well.
     */
    public static PhotoColletionListFragment newInstance(String tag, int selectedColor, int normalColor) {
        PhotoColletionListFragment fragment = new PhotoColletionListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TAG, tag);
        args.putInt(ARG_SELECTED_COLOR, selectedColor);
        args.putInt(ARG_NORMAL_COLOR, normalColor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments the tag stays null and both colours stay 0.
        if (args != null) {
            listTag = args.getString(ARG_TAG);
            selectedColor = args.getInt(ARG_SELECTED_COLOR);
            normalColor = args.getInt(ARG_NORMAL_COLOR);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_photo_collection_list, container, false);
        ListView listView = (ListView) root.findViewById(R.id.photo_collection_list);
        adapter = new AlbumAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CollectionCallback host = getCallback();
                if (host != null) {
                    host.onAlbumSelected(listTag, albums.get(position));
                }
            }
        });
        // reloadAlbums runs after the adapter is set, so its notifyDataSetChanged reaches this
        // list view.
        reloadAlbums();
        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged fires only on show and hide transactions, not at first creation, which
        // is why onCreateView loads the list separately.
        if (!hidden) {
            reloadAlbums();
        }
    }

    public void setSelectedAlbumId(long albumId) {
        selectedAlbumId = albumId;
        // Before the view exists only the id is stored, and the first getView calls use it.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void reloadAlbums() {
        CollectionCallback host = getCallback();
        // The list is cleared first, so a missing host or a null result empties it rather than
        // keeping stale albums.
        albums.clear();
        if (host != null && host.getAlbums(listTag) != null) {
            albums.addAll(host.getAlbums(listTag));
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private CollectionCallback getCallback() {
        return getActivity() instanceof CollectionCallback ? (CollectionCallback) getActivity() : null;
    }

    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Object getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field is set again below for each position.
            View row = convertView;
            if (row == null) {
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_collection, parent, false);
            }
            ImageView coverView = (ImageView) row.findViewById(R.id.photo_collection_cover);
            TextView nameView = (TextView) row.findViewById(R.id.photo_collection_name);
            TextView countView = (TextView) row.findViewById(R.id.photo_collection_count);
            PrismaMediaItem item = albums.get(position);
            // An item that is not a PrismaAlbum leaves the row as it was: a recycled row keeps its
            // last contents, and a new row keeps the layout's defaults.
            if (item instanceof PrismaAlbum) {
                PrismaAlbum album = (PrismaAlbum) item;
                nameView.setText(album.getName());
                // Ids are compared as longs. For example, while selectedAlbumId equals
                // ALL_PHOTOS_ID, only the album with that id takes selectedColor.
                nameView.setTextColor(album.getId() == selectedAlbumId ? selectedColor : normalColor);
                // The count is the size of the album's item list at the moment the row is drawn.
                countView.setText(String.valueOf(album.getItems().size()));
                PrismaImageItem cover = album.getCover();
                if (cover != null) {
                    Glide.with(PhotoColletionListFragment.this).load(cover.getUri()).centerCrop().into(coverView);
                } else {
                    // Cancels any pending load from the row's previous album before blanking it,
                    // so that cover cannot appear on this album.
                    Glide.clear(coverView);
                    coverView.setImageDrawable(null);
                }
            }
            return row;
        }
    }
}
