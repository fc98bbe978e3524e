/*
 * Lists photo folders in an Android list, with one extra "all" row whose label, photo total and
 * cover are built from the whole folder list. setFolders replaces the data. getCount and getFolder
 * map list rows to folders, with the extra row at position 0, or at position 1 in mode 3. getView
 * fills a reused FolderViewHolder for each row. Covers load through Picasso, either from a file or
 * from the app's assets when the folder path contains "asset", and selectedPosition, changed
 * through setSelectedPosition, decides which row shows its indicator.
 */
package com.cynorel.whiteboardlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.cynorel.whiteboardlib.R;
import com.cynorel.whiteboardlib.model.FileNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Starts as an empty list so getCount and countPhotos work before setFolders is called; after
     * a non-empty setFolders it is the caller's own list object, held by reference.
     */
    private List<FileNode> folders = new ArrayList<>();
    /**
     * Row that shows the indicator; 0 at start, which is the "all" row in every mode except 3,
     * where row 0 is the first folder.
     */
    int selectedPosition = 0;//选中的位置
    /**
     * Only the value 3 changes the row layout, moving the "all" row to position 1; every other
     * value, 2 included, behaves the same in getCount, getFolder and getView.
     */
    private int mode;

    int coverSize;

    public FolderAdapter(Context mContext, int mode) {
        this.mContext = mContext;
        this.mode = mode;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        coverSize = this.mContext.getResources().getDimensionPixelOffset(R.dimen.folder_cover_size);
    }

    /**
     * 设置数据集
     *
     * @param folders
     */
    public void setFolders(List<FileNode> folders) {
        // A null or empty argument empties the held list instead of storing it, so later calls
        // never see null; the clear acts on whatever list is held now, which may be one an earlier
        // call passed in.
        if (folders != null && folders.size() > 0) {
            this.folders = folders;
        } else {
            this.folders.clear();
        }
        // Redraws every row, including the "all" row, whose total depends on all folders.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Every mode adds one row for the "all photos" entry. For example, 4 folders give 5 rows.
        int count;
        if (mode == 2) {
            count = folders.size() + 1;
        } else if (mode == 3) {
            count = folders.size() + 1;
        } else {
            count = folders.size() + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int i) {
        return getFolder(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain row positions, so a given folder's id changes when the list or mode shifts
        // its row.
        return i;
    }

    /**
     * Returns null for the "all photos" row. Outside mode 3, row 0 is null and row i maps to
     * folders[i - 1]. In mode 3, row 0 is folders[0], row 1 is null and row i > 1 maps to
     * folders[i - 1].
     */
    public FileNode getFolder(int i) {
        if (mode == 2) {
            return i == 0 ? null : folders.get(i - 1);
        } else if (mode == 3) {
            // Example in mode 3 with folders [A, B, C]: row 0 gives A, row 1 gives null, row 2
            // gives B, row 3 gives C, and getCount returns 4.
            return i == 1 ? null : folders.get(i == 0 ? 0 : i - 1);
        } else {
            return i == 0 ? null : folders.get(i - 1);
        }

    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FolderViewHolder holder;
        // A new row view gets a holder that stores itself as the view's tag; a recycled view
        // reuses that tag, so findViewById runs once per inflated view.
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_folder, viewGroup, false);
            holder = new FolderViewHolder(view);
        } else {
            holder = (FolderViewHolder) view.getTag();
        }

        if (holder != null) {
            // the "all photos" row sits at position 1 in mode 3, at position 0 otherwise
            int allRowIndex = (mode == 2 || mode != 3) ? 0 : 1;
            if (i == allRowIndex) {
                holder.nameView.setText(R.string.folder_all);
                holder.pathView.setText("/sdcard");
                // The total is countPhotos, the sum of every folder's children count, followed by
                // the photo unit string; folders with 12 and 30 children give "42" plus the unit.
                holder.sizeView.setText(String.format("%d%s", countPhotos(),
                        mContext.getResources().getString(R.string.photo_unit)));
                // The "all" cover comes from the first folder in the list; with no folders this
                // block sets nothing on the cover view.
                if (folders.size() > 0) {
                    FileNode f = folders.get(0);
                    if (f != null && f.parent != null) {
                        // Loads the file at the first folder's parent node path, cropped to the
                        // folder cover dimension, and shows the error drawable if loading fails.
                        File tempFile = new File(f.parent.path);

                        Picasso.with(mContext)
                                .load(tempFile)
                                .error(R.drawable.default_error)
                                .resizeDimen(R.dimen.folder_cover_size, R.dimen.folder_cover_size)
                                .centerCrop()
                                .into(holder.coverView);
                    } else {
                        holder.coverView.setImageResource(R.drawable.default_error);
                    }
                }
            } else {
                // Every other row binds through getFolder, so in mode 3 row 0 binds the same first
                // folder whose parent also supplies the "all" cover.
                holder.bind(getFolder(i));
            }


            // Visibility is set both ways because views are reused; a row that showed the
            // indicator before must hide it again.
            if (selectedPosition == i) {
                holder.indicatorView.setVisibility(View.VISIBLE);
            } else {
                holder.indicatorView.setVisibility(View.INVISIBLE);
            }
        }

        return view;
    }

    /**
     * Returns 0 for an empty list. A node without a children list counts 0, as bind allows it.
     */
    private int countPhotos() {
        int photoCount = 0;
        if (folders != null && folders.size() > 0) {
            for (FileNode f : folders) {
                if (f.children != null) {
                    photoCount += f.children.size();
                }
            }
        }
        return photoCount;
    }

    /**
     * Holds one row's child views so getView looks them up only when a view is inflated.
     */
    class FolderViewHolder {
        ImageView coverView;
        TextView nameView;
        TextView pathView;
        TextView sizeView;
        ImageView indicatorView;

        FolderViewHolder(View rootView) {
            coverView = (ImageView) rootView.findViewById(R.id.cover);
            nameView = (TextView) rootView.findViewById(R.id.name);
            pathView = (TextView) rootView.findViewById(R.id.path);
            sizeView = (TextView) rootView.findViewById(R.id.size);
            indicatorView = (ImageView) rootView.findViewById(R.id.indicator);
            rootView.setTag(this);
        }

        void bind(FileNode folder) {
            if (folder == null) {
                return;
            }
            nameView.setText(folder.name);
            pathView.setText(folder.path);
            // A folder with 7 children shows "7" plus the photo unit; one whose children list is
            // null shows "*" plus the unit, since there is no count.
            if (folder.children != null) {
                sizeView.setText(String.format("%d%s", folder.children.size(),
                        mContext.getResources().getString(R.string.photo_unit)));
            } else {
                sizeView.setText("*" + mContext.getResources().getString(R.string.photo_unit));
            }
            if (folder.parent != null) {
                // The folder's path decides the cover source: a path containing "asset" loads the
                // parent node's path from the app's assets through the android_asset URI, and any
                // other path loads it as a file; both show the error drawable while loading.
                if (!folder.path.contains("asset")) {
                    File tempFile = new File(folder.parent.path);
                    Picasso.with(mContext)
                            .load(tempFile)
                            .placeholder(R.drawable.default_error)
                            .resizeDimen(R.dimen.folder_cover_size, R.dimen.folder_cover_size)
                            .centerCrop()
                            .into(coverView);
                } else {
                    // Only this asset request carries the tag string, so Picasso calls that pause,
                    // resume or cancel by that tag reach asset covers here but not file covers.
                    Picasso.with(mContext)
                            .load("file:///android_asset/" + folder.parent.path)
                            .placeholder(R.drawable.default_error)
                            .tag("MultiImageSelectorFragment")
                            .resizeDimen(R.dimen.folder_cover_size, R.dimen.folder_cover_size)
                            .centerCrop()
                            .into(coverView);
                }
            } else {
                // A folder without a parent node has no cover source and shows the error drawable.
                coverView.setImageResource(R.drawable.default_error);
            }
        }
    }

    public void setSelectedPosition(int position) {
        // Returns early when the position is unchanged; otherwise every row redraws, so the old
        // row loses its indicator and the new one gains it.
        if (selectedPosition == position) {
            return;
        }
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
