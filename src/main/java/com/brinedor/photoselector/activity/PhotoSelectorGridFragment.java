/*
 * Shows a three-column grid of thumbnails for one photo list, named by a tag passed in the
 * arguments. The fragment never loads photos itself: onCreateView pulls them from the host
 * activity through GridCallback.getPhotoItems(tag), and setPhotoItems can replace them later. Both
 * paths copy into the fragment's own items list, which the adapter reads. A tap looks the item up
 * by position in that same list and hands it back to the host with the tag. Image items get a
 * Glide thumbnail, and any other item kind gets an empty cell.
 */
package com.brinedor.photoselector.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brinedor.snapfilters.R;

import java.util.ArrayList;

import unnamed.PrismaImageItem;
import unnamed.PrismaMediaItem;

/**
 * Grid of photo thumbnails. The host activity implements GridCallback: it gives the photos and
 * is told which one was tapped.
 */
public class PhotoSelectorGridFragment extends Fragment {

    private static final String ARG_TAG = "tag";
    private static final int COLUMNS = 3;

    public interface GridCallback {
        ArrayList<? extends PrismaMediaItem> getPhotoItems(String tag);

        void onPhotoClicked(String tag, PrismaMediaItem item);
    }

    /**
     * This is the adapter's only data source. It is final and refilled in place, so the adapter
     * and the click listener always see the current contents.
     */
    private final ArrayList<PrismaMediaItem> items = new ArrayList<PrismaMediaItem>();
    private PhotoAdapter adapter;
    private String listTag;

    /**
     * The tag travels in the arguments bundle, so it is still there when the system recreates the
     * fragment.
     */
    public static PhotoSelectorGridFragment newInstance(String tag) {
        PhotoSelectorGridFragment fragment = new PhotoSelectorGridFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave listTag null, and that null is passed to the host unchanged.
        listTag = getArguments() != null ? getArguments().getString(ARG_TAG) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_photo_selector_grid, container, false);
        GridView gridView = (GridView) root.findViewById(R.id.photo_selector_grid);
        gridView.setNumColumns(COLUMNS);
        // GridView shows the empty view whenever the adapter reports zero items.
        gridView.setEmptyView(root.findViewById(R.id.photo_selector_empty));
        GridCallback callback = getCallback();
        // If the host is not a GridCallback, items keeps whatever it held before, for example from
        // an earlier setPhotoItems call.
        if (callback != null) {
            ArrayList<? extends PrismaMediaItem> photos = callback.getPhotoItems(listTag);
            items.clear();
            if (photos != null) {
                items.addAll(photos);
            }
        }
        adapter = new PhotoAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GridCallback host = getCallback();
                if (host != null) {
                    // The position indexes items directly, which matches the grid because getCount
                    // and getItem read the same list.
                    host.onPhotoClicked(listTag, items.get(position));
                }
            }
        });
        return root;
    }

    /** Shows these photos instead of the current ones. */
    public void setPhotoItems(ArrayList<? extends PrismaMediaItem> photos) {
        items.clear();
        if (photos != null) {
            items.addAll(photos);
        }
        // Before onCreateView there is no adapter, so the copied photos only appear once the view
        // is built, and even then only if the host's getPhotoItems does not replace them.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private GridCallback getCallback() {
        // The host is looked up on each use rather than cached, so a detached fragment
        // (getActivity null) yields null and callers skip the call.
        return getActivity() instanceof GridCallback ? (GridCallback) getActivity() : null;
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as it is, because its size was already set when it was
            // first inflated.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = (ImageView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_photo_selector_grid, parent, false);
                // Square cells, a third of the screen width each.
                int size = parent.getResources().getDisplayMetrics().widthPixels / COLUMNS;
                // On a 1080 px wide screen each cell is 360 by 360 px. Integer division drops any
                // remainder.
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            }
            PrismaMediaItem item = items.get(position);
            if (item instanceof PrismaImageItem) {
                Glide.with(PhotoSelectorGridFragment.this)
                        .load(((PrismaImageItem) item).getUri())
                        .centerCrop()
                        .into(imageView);
            } else {
                // Clearing cancels any Glide load still pending for a recycled cell, so an earlier
                // photo cannot land in it after the drawable is emptied.
                Glide.clear(imageView);
                imageView.setImageDrawable(null);
            }
            return imageView;
        }
    }
}
