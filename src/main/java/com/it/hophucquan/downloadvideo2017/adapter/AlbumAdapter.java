/*
 * Shows one list row per folder from a map of folder name to its videos. Each row gets a thumbnail
 * of the folder's first video loaded by Glide, the folder name and the video count. A position is
 * turned into a key by indexing keySet().toArray(), so row order is the map's iteration order, and
 * getItem and getView agree only while the map is unchanged.
 */
package com.it.hophucquan.downloadvideo2017.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.it.hophucquan.downloadvideo2017.R;
import com.it.hophucquan.downloadvideo2017.model.VideoItem;
import com.it.hophucquan.downloadvideo2017.util.ViewFinder;

import java.io.File;
import java.util.List;
import java.util.Map;

public class AlbumAdapter extends BaseAdapter {
    private int lastPosition = 0;
    private Context context;
    Map<String, List<VideoItem>> folders;

    public AlbumAdapter(Context context, Map<String, List<VideoItem>> folders) {
        this.context = context;
        this.folders = folders;
    }

    public Map<String, List<VideoItem>> getFolders() {
        return folders;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    /**
     * Returns the folder's video list, not its name. Each call copies the whole key set to an
     * array.
     */
    @Override
    public Object getItem(int i) {
        // the map is keyed by folder name, so look the key up by position
        return folders.get(folders.keySet().toArray()[i]);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View root = view;
        // A row is inflated only when no recycled view is passed in. Passing the parent with false
        // keeps its layout params without attaching it.
        if (root == null) {
            root = LayoutInflater.from(context).inflate(R.layout.adapter_select_photo_dialog_item, viewGroup, false);

        }
        TextView tvFolder = ViewFinder.findCachedView(root, R.id.text1);
        TextView tvCount = ViewFinder.findCachedView(root, R.id.text2);
        String folderName = (String) folders.keySet().toArray()[i];

        // Every folder's list must be non-empty. An empty list throws IndexOutOfBoundsException on
        // get(0).
        Glide.with(context).load(Uri.fromFile(new File(folders.get(folderName).get(0).getPath()))).centerCrop()
                .into((ImageView) ViewFinder.findCachedView(root, R.id.img1));
        tvFolder.setText(folderName);
        // Appending "" makes a String. setText with a bare int would be read as a resource id.
        tvCount.setText(folders.get(folderName).size() + "");

        return root;
    }
}
