package com.ralrofen.sociality.lib.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralrofen.sociality.lib.viewinject.utils.MasonViewUtils;

/**
 * ViewHolder whose subclass fields and click methods are injected from itemView.
 */
public class RecycleBaseViewHolder extends RecyclerView.ViewHolder {

    public RecycleBaseViewHolder(View itemView) {
        super(itemView);
        MasonViewUtils.getInstance(itemView.getContext()).inject(this, itemView);
    }
}
