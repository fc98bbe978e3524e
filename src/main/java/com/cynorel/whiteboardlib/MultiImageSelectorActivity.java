/*
 * Sets up a picker window placed over the area the caller passed, fills two lists from the media
 * store, and lets FolderAdapter and ImageAdapter show them. onCreate loads the images before
 * handing the folder list to FolderAdapter, then shows row 0. Each folder tap goes through the
 * same showFolder, which swaps the grid's images, names the category and hides the folder list. A
 * tap on an image cell ends the activity with that one path, while the category label only toggles
 * the folder list. The mode from the intent goes to both adapters and decides whether the all row
 * or a folder row comes first.
 */
package com.cynorel.whiteboardlib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynorel.whiteboardlib.adapter.FolderAdapter;
import com.cynorel.whiteboardlib.adapter.ImageAdapter;
import com.cynorel.whiteboardlib.model.FileNode;
import com.cynorel.whiteboardlib.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The image picker that {@link MultiImageSelector} starts: the device's images from the media
 * store in a grid (ImageAdapter), the folders they lie in (FolderAdapter) behind the bar at the
 * bottom, and the tapped image returned as RESULT_OK with a one-path list under "select_result".
 * The camera cell is shown when asked for, and has no action.
 */
public class MultiImageSelectorActivity extends Activity {

    /**
     * Public because callers read the chosen paths from the result intent under this key.
     */
    public static final String EXTRA_RESULT = "select_result";
    static final String EXTRA_SHOW_CAMERA = "show_camera";
    static final String EXTRA_LOCATION = "location";
    static final String EXTRA_MODE = "mode";
    /**
     * Grid columns handed to ImageAdapter.
     */
    private static final int COLUMNS = 5;

    /**
     * Filled once by loadImages with every image in query order; the grid shows this list for the
     * all row.
     */
    private final List<ImageItem> images = new ArrayList<>();
    /**
     * One node per distinct parent directory, in the order each directory is first met; it is
     * given to FolderAdapter through setFolders.
     */
    private final List<FileNode> folders = new ArrayList<>();
    private ImageAdapter imageAdapter;
    private FolderAdapter folderAdapter;
    private ListView folderList;
    private TextView categoryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selector);
        // The window lies over the sketch view: x, y, width and height from MultiImageSelector.start.
        int[] location = getIntent().getIntArrayExtra(EXTRA_LOCATION);
        // TOP|START makes x and y offsets from the top-left corner, so the window covers exactly
        // the given rectangle; location must hold at least four ints.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = location[0];
        params.y = location[1];
        params.width = location[2];
        params.height = location[3];
        getWindow().setAttributes(params);

        // Without a mode extra the picker behaves as insert mode 2.
        int mode = getIntent().getIntExtra(EXTRA_MODE, 2);
        imageAdapter = new ImageAdapter(this, getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false), COLUMNS, mode);
        // Checkboxes stay hidden because a single tap already returns the image.
        imageAdapter.setShowCheckbox(false);
        folderAdapter = new FolderAdapter(this, mode);
        GridView grid = (GridView) findViewById(R.id.grid);
        grid.setAdapter(imageAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageItem image = imageAdapter.getImage(position);
                // The camera cell has no image behind it, so its tap is ignored and the picker
                // stays open.
                if (image == null) {
                    return;
                }
                ArrayList<String> result = new ArrayList<>();
                result.add(image.path);
                // The result is set before finish so the caller's onActivityResult receives it;
                // the list always holds exactly one path.
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, result));
                finish();
            }
        });
        folderList = (ListView) findViewById(R.id.folder_list);
        folderList.setAdapter(folderAdapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showFolder(position);
            }
        });
        categoryView = (TextView) findViewById(R.id.category);
        categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the folder list; showFolder hides it again once a row is chosen.
                folderList.setVisibility(folderList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        // Images and folders must be loaded before setFolders hands the folder list to the
        // adapter.
        loadImages();
        folderAdapter.setFolders(folders);
        // Row 0 is shown only when at least one folder exists; with no images the grid keeps the
        // adapter's initial content.
        if (!folders.isEmpty()) {
            showFolder(0);
        }
    }

    /**
     * Newest first; each image also joins the node of its folder, whose first image is the cover.
     */
    private void loadImages() {
        // DATA is the file path column; DATE_ADDED DESC puts the newest images first, so the first
        // image met in each folder is its newest.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        while (cursor.moveToNext()) {
            File file = new File(cursor.getString(0));
            ImageItem image = new ImageItem(file.getPath(), file.getName());
            images.add(image);
            FileNode folder = new FileNode();
            folder.path = file.getParent();
            // A fresh node with only path set serves as the lookup key; indexOf finds the node an
            // earlier image of the same directory created, e.g. a second image in Pictures/a joins
            // the first one's node.
            int index = folders.indexOf(folder);
            if (index < 0) {
                // First image of a new directory: the node takes the directory's name and this
                // image as its cover.
                folder.name = file.getParentFile().getName();
                folder.parent = image;
                folder.children = new ArrayList<>();
                folders.add(folder);
            } else {
                folder = folders.get(index);
            }
            // Every image, the cover included, is appended to its folder's children, so a folder
            // with two images lists both.
            folder.children.add(image);
        }
        cursor.close();
    }

    /**
     * Shows the images of the folder row at position (all images for the "all" row).
     */
    private void showFolder(int position) {
        // getFolder gives null for the all row, which then shows the full images list under the
        // folder_all label; in mode 3 that is row 1.
        FileNode folder = folderAdapter.getFolder(position);
        folderAdapter.setSelectedPosition(position);
        imageAdapter.setImages(folder == null ? images : folder.children);
        categoryView.setText(folder == null ? getString(R.string.folder_all) : folder.name);
        // Hides the folder list so the grid is visible again after a choice.
        folderList.setVisibility(View.GONE);
    }
}
