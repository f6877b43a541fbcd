package com.sollario.infinitypro.object;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.readersdk.components.objects.EditionStub;

/**
 * Ties a download listener to the row it updates.
 */
public class ListenerStub {
    public int mPosition;
    public Object mListener;
    public RecyclerView.ViewHolder mViewHolder;
    public EditionStub mEditionStub;
}
