/*
 * Drives a file list from a PickerConfig passed in the intent: open sets the config's current
 * folder, lists and sorts its entries and hands them to the ListSelectAdapter built in onCreate. A
 * tap on a folder calls open again, a tap on a file falls through to the adapter's selection, and
 * the up button opens the parent. The config holds the shared state: current folder, pick type,
 * select and view modes, and the item layout with its view ids.
 */
package com.solvaria.widget.picker.file;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrolor.last.view.recycler.adapter.ListSelectAdapter;
import com.ralrolor.last.view.recycler.adapter.listener.OnItemClickListener;
import com.ralrolor.last.view.recycler.item.IndexedItem;
import com.solvaria.widget.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.List;

/**
 * The screen FilePicker starts: lists the entries of the PickerConfig's current folder (folders
 * only when a folder is picked), enters a folder on a tap and selects a file as the config's modes
 * say. "选择" returns the selected file, or else the current folder, with result code 100 under
 * "result_pick"; leaving any other way returns 101.
 */
public class FilePickerActivity extends Activity {
    PickerConfig config;
    TextView pathText;
    ListSelectAdapter<RecyclerView.ViewHolder, File> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that every exit except the pick button reports 101; the pick button
        // overwrites it with 100.
        setResult(101);
        setContentView(R.layout.activity_file_picker);
        // The caller must put a PickerConfig under this key; every later step reads it.
        config = (PickerConfig) getIntent().getSerializableExtra("extra_ui_params_key");
        pathText = (TextView) findViewById(R.id.picker_path_tv);
        adapter = new ListSelectAdapter<RecyclerView.ViewHolder, File>(this) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The item layout comes from the config and must contain the icon, name,
                // description and select-mark ids used below.
                return new RecyclerView.ViewHolder(inflater.inflate(config.getItemLayout(), parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                // Folders and files get different icons; the description is the last-modified time
                // as year-month-day and 24-hour hours:minutes.
                File file = dataList.get(position);
                ((ImageView) holder.itemView.findViewById(config.getIconId())).setImageResource(file.isDirectory() ? config.getFolderIcon() : config.getFileIcon());
                ((TextView) holder.itemView.findViewById(config.getNameId())).setText(file.getName());
                ((TextView) holder.itemView.findViewById(config.getDescId())).setText(DateFormat.format("yyyy-MM-dd HH:mm", file.lastModified()));
            }

            @Override
            public void onItemStateChanged(RecyclerView.ViewHolder holder, int position, CheckMode mode, boolean selected) {
                // INVISIBLE keeps the mark's space, so rows do not shift when the selection
                // changes.
                holder.itemView.findViewById(config.getSelectId()).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }
        };
        adapter.setSelectMode(config.getSelectionMode());
        adapter.setCheckMode(config.getViewMode());
        adapter.setOnItemClickListener(new OnItemClickListener<RecyclerView.ViewHolder, File>() {
            @Override
            public boolean onItemClick(RecyclerView.ViewHolder holder, File file, int position) {
                // A folder is entered; a file is left to the adapter's selection.
                if (file.isDirectory()) {
                    open(file);
                }
                // Returning true for a folder consumes the click, so folders are never selected;
                // for a file it returns false and the adapter selects it.
                return file.isDirectory();
            }
        });
        RecyclerView recycler = (RecyclerView) findViewById(R.id.picker_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
        findViewById(R.id.picker_up_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the file system root getParentFile is null, and the button then does nothing.
                File parent = config.getCurrentDir().getParentFile();
                if (parent != null) {
                    open(parent);
                }
            }
        });
        findViewById(R.id.picker_pick_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<IndexedItem<File>> selected = adapter.getSelectedItems();
                // With no selection the current folder is returned, even when a file was to be
                // picked; otherwise the first entry of the selection list is returned.
                setResult(100, new Intent().putExtra("result_pick", selected.isEmpty() ? config.getCurrentDir() : selected.get(0).getData()));
                finish();
            }
        });
        // The start folder also passes through open; if the config rejects it, the list stays
        // empty.
        open(config.getCurrentDir());
    }

    /** Shows the folder's entries, sorted by name; a folder that can't be read is not entered. */
    void open(File dir) {
        if (!config.setCurrentDir(dir)) {
            return;
        }
        // Folders are always listed; files only when the pick type is not FOLDER.
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory() || config.getPickType() != PickerConfig.PathKind.FOLDER;
            }
        });
        // listFiles returns null when the folder can't be listed; an empty array keeps the steps
        // below working.
        if (files == null) {
            files = new File[0];
        }
        // File sorts by path string, which is case-sensitive on Unix, so folders and files mix and
        // "B.txt" comes before "a.txt".
        Arrays.sort(files);
        pathText.setText(dir.getPath());
        // The old selection is emptied before the entries change.
        adapter.getSelectedItems().clear();
        // The new entries replace the adapter's list wholesale, and every row is redrawn.
        adapter.setDataList(Arrays.asList(files));
        adapter.notifyDataSetChanged();
    }
}
