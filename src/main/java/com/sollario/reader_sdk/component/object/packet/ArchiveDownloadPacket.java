package com.sollario.reader_sdk.component.object.packet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * What an archive row's download is about: the content, its row (position, view holder) and the
 * listener of its progress.
 */
public class ArchiveDownloadPacket {
    private Object content;
    private int position;
    private Object progressListener;
    private RecyclerView.ViewHolder viewHolder;

    public Object getContent() { return content; }
    public void setContent(Object content) { this.content = content; }

    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }

    public Object getProgressListener() { return progressListener; }
    public void setProgressListener(Object progressListener) { this.progressListener = progressListener; }

    public RecyclerView.ViewHolder getViewHolder() { return viewHolder; }
    public void setViewHolder(RecyclerView.ViewHolder viewHolder) { this.viewHolder = viewHolder; }
}
