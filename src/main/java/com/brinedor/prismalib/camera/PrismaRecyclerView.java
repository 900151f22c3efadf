/*
 * A horizontal list without scroll bars that creates its own PrismaMarkAdapter in init and
 * forwards data, selection listener, image worker and selected item to it. Callers use
 * updateRecylerData to redraw every row after changes; ItemSelectListener is the callback type
 * handed to the adapter.
 */
package com.brinedor.prismalib.camera;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.ArrayList;

import unnamed.PrismaImageWorker;
import unnamed.PrismaItem;
import unnamed.PrismaMarkAdapter;

public class PrismaRecyclerView extends RecyclerView {
    PrismaMarkAdapter markAdapter;

    public PrismaRecyclerView(Context context) {
        super(context);
        init();
    }

    public PrismaRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        markAdapter = new PrismaMarkAdapter(getContext());
        setAdapter(markAdapter);

        // reverseLayout is false, so the first item sits at the left edge.
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
                false);
        setLayoutManager(manager);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    public void setPrismaData(ArrayList<PrismaItem> data) {
        if (markAdapter != null) {
            markAdapter.setData(data);
        }
    }

    public void setPrismaListener(ItemSelectListener listener) {
        if (markAdapter != null) {
            markAdapter.setListener(listener);
        }
    }

    public void setPrismaImageWorker(PrismaImageWorker imageWorker) {
        if (markAdapter != null) {
            markAdapter.setImageWorker(imageWorker);
        }
    }

    /**
     * Unlike the setters above there is no null check; markAdapter is assigned in init, which both
     * constructors call.
     */
    public void setPrismaSelectedItem(PrismaItem item) {
        markAdapter.setSelectedItem(item);
    }

    public void updateRecylerData() {
        markAdapter.notifyDataSetChanged();
    }

    public interface ItemSelectListener {
        void onItemSelected(PrismaItem selectedItem);
    }
}
