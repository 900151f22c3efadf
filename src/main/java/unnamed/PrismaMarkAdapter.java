/*
 * Binds the style list to a horizontal strip of cells. Each bind passes the image worker, the item
 * and the cell's place in the strip to the cell view, and marks the cell whose item is the
 * selected one. A tap selects the item, redraws the strip and then tells the listener. Call
 * setImageWorker before the strip is shown, because the worker is handed to every cell as it
 * binds.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brinedor.prismalib.camera.PrismaHandleItemView;
import com.brinedor.prismalib.camera.PrismaRecyclerView;

import java.util.ArrayList;

/**
 * The cells of the style strip, one PrismaHandleItemView per style. A tap marks the style and
 * tells the listener; setSelectedItem only marks.
 */
public class PrismaMarkAdapter extends RecyclerView.Adapter<PrismaMarkAdapter.ItemHolder> {

    private final Context context;
    private ArrayList<PrismaItem> data = new ArrayList<PrismaItem>();
    private PrismaRecyclerView.ItemSelectListener listener;
    private PrismaImageWorker imageWorker;
    /**
     * Compared by identity, so a copy of an item does not count as selected.
     */
    private PrismaItem selectedItem;

    static class ItemHolder extends RecyclerView.ViewHolder {
        final PrismaHandleItemView itemView;

        ItemHolder(PrismaHandleItemView itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    public PrismaMarkAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<PrismaItem> data) {
        // A null list becomes an empty list, so getItemCount and onBindViewHolder never see null.
        this.data = data != null ? data : new ArrayList<PrismaItem>();
        notifyDataSetChanged();
    }

    public void setListener(PrismaRecyclerView.ItemSelectListener listener) {
        this.listener = listener;
    }

    public void setImageWorker(PrismaImageWorker imageWorker) {
        this.imageWorker = imageWorker;
        // Rebinds all cells, so cells already on screen get the new worker.
        notifyDataSetChanged();
    }

    public void setSelectedItem(PrismaItem item) {
        selectedItem = item;
        // A full rebind, because both the old and the new selected cell must redraw.
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PrismaHandleItemView view = new PrismaHandleItemView(context);
        // Cells are as wide as their content and fill the strip's height.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new ItemHolder(view);
    }

    /**
     * posnum 1 is the first cell, 3 the last (it gets the right margin too), 2 any other.
     */
    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final PrismaItem item = data.get(position);
        // Last is checked before first. With 4 items the cells get 1, 2, 2, 3. With a single item
        // it gets 3, so it takes the right margin.
        int posnum = position == data.size() - 1 ? 3 : (position == 0 ? 1 : 2);
        holder.itemView.setViewBg(imageWorker, item, posnum);
        holder.itemView.setSelected(item == selectedItem);
        // A new listener is set on each bind, capturing the item bound now, so a recycled cell
        // reports its current item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedItem(item);
                if (listener != null) {
                    listener.onItemSelected(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
