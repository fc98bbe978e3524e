/*
 * Hosts a multi-page whiteboard: it inflates the board layout, binds the toolbar and popup views,
 * and turns their clicks into SketchView mode changes, page switches, undo/redo, image insertion
 * and PNG export. Pages live in the `pages` list, which is shared with SketchAdapter, and the
 * adapter listener's onLastItemDeleted (append) and onSelected (switch) callbacks are also called
 * directly by the add, previous and next buttons. Export first sets exportMode, then passes a
 * storage permission step: a runtime WRITE_EXTERNAL_STORAGE request below API 30, or the all-files
 * access screen from API 30. That step leads to showSaveDialog, whose confirmation calls
 * saveSketchAsync for the current page or saveAllPages for every page. Picked images come back
 * through onActivityResult and are added to the current page as selectable shapes. EventBus events
 * switch the toolbar to select mode or block touches on the tool bar.
 */
package com.cynorel.whiteboardlib.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.garvolor.widget.InterceptLinearLayout;
import com.solvaria.widget.picker.file.FilePicker;
import com.cynorel.whiteboardlib.FloatingService;
import com.cynorel.whiteboardlib.MultiImageSelector;
import com.cynorel.whiteboardlib.R;
import com.cynorel.whiteboardlib.RedPenHelper;
import com.cynorel.whiteboardlib.accel.Accelerator;
import com.cynorel.whiteboardlib.accel.AcceleratorManager;
import com.cynorel.whiteboardlib.adapter.SketchAdapter;
import com.cynorel.whiteboardlib.model.Board;
import com.cynorel.whiteboardlib.model.CategoryItem;
import com.cynorel.whiteboardlib.model.DrawItem;
import com.cynorel.whiteboardlib.model.IdentifiedData;
import com.cynorel.whiteboardlib.popup.CropPopup;
import com.cynorel.whiteboardlib.popup.MoreToolPopup;
import com.cynorel.whiteboardlib.popup.PageSelectPopup;
import com.cynorel.whiteboardlib.popup.PaintPopupWindow;
import com.cynorel.whiteboardlib.popup.RadioPopupWindow;
import com.cynorel.whiteboardlib.popup.SelectAllPopupWindow;
import com.cynorel.whiteboardlib.shape.ImageShape;
import com.cynorel.whiteboardlib.shape.TextShape;
import com.cynorel.whiteboardlib.util.BitmapUtils;
import com.cynorel.whiteboardlib.util.BusEvents;
import com.cynorel.whiteboardlib.util.DateUtils;
import com.cynorel.whiteboardlib.util.DensityUtil;
import com.cynorel.whiteboardlib.util.ScreenUtil;
import com.cynorel.whiteboardlib.view.EraserMode;
import com.cynorel.whiteboardlib.view.SelectMode;
import com.cynorel.whiteboardlib.view.SketchView;
import com.cynorel.whiteboardlib.view.StrokeDrawMode;
import com.cynorel.whiteboardlib.view.ToggleViewGroup;
import com.cynorel.whiteboardlib.view.action.SelectionAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for almost every toolbar and popup view wired in bindViews. It is
 * also sketchView's draw-change listener, so the undo and redo icons are refreshed after each
 * drawing change.
 */
public class WhiteboardFragment extends Fragment implements View.OnClickListener, SketchView.OnDrawChangedListener {

    /**
     * Log tag taken from the runtime class name, used by the save methods to log timestamps around
     * compression.
     */
    final String TAG = getClass().getSimpleName();
    /**
     * Edit mode ids. The same numbers go to setEditMode and to getModeById on sketchView's
     * instant, so each value selects one mode object there; the drag button passes 2 directly
     * instead of a named field.
     */
    public final int modeStroke = 1, modeSelect = 3, modeShowAll = 4, modeEraser = 5;
    /**
     * Because this is true, the assertion check in initSketchSize can never throw; a missing
     * circle drawable would fail at getIntrinsicWidth instead.
     */
    private static final boolean assertionsOff = true;
    /**
     * Request codes passed as permissionCode to checkStoragePermission and, from API 30, to
     * startActivityForResult for the all-files screen. onActivityResult compares them again: 6 and
     * 7 lead to the save dialog, and 8 leads to the screenshot on a cancelled result.
     */
    public final int requestSaveCurrent = 6, requestSaveAll = 7, requestScreenshot = 8;
    /**
     * Computed once when the class loads. Both paths end in a slash, so file and folder names are
     * appended directly. The temp folder receives the send button's quick exports.
     */
    public static final String tempDirPath = Environment.getExternalStorageDirectory().toString() + "/ExampleCo/temp/";
    /**
     * Target folder for exports: single pages go here directly, and saveAllPages creates one
     * subfolder per export name.
     */
    public static final String photoDirPath = Environment.getExternalStorageDirectory().toString() + "/ExampleBrand/Photo/";
    /**
     * Captured in onCreate, before onCreateView builds the popups and dialogs that take it as
     * their context.
     */
    Activity activity;
    SketchView sketchView;
    ImageView strokeButton, canvasSelectButton, lastPageButton, nextPageButton, pageSelectView, floatButton;
    TextView selectTextView, strokeTextView, eraserTextView, pageNumberView;
    LinearLayout manyouLayout, clearLayout, showAllLayout, leftArrowLayout, moreLayout, rightLayout, contentLayout, leftLayout, centerBar;
    GridView sketchDataGrid;
    /**
     * Shape type chosen in the stroke type radio group: 2 draw, 3 line, 4 circle, 5 rectangle, 6
     * text. It is handed to sketchView.setStrokeType and restored from the group when the stroke
     * tool is reselected.
     */
    int strokeType;
    /**
     * Position of the text shape being edited, stored before the text popup opens so the global
     * layout listener can tell whether the keyboard covers it.
     */
    int textX, textY;
    RadioGroup strokeTypeGroup, strokeColorGroup;
    int defaultStrokeSize;
    EditText fileNameEdit;
    AlertDialog saveDialog;
    View controlLayout;
    private ImageView menuButton;
    ImageView addButton, eraserButton, undoButton, redoButton, photoButton, backgroundButton, dragButton, saveButton, emptyButton, sendButton, sendSpaceButton;
    /**
     * Result list from the last image pick. It is given back to the selector as its default list
     * the next time the picker opens.
     */
    private ArrayList<String> selectedPaths;
    private EditText textEdit;
    private RelativeLayout eraserSizeLayout, eraserSizeLayout1, eraserSizeLayout2;
    private ImageView strokeCircle, strokeAlphaCircle;
    private ImageView eraserStrokeCircle, eraserCircle, eraserCircle1, eraserCircle2;
    private ImageView eraserSizeCircle, eraserSizeCircle1, eraserSizeCircle2;
    private SeekBar strokeSeekBar, strokeAlphaSeekBar, eraserSeekBar;
    private ToggleViewGroup toggleGroup;
    private AlertDialog progressDialog;
    RedPenHelper redPenHelper;
    OnFileSavedListener fileSavedListener;
    /**
     * Read only in bindViews, so changing it after the view is created does not show the send
     * buttons.
     */
    boolean showSendButtons = false;
    PopupWindow strokeSettingsPopup, eraserPopup, textPopup, leftMenuPopup;
    PaintPopupWindow paintPopup;
    SelectAllPopupWindow selectAllPopup;
    SketchAdapter pageAdapter;
    PageSelectPopup pageSelectPopup;
    /**
     * Height covered by the soft keyboard. It is recomputed on every global layout pass of the
     * root view.
     */
    int keyboardHeight;
    MoreToolPopup moreToolPopup;
    RadioPopupWindow mainMenuPopup, exportMenuPopup;
    private View strokeContentView, eraserContentView, textContentView, leftMenuContentView;
    private View exportLayout, exportAllLayout, exitLayout;
    /**
     * Intrinsic width of the circle drawable in pixels, filled in by initSketchSize.
     */
    private int circleSize;
    /**
     * Colours offered by the stroke colour radio group; black is also the fallback when no known
     * button id matches.
     */
    static final int colorBlack = Color.parseColor("#ff000000"),
            colorRed = Color.parseColor("#ffff4444"),
            colorGreen = Color.parseColor("#ff99cc00"),
            colorOrange = Color.parseColor("#ffffbb33"),
            colorBlue = Color.parseColor("#ff33b5e5");
    /**
     * 0 before any export choice, 1 for the current page, 2 for all pages. It must be set before
     * showSaveDialog, because the dialog reads it only when the name is confirmed.
     */
    int exportMode = 0;
    /**
     * Popup sizes in dp. The stroke and eraser widths and the stroke height are converted with
     * ScreenUtil.dp2px when the popups are built.
     */
    int strokePopupWidth = 300, eraserPopupWidth = 146, strokePopupHeight = 275, popupHeight = 90;
    /**
     * Every page of the board in display order. The same list object is handed to SketchAdapter
     * and to renderBitmaps, so indices here match the adapter's selectedPosition. After
     * onCreateView it holds at least the first page.
     */
    private List<Board> pages = new ArrayList<>();

    public static WhiteboardFragment newInstance() {
        return new WhiteboardFragment();
    }

    /**
     * Used by SaveImageTask on its background thread. The quality of 80 has no effect on the
     * result, because PNG compression is lossless and Bitmap.compress ignores quality for PNG.
     */
    public File saveBitmap(
            String dirPath,
            String name
    ) {
        return saveBitmapWithQuality(dirPath, name, 80);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored here so the popups, dialogs and adapter created later in onCreateView have a
        // context.
        activity = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Registers for the two @Subscribe handlers at the end of the class; the matching
        // unregister is in onDestroy.
        EventBus.getDefault().register(this);
        final View rootView = inflater.inflate(R.layout.fragment_white_board, container, false);
        // Tracks the soft keyboard. Example: root height 1200 with a visible frame from 0 to 800
        // gives keyboardHeight = 1200 - 800 = 400.
        rootView.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //r 将Rect初始化为窗口的可见区域  获取当前界面可视部分
                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);
                        //获取根视图的高度
                        int screenHeight = rootView.getHeight();
                        //计算被软键盘遮挡的高度
                        keyboardHeight = screenHeight - (r.bottom - r.top);
                        // Moves the layout only when the edited text lies in the covered strip.
                        // Example: sketchHeight 1000 and keyboardHeight 400 give a threshold of
                        // 600, so textY 700 shifts the root up by 400. sketchHeight comes from the
                        // pre-draw listener and is 0 until the board has been measured.
                        if (textY > sketchHeight - keyboardHeight) {
                            rootView.setTop(-keyboardHeight);
                            // Repositions the text popup with the same offsets that showTextInput
                            // used to open it.
                            textPopup.update(sketchView, textX, textY - sketchView.getHeight(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                    }
                });
        // The order matters. bindViews inflates the content views that the popups use.
        // initSketchSize sets defaultStrokeSize before initStrokeSettings applies it to the seek
        // bar. addFirstPage fills `pages` before the adapter wraps it, and updatePageButtons(0, 1)
        // disables both arrows for the single page.
        bindViews(rootView);
        // redPenHelper is created only for a RelativeLayout root. setEditMode and the paint popup
        // listeners call it without a null check, so they depend on this branch having run.
        if (rootView instanceof RelativeLayout) {
            redPenHelper = new RedPenHelper();
            redPenHelper.init(getContext(), rootView, sketchView);
        }
        initSketchSize();
        initPopups();
        initSelectPopup();
        initSaveDialog();
        addFirstPage();
        initPageAdapter();
        updatePageButtons(0, 1);
        return rootView;
    }

    /**
     * Creates the first Board bound to sketchView and makes it the page being drawn on.
     */
    private void addFirstPage() {
        Board page = new Board(sketchView);
        pages.add(page);
        sketchView.setSketchData(page);
    }

    /**
     * Builds the page thumbnail adapter around `pages`. Its listener also drives the page buttons,
     * so every page change goes through these three callbacks.
     */
    private void initPageAdapter() {
        pageAdapter = new SketchAdapter(activity, pages, new SketchAdapter.SketchListener() {
            // Removes the page chosen in the grid. The adapter supplies the position that stays
            // selected, and the indicator and arrows are recomputed from it and the new size.
            public void onItemDeleted(int selectedPosition, int deletedPosition) {
                pages.remove(deletedPosition);
                pageAdapter.notifyDataSetChanged();
                updatePageIndicator(selectedPosition, pages.size());
                updatePageButtons(selectedPosition, pages.size());
            }

            // Appends a new page; the add button calls it directly. At 30 pages it only shows a
            // toast. Otherwise it clears any selection buffer, returns to stroke mode, switches
            // the board to a fresh Board and points the indicator at the new last page. Example:
            // with 3 pages the list grows to 4, the indicator reads "4 / 4" and the next arrow is
            // disabled.
            public void onLastItemDeleted() {
                if (pages.size() >= 30) {
                    Toast.makeText(getContext(), "只能添加30页", Toast.LENGTH_LONG).show();
                    return;
                }
                if (sketchView.getEditMode() == modeSelect) {
                    sketchView.getInstant().getModeById(modeSelect).clearBuffer();
                }
                if (sketchView.getEditMode() != modeStroke) {
                    selectStrokeMode(strokeButton);
                }
                Board newSketch = new Board(sketchView);
                pages.add(newSketch);
                sketchView.updateSketch(newSketch);
                setSketchVisible(true);
                updatePageIndicator(pages.size() - 1, pages.size());
                updatePageButtons(pages.size() - 1, pages.size());
                pageAdapter.selectedPosition = pages.size() - 1;
                // The list can only hold one page here if it was empty before the add, so the page
                // chooser has nothing more to show and closes.
                if (pages.size() == 1) {
                    pageSelectPopup.dismiss();
                }
                pageAdapter.highlightPosition = pages.size() - 1;
                sketchView.clear();
                sketchView.refreshCanvas();
            }

            // Makes the given page current: the board data is swapped, the mode saved in the view
            // is reapplied, the canvas is cleared and redrawn from the page, and the grid is
            // hidden. The previous and next buttons call this after changing selectedPosition.
            public void onSelected(Board page, final int position) {
                pageAdapter.highlightPosition = position;
                sketchView.updateSketch(page);
                sketchView.getInstant().setMode(sketchView.getViewEditMode());
                sketchView.clear();
                sketchView.refreshCanvas();
                setSketchVisible(true);
                updatePageIndicator(position, pages.size());
                updatePageButtons(position, pages.size());
                pageSelectPopup.dismiss();
            }
        });
        // The grid shows the same adapter. setSketchVisible toggles between this grid and the
        // canvas.
        sketchDataGrid.setAdapter(pageAdapter);
        pageSelectPopup = new PageSelectPopup(getContext(), pageAdapter);
        // When the page chooser closes, the expand icon returns to its collapsed image; the
        // show-all click sets the expanded one.
        pageSelectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                pageSelectView.setImageResource(R.drawable.ic_amdox_zhankai_disable);
            }
        });
    }

    /**
     * Builds the capture by copying sketchView.mainBitmap, drawing the fragment view's drawing
     * cache onto the copy and then drawing the board bitmap over it. The result is handed to
     * CropPopup. The cache is destroyed before it is built so it reflects the current screen, and
     * destroyed again afterwards so it is not kept.
     */
    private void shareScreenshot() {
        View view = getView();
        Bitmap bitmap = Bitmap.createBitmap(sketchView.mainBitmap);
        Canvas canvas = new Canvas(bitmap);
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap drawingCache = view.getDrawingCache(true);
        // Matching densities stops Canvas.drawBitmap from scaling the screen capture relative to
        // the board copy.
        drawingCache.setDensity(bitmap.getDensity());
        // 先画界面截图，再叠加画板内容
        canvas.drawBitmap(drawingCache, 0.0f, 0.0f, null);
        canvas.drawBitmap(sketchView.mainBitmap, 0.0f, 0.0f, null);
        CropPopup cropPopup = new CropPopup(getContext());
        cropPopup.setSketchView(sketchView);
        cropPopup.setBitmap(bitmap);
        cropPopup.showAtLocation(sketchView, Gravity.NO_GRAVITY, 0, 0);
        view.destroyDrawingCache();
    }

    /**
     * Builds the more-tools popup. The "charutupian" item opens the image picker with request code
     * 2, asking for storage permission first from API 23. The "jietu" item clears any selection
     * buffer and then goes through checkStoragePermission with codes 5 and requestScreenshot. The
     * popup closes after either item.
     */
    private void initMoreMenu() {
        moreToolPopup = new MoreToolPopup(getContext(), contentLayout, moreLayout, sketchView, new MoreToolPopup.ToolListener() {
            @Override
            public void onToolSelected(CategoryItem item) {
                if (item.icon.equals("charutupian")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int check = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (check != PackageManager.PERMISSION_GRANTED) {
                            // Permission code 2 is answered by case 2 of
                            // onRequestPermissionsResult, which opens the picker without reading
                            // grantResults.
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        } else {
                            openFilePicker(2);
                        }
                    } else {
                        openFilePicker(2);
                    }
                } else if (item.icon.equals("jietu")) {
                    if (sketchView.getEditMode() == modeSelect) {
                        sketchView.getInstant().getModeById(modeSelect).clearBuffer();
                    }
                    checkStoragePermission(5, requestScreenshot);
                }
                moreToolPopup.dismiss();
            }
        });
    }

    /**
     * Exactly one of the canvas and the page grid is shown at a time.
     */
    private void setSketchVisible(boolean visible) {
        sketchView.setVisibility(visible ? View.VISIBLE : View.GONE);
        sketchDataGrid.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Creates the file name dialog once. It is reused for every export, so only the text and
     * exportMode change between uses. The keyboard Done action and the positive button both route
     * by exportMode: 1 saves the current page as "<name>.png" and 2 saves every page into a folder
     * named <name>. An empty name only shows a toast.
     */
    private void initSaveDialog() {
        fileNameEdit = new EditText(activity);
        fileNameEdit.setHint("新文件名");
        fileNameEdit.setGravity(Gravity.CENTER);
        fileNameEdit.setSingleLine();
        fileNameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        fileNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        fileNameEdit.setSelectAllOnFocus(true);
        fileNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Dismisses the dialog before validating, so an empty name closes the dialog here
                // and shows a toast. The positive button path has the same check.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveDialog.dismiss();
                    String filename = fileNameEdit.getText().toString();
                    if (TextUtils.isEmpty(filename)) {
                        Toast.makeText(getContext(), "请输入名称", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    if (exportMode == 1) {
                        // Only the single-page export gets the extension here; saveAllPages uses
                        // the name as a folder and numbers the files itself.
                        saveSketchAsync(filename + ".png");
                    } else if (exportMode == 2) {
                        saveAllPages(filename);
                    }
                }
                return true;
            }
        });
        saveDialog = new AlertDialog.Builder(getActivity())
                .setTitle("请输入保存文件名")
                .setMessage("")
                .setView(fileNameEdit)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog closes itself after a button click, so an empty name here
                        // also ends with the dialog closed and only a toast shown.
                        String filename = fileNameEdit.getText().toString();
                        if (TextUtils.isEmpty(filename)) {
                            Toast.makeText(getContext(), "请输入名称", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ScreenUtil.hideKeyboard(fileNameEdit);
                        if (exportMode == 1) {
                            saveSketchAsync(filename + ".png");
                        } else if (exportMode == 2) {
                            saveAllPages(filename);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ScreenUtil.hideKeyboard(fileNameEdit);
                    }
                })
                .setCancelable(false)
                .create();
    }

    /**
     * Sets the default stroke size of 2 that initStrokeSettings applies to the stroke seek bar,
     * and records the circle drawable's width in circleSize.
     */
    private void initSketchSize() {
        defaultStrokeSize = 2;
        Drawable circle = getResources().getDrawable(R.drawable.circle);
        if (!assertionsOff && !(circle != null)) {
            throw new AssertionError();
        }
        circleSize = circle.getIntrinsicWidth();
    }

    /**
     * Builds every popup once per view creation. bindViews must already have run, because these
     * read its content views and layout fields.
     */
    private void initPopups() {
        initExportMenuPopup();
        initMainMenuPopup();
        initStrokePopup();
        initStrokeSettings();
        initEraserPopup();
        initTextPopup();
        initLeftMenuPopup();
        initMoreMenu();
    }

    /**
     * Focusable so the EditText inside can receive keyboard input, and set to resize for the input
     * method. showTextInput replaces this dismiss listener each time it opens the popup.
     */
    private void initTextPopup() {
        textPopup = new PopupWindow(activity);
        textPopup.setContentView(textContentView);
        textPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        textPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        textPopup.setFocusable(true);
        textPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        textPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        textPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!textEdit.getText().toString().equals("")) {
                    DrawItem strokeInfo = new DrawItem(strokeType);
                    strokeInfo.text = textEdit.getText().toString();
                }
            }
        });
    }

    /**
     * measure(0, 0) passes an UNSPECIFIED spec, so the measured height is the content's natural
     * height, and the popup is sized to it.
     */
    private void initLeftMenuPopup() {
        leftMenuPopup = new PopupWindow(activity);
        leftMenuPopup.setContentView(leftMenuContentView);
        leftMenuPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        leftMenuContentView.measure(0, 0);
        leftMenuPopup.setHeight(leftMenuContentView.getMeasuredHeight());
        leftMenuPopup.setFocusable(true);
        leftMenuPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        leftMenuPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        leftMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Answers runtime permission requests. Codes 1 and 3 (current page and all pages export) open
     * the save dialog only when the first result is granted. Code 5 goes to the screenshot and
     * code 2 to the image picker, in both cases without reading grantResults.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showSaveDialog();
                } else {
                    Toast.makeText(getContext(), "权限申请失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case 5:
                shareScreenshot();
                break;
            case 2:
                openFilePicker(2);
                break;
        }
    }

    /**
     * The eraser size popup. When it closes, the eraser button is highlighted with its plain
     * enabled icon. The empty BitmapDrawable background together with outside-touchable lets a tap
     * outside the popup close it.
     */
    private void initEraserPopup() {
        eraserPopup = new PopupWindow(activity);
        eraserPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                highlightTool(eraserButton, R.drawable.ic_amox_cachu_enable0, eraserTextView);
            }
        });
        eraserPopup.setContentView(eraserContentView);
        // Width is a fixed dp value converted to pixels. The height comes from measuring the
        // content with an UNSPECIFIED spec.
        eraserPopup.setWidth(ScreenUtil.dp2px(getActivity(), eraserPopupWidth));
        eraserContentView.measure(0, 0);
        eraserPopup.setHeight(eraserContentView.getMeasuredHeight());
        eraserPopup.setFocusable(true);
        eraserPopup.setBackgroundDrawable(new BitmapDrawable());
        eraserPopup.setAnimationStyle(R.style.mypopwindow_anim_style);// 动画效果
        eraserPopup.setOutsideTouchable(true);
    }

    /**
     * Popup shown by a second tap on the select tool. Its action selects every shape through the
     * select mode object and closes the popup. When it closes, the select button returns to its
     * plain enabled highlight.
     */
    private void initSelectPopup() {
        selectAllPopup = new SelectAllPopupWindow(getContext(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectMode selectMode = (SelectMode) sketchView.getInstant().getModeById(modeSelect);
                selectMode.selectAll();
                selectAllPopup.dismiss();
            }
        });
        selectAllPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                highlightTool(canvasSelectButton, R.drawable.ic_amdox_xuanze_enable0, selectTextView);
            }
        });
    }

    /**
     * Pen popup, starting with paint type 2. A colour change stores the colour in redPenHelper and
     * disables it. A type change sets the pen mode on the stroke mode object and updates the
     * button icon and label for types 1 to 5. Type 3 also forces yellow, a 13 dp width and partial
     * alpha.
     */
    private void initStrokePopup() {
        paintPopup = new PaintPopupWindow(getActivity());
        paintPopup.paintType = 2;
        paintPopup.setColorListener(new PaintPopupWindow.ColorListener() {
            public void onColorChanged(int color) {
                redPenHelper.setSavedStrokeColor(color);
                redPenHelper.disable();
            }
        });
        paintPopup.setPaintTypeListener(new PaintPopupWindow.PaintTypeListener() {
            @Override
            public void onPaintTypeChanged(int paintType) {
                int paintIcon = 0;
                String paintName = null;
                if (paintType == 1) {
                    paintIcon = R.drawable.ic_amdox_gangbi1;
                } else if (paintType == 2) {
                    paintIcon = R.drawable.ic_amdox_yuanbi1;
                } else if (paintType == 3) {
                    paintIcon = R.drawable.ic_amdox_yingguangbi1;
                } else if (paintType == 4) {
                    paintIcon = R.drawable.ic_amdox_tuanbi1;
                } else if (paintType == 5) {
                    paintIcon = R.drawable.ic_amdox_wenlibi1;
                }
                // A type outside 1 to 5 leaves paintIcon at 0 and paintName null.
                strokeButton.setImageResource(paintIcon);

                StrokeDrawMode strokeDrawMode = (StrokeDrawMode) sketchView.getInstant().getModeById(modeStroke);
                strokeDrawMode.setPenMode(paintType);

                if (paintType == 1) {
                    paintName = "钢笔";
                } else if (paintType == 2) {
                    paintName = "硬笔";
                } else if (paintType == 3) {
                    redPenHelper.setSavedStrokeColor(PaintPopupWindow.COLOR_YELLOW);
                    redPenHelper.disable();
                    sketchView.strokePaint.setColor(PaintPopupWindow.COLOR_YELLOW);
                    sketchView.strokePaint.setStrokeWidth(DensityUtil.dp2px(getContext(), 13.0f));
                    paintName = "荧光笔";
                } else if (paintType == 4) {
                    paintName = "图案笔";
                } else if (paintType == 5) {
                    paintName = "纹理笔";
                }
                // Alpha 150 out of 255 makes type 3 about 59% opaque. Every other type restores
                // full opacity, so switching away from type 3 undoes it.
                if (paintType == 3) {
                    sketchView.strokePaint.setAlpha(150);
                } else {
                    sketchView.strokePaint.setAlpha(255);
                }
                strokeTextView.setText(paintName);
            }
        });
        // On close, the button switches from the "1" icon shown while the popup is open to the
        // plain icon for the same type.
        paintPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                int paintIcon = 0;
                if (paintPopup.paintType == 1) {
                    paintIcon = R.drawable.ic_amdox_gangbi;
                } else if (paintPopup.paintType == 2) {
                    paintIcon = R.drawable.ic_amdox_yuanbi;
                } else if (paintPopup.paintType == 3) {
                    paintIcon = R.drawable.ic_amdox_yingguanbi;
                } else if (paintPopup.paintType == 4) {
                    paintIcon = R.drawable.ic_amdox_tuanbi;
                } else if (paintPopup.paintType == 5) {
                    paintIcon = R.drawable.ic_amdox_wenlibi;
                }
                strokeButton.setImageResource(paintIcon);
            }
        });
        paintPopup.setSketchView(sketchView);
    }

    /**
     * Main menu: item 0 opens the export submenu next to the tapped row, and item 1 finishes the
     * activity and ends the process. The 83 given to refreshSize matches the 83 dp x offset in
     * showExportPopup.
     */
    private void initMainMenuPopup() {
        mainMenuPopup = new RadioPopupWindow(getContext(), true, R.layout.item_radio_pop, new RadioPopupWindow.ItemClickListener() {
            public void onItemClick(int index, View view) {
                if (index == 0) {
                    showExportPopup(view);
                } else if (index == 1) {
                    getActivity().finish();
                    System.exit(0);
                }
            }
        });
        mainMenuPopup.addItem(new RadioPopupWindow.MenuItem("另存/导出", R.drawable.ic_amdox_ouput));
        mainMenuPopup.addItem(new RadioPopupWindow.MenuItem("退出白板", R.drawable.ic_amdox_exite));
        mainMenuPopup.refreshSize(83);
    }

    /**
     * Export submenu. exportMode is set before the permission check so the save dialog knows what
     * to write. The permission codes 1 and 3 match the cases in onRequestPermissionsResult, and
     * requestSaveCurrent and requestSaveAll match onActivityResult.
     */
    private void initExportMenuPopup() {
        exportMenuPopup = new RadioPopupWindow(getContext(), false, R.layout.item_radio_pop_txt, new RadioPopupWindow.ItemClickListener() {
            public void onItemClick(int index, View view) {
//  导出菜单弹窗
                if (index == 0) {
                    exportMode = 1;
                    checkStoragePermission(1, requestSaveCurrent);
                } else if (index == 1) {
                    exportMode = 2;
                    checkStoragePermission(3, requestSaveAll);
                }
            }
        });
        exportMenuPopup.addItem(new RadioPopupWindow.MenuItem("导出图片(当前页)", R.drawable.ic_amdox_ouput));
        exportMenuPopup.addItem(new RadioPopupWindow.MenuItem("导出图片(所有页)", R.drawable.ic_amdox_exite));
        exportMenuPopup.refreshSize(100);
    }

    /**
     * Two paths lead to the same action: the save dialog for the two save codes, and the
     * screenshot for anything else. Example: checkStoragePermission(1, requestSaveCurrent) on API
     * 29 without the permission requests it with code 1, and a grant then reaches showSaveDialog
     * through case 1. On API 30 without all-files access, the settings screen is opened with code
     * 6 and onActivityResult checks again when the user returns.
     */
    private void checkStoragePermission(int perRequestCode, int permissionCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // API 30或更高版本
            if (Environment.isExternalStorageManager()) {
                if (permissionCode == requestSaveAll || permissionCode == requestSaveCurrent) {
                    showSaveDialog();
                } else {
                    // 处理截图的逻辑
                    shareScreenshot();
                }
            } else {
                // 引导用户开启权限
                Toast.makeText(getContext(), "请授予管理所有文件权限", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                // The result arrives in onActivityResult with permissionCode as its request code,
                // not perRequestCode.
                startActivityForResult(intent, permissionCode);
            }
        } else {
            // API 30以下
            int check = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (check != PackageManager.PERMISSION_GRANTED) {
                // 请求动态权限
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, perRequestCode);
            } else {
                // 已授权，直接执行
                if (permissionCode == requestSaveAll || permissionCode == requestSaveCurrent) {
                    showSaveDialog();
                } else {
                    shareScreenshot();
                }
            }
        }
    }

    /**
     * Builds the stroke settings popup and wires its controls. Choosing a shape type sets
     * strokeType and the button icon, passes the type to sketchView and closes the popup. Choosing
     * a colour sets the stroke colour directly.
     */
    private void initStrokeSettings() {
        strokeSettingsPopup = new PopupWindow(activity);
        strokeSettingsPopup.setContentView(strokeContentView);
        strokeSettingsPopup.setWidth(ScreenUtil.dp2px(getActivity(), strokePopupWidth));
        strokeSettingsPopup.setHeight(ScreenUtil.dp2px(getActivity(), strokePopupHeight));
        strokeSettingsPopup.setFocusable(true);
        strokeSettingsPopup.setBackgroundDrawable(new BitmapDrawable());
        strokeSettingsPopup.setAnimationStyle(R.style.mypopwindow_anim_style);// 动画效果
        strokeTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Starts as the freehand icon, so an unknown checked id keeps that icon together
                // with the previous strokeType.
                int resId = R.drawable.stroke_type_rbtn_draw_checked;
                if (checkedId == R.id.stroke_type_rbtn_draw) {
                    strokeType = 2;
                } else if (checkedId == R.id.stroke_type_rbtn_line) {
                    strokeType = 3;
                    resId = R.drawable.stroke_type_rbtn_line_checked;
                } else if (checkedId == R.id.stroke_type_rbtn_circle) {
                    strokeType = 4;
                    resId = R.drawable.stroke_type_rbtn_circle_checked;
                } else if (checkedId == R.id.stroke_type_rbtn_rectangle) {
                    strokeType = 5;
                    resId = R.drawable.stroke_type_rbtn_rectangle_checked;
                } else if (checkedId == R.id.stroke_type_rbtn_text) {
                    strokeType = 6;
                    resId = R.drawable.stroke_type_rbtn_text_checked;
                }
                strokeButton.setImageResource(resId);
                sketchView.setStrokeType(strokeType);
                strokeSettingsPopup.dismiss();
            }
        });
        strokeColorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int color = colorBlack;
                if (checkedId == R.id.stroke_color_black) {
                    color = colorBlack;
                } else if (checkedId == R.id.stroke_color_red) {
                    color = colorRed;
                } else if (checkedId == R.id.stroke_color_green) {
                    color = colorGreen;
                } else if (checkedId == R.id.stroke_color_orange) {
                    color = colorOrange;
                } else if (checkedId == R.id.stroke_color_blue) {
                    color = colorBlue;
                }
                sketchView.setStrokeColor(color);
            }
        });
        strokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });
        // Applies the default size set by initSketchSize. The size listener above does nothing
        // with the value.
        strokeSeekBar.setProgress(defaultStrokeSize);
        strokeAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Maps the 0 to 100 seek range onto 0 to 255 with integer division. Example:
                // progress 50 gives 50 * 255 / 100 = 127.
                int alpha = progress * 255 / 100;
                sketchView.setStrokeAlpha(alpha);
                strokeAlphaCircle.setAlpha(alpha);
            }
        });
        // Starts at full opacity: 100 maps to alpha 255.
        strokeAlphaSeekBar.setProgress(100);
    }

    /**
     * position is zero-based. Example: position 2 of 5 pages shows "3 / 5".
     */
    private void updatePageIndicator(int position, int count) {
        pageNumberView.setText((position + 1) + " / " + count);
    }

    /**
     * The previous arrow works only after the first page and the next arrow only before the last.
     * Example: position 0 with 1 page disables both, and position 1 with 3 pages enables both. The
     * previous and next click handlers rely on this to keep selectedPosition within the list.
     */
    private void updatePageButtons(int position, int count) {
        if ((position + 1) <= 1) {
            lastPageButton.setImageResource(R.drawable.ic_amdox_shangyiye_disable);
            lastPageButton.setEnabled(false);
        } else {
            lastPageButton.setEnabled(true);
            lastPageButton.setImageResource(R.drawable.ic_amdox_shangyiye_enable);
        }
        if ((position + 1) < count) {
            nextPageButton.setEnabled(true);
            nextPageButton.setImageResource(R.drawable.ic_amdox_xiayiye_enable);
        } else {
            nextPageButton.setEnabled(false);
            nextPageButton.setImageResource(R.drawable.ic_amdox_xiayiye_disable);
        }
    }

    /**
     * Finds every toolbar view, sets this fragment as their click listener, and inflates the
     * content views of the left menu, stroke, eraser and text popups from their own layouts with
     * no parent. The popup builders later read those content views. The last call registers the
     * pre-draw listener that records the board size.
     */
    private void bindViews(View root) {
        pageSelectView = (ImageView) root.findViewById(R.id.page_select_iv);
        centerBar = (LinearLayout) root.findViewById(R.id.center_bar);
        leftLayout = (LinearLayout) root.findViewById(R.id.left_llt);
        contentLayout = (LinearLayout) root.findViewById(R.id.centent_llt);
        rightLayout = (LinearLayout) root.findViewById(R.id.right_llt);
        moreLayout = (LinearLayout) root.findViewById(R.id.more_llt);
        leftArrowLayout = (LinearLayout) root.findViewById(R.id.left_arrow_llt);
        showAllLayout = (LinearLayout) root.findViewById(R.id.showall_llt);
        lastPageButton = (ImageView) root.findViewById(R.id.last_page_iv);
        nextPageButton = (ImageView) root.findViewById(R.id.next_page_iv);
        pageNumberView = (TextView) root.findViewById(R.id.page_number_tv);
        selectTextView = (TextView) root.findViewById(R.id.select_tv);
        strokeTextView = (TextView) root.findViewById(R.id.stroke_tv);
        eraserTextView = (TextView) root.findViewById(R.id.eraser_tv);
        menuButton = (ImageView) root.findViewById(R.id.menu_iv);
        floatButton = (ImageView) root.findViewById(R.id.float_iv);
        sketchDataGrid = (GridView) root.findViewById(R.id.sketch_data_gv);
        sketchView = (SketchView) root.findViewById(R.id.sketch_view);
        sketchView.setZOrderOnTop(false);
        sketchView.postInvalidate();
        controlLayout = root.findViewById(R.id.controlLayout);
        addButton = (ImageView) root.findViewById(R.id.btn_add);
        strokeButton = (ImageView) root.findViewById(R.id.btn_stroke);
        eraserButton = (ImageView) root.findViewById(R.id.btn_eraser);
        undoButton = (ImageView) root.findViewById(R.id.btn_undo);
        redoButton = (ImageView) root.findViewById(R.id.btn_redo);
        photoButton = (ImageView) root.findViewById(R.id.btn_photo);
        backgroundButton = (ImageView) root.findViewById(R.id.btn_background);
        dragButton = (ImageView) root.findViewById(R.id.btn_drag);
        saveButton = (ImageView) root.findViewById(R.id.btn_save);
        emptyButton = (ImageView) root.findViewById(R.id.btn_empty);
        sendButton = (ImageView) root.findViewById(R.id.btn_send);
        sendSpaceButton = (ImageView) root.findViewById(R.id.btn_send_space);
        canvasSelectButton = (ImageView) root.findViewById(R.id.canvas_select_iv);
        manyouLayout = (LinearLayout) root.findViewById(R.id.manyou_llt);
        clearLayout = (LinearLayout) root.findViewById(R.id.clear_llt);
        // Send buttons stay as the layout defines them unless showSendButtons was set before the
        // view was created.
        if (showSendButtons) {
            sendButton.setVisibility(View.VISIBLE);
            sendSpaceButton.setVisibility(View.VISIBLE);
        }
        strokeTextView.getPaint().setFakeBoldText(true);
        rightLayout.setOnClickListener(this);
        leftLayout.setOnClickListener(this);
        centerBar.setOnClickListener(this);
        showAllLayout.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
        lastPageButton.setOnClickListener(this);
        nextPageButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        manyouLayout.setOnClickListener(this);
        canvasSelectButton.setOnClickListener(this);
        sketchView.setOnDrawChangedListener(this);
        addButton.setOnClickListener(this);
        strokeButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        emptyButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
        dragButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        floatButton.setOnClickListener(this);
        // The tap position of a text shape is stored before the popup opens, so the keyboard
        // listener in onCreateView can compare against it.
        sketchView.setTextWindowCallback(new SketchView.TextWindowCallback() {
            @Override
            public void onTextWindowClick(View view, TextShape textShape) {
                textX = textShape.textX;
                textY = textShape.textY;
                showTextInput(view, textShape);
            }
        });
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        leftMenuContentView = inflater.inflate(R.layout.item_popup_sketch_leftmenu, null);
        exportLayout = leftMenuContentView.findViewById(R.id.export_llt);
        exportAllLayout = leftMenuContentView.findViewById(R.id.export_llt_all);
        exportAllLayout.setOnClickListener(this);
        exitLayout = leftMenuContentView.findViewById(R.id.exit_llt);
        exportLayout.setOnClickListener(this);
        exitLayout.setOnClickListener(this);
        strokeContentView = inflater.inflate(R.layout.popup_sketch_stroke, null);
        strokeCircle = (ImageView) strokeContentView.findViewById(R.id.stroke_circle);
        strokeAlphaCircle = (ImageView) strokeContentView.findViewById(R.id.stroke_alpha_circle);
        strokeSeekBar = (SeekBar) strokeContentView.findViewById(R.id.stroke_seekbar);
        strokeAlphaSeekBar = (SeekBar) strokeContentView.findViewById(R.id.stroke_alpha_seekbar);
        strokeTypeGroup = (RadioGroup) strokeContentView.findViewById(R.id.stroke_type_radio_group);
        strokeColorGroup = (RadioGroup) strokeContentView.findViewById(R.id.stroke_color_radio_group);
        eraserContentView = inflater.inflate(R.layout.popup_sketch_eraser, null);
        eraserStrokeCircle = (ImageView) eraserContentView.findViewById(R.id.stroke_circle);
        eraserSeekBar = (SeekBar) eraserContentView.findViewById(R.id.stroke_seekbar);
        toggleGroup = (ToggleViewGroup) eraserContentView.findViewById(R.id.toggle);
        // Status 1 of the eraser popup's toggle resets the whole board; other statuses do nothing
        // here.
        toggleGroup.setStatusListener(new ToggleViewGroup.StatusListener() {
            @Override
            public void onStatusChanged(int status) {
                if (status == 1) {
                    sketchView.resetAll();
                }
            }
        });
        eraserSizeLayout = (RelativeLayout) eraserContentView.findViewById(R.id.strock_llt);
        eraserSizeLayout1 = (RelativeLayout) eraserContentView.findViewById(R.id.strock_llt1);
        eraserSizeLayout2 = (RelativeLayout) eraserContentView.findViewById(R.id.strock_llt2);
        eraserCircle = (ImageView) eraserContentView.findViewById(R.id.eraser_circle);
        eraserCircle1 = (ImageView) eraserContentView.findViewById(R.id.eraser_circle1);
        eraserCircle2 = (ImageView) eraserContentView.findViewById(R.id.eraser_circle2);
        eraserSizeCircle = (ImageView) eraserContentView.findViewById(R.id.strock_circle);
        eraserSizeCircle1 = (ImageView) eraserContentView.findViewById(R.id.strock_circle1);
        eraserSizeCircle2 = (ImageView) eraserContentView.findViewById(R.id.strock_circle2);
        eraserSizeLayout.setOnClickListener(this);
        eraserSizeLayout1.setOnClickListener(this);
        eraserSizeLayout2.setOnClickListener(this);
        // The text popup's EditText is kept so showTextInput can focus it and read its text, size
        // and max width.
        textContentView = inflater.inflate(R.layout.popup_sketch_text, null);
        textEdit = (EditText) textContentView.findViewById(R.id.text_pupwindow_et);
        setupSketchSizeListener();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Clears the shared accelerator when the fragment pauses; onDestroy releases it instead.
        super.onPause();
        Accelerator accelerator = AcceleratorManager.getInstance().getAccelerator();
        if (accelerator != null) {
            accelerator.clear();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Adds another pre-draw listener. It only records sizes while the static height and width
        // are both still zero.
        setupSketchSizeListener();
    }

    /**
     * The listener returns true, so drawing continues, and it stays registered. It fills the
     * static size fields only on the first pass where both sketchHeight and sketchWidth are zero.
     * The log after registration prints the values as they are at that moment, before any pre-draw
     * pass has run.
     */
    private void setupSketchSizeListener() {
        sketchView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    public boolean onPreDraw() {
                        if (sketchHeight == 0 && sketchWidth == 0) {
                            sketchHeight = sketchView.getMeasuredHeight();
                            sketchWidth = sketchView.getMeasuredWidth();
                            sketchRight = sketchView.getRight();
                            sketchBottom = sketchView.getBottom();
                            Log.i("onPreDraw", sketchHeight + "  " + sketchWidth);
                            // The decor view sizes come from the activity window, so getActivity()
                            // must be non-null when the first pass runs.
                            decorHeight = getActivity().getWindow().getDecorView().getMeasuredHeight();
                            decorWidth = getActivity().getWindow().getDecorView().getMeasuredWidth();
                            Log.i("onPreDraw", "decor height:" + decorHeight + "   width:" + decorWidth);
                            Log.i("onPreDraw", "controlLayout  height:" + controlLayout.getMeasuredHeight() + "   width:" + controlLayout.getMeasuredWidth());
                        }
                        return true;
                    }
                }
        );
        Log.i("getSketchSize", sketchHeight + "  " + sketchWidth);
    }

    /**
     * Static, so every instance of the fragment shares these values. They are written by the
     * pre-draw listener, and sketchHeight is read by the keyboard listener.
     */
    public static int sketchHeight, sketchWidth, sketchRight, sketchBottom;
    public static int decorHeight, decorWidth;

    /**
     * Keeps the undo and redo icons in line with the page's pen history. With no pens or no
     * current pen, both show disabled and nothing else is checked.
     */
    @Override
    public void onDrawChanged() {
        if (!(sketchView.sketchData.pens.size() != 0 && sketchView.sketchData.currentPen != null)) {
            undoButton.setImageResource(R.drawable.ic_amdox_chexiao_disable);
            redoButton.setImageResource(R.drawable.ic_amdox_huifu_disable);
            return;
        }
        // Undo shows disabled only when the current pen is the first one and its status is neither
        // 0 nor 2. If currentPen is missing from pens, lastIndexOf returns -1, so both show
        // enabled.
        if (sketchView.sketchData.pens.lastIndexOf(sketchView.sketchData.currentPen) == 0 &&
                (sketchView.sketchData.currentPen.status != 0
                        && sketchView.sketchData.currentPen.status != 2)) {
            undoButton.setImageResource(R.drawable.ic_amdox_chexiao_disable);
        } else {
            undoButton.setImageResource(R.drawable.ic_amdox_chexiao_enable);
        }
        // Redo shows enabled when actions follow the current pen, or when it is last in the list
        // with status 1. Example: three pens with the current one at index 2 and status 1.
        if (sketchView.sketchData.pens.lastIndexOf(sketchView.sketchData.currentPen) == sketchView.sketchData.pens.size() - 1) {
            if (sketchView.sketchData.currentPen.status == 1) {
                redoButton.setImageResource(R.drawable.ic_amdox_huifu_enable);
            } else {
                redoButton.setImageResource(R.drawable.ic_amdox_huifu_disable);
            }
        } else if (sketchView.sketchData.pens.lastIndexOf(sketchView.sketchData.currentPen) < sketchView.sketchData.pens.size() - 1) {
            redoButton.setImageResource(R.drawable.ic_amdox_huifu_enable);
        }
    }

    /**
     * Makes the page grid rebind its thumbnails after the show-all handler has updated them.
     */
    private void refreshPageList() {
        pageAdapter.notifyDataSetChanged();
    }


    /**
     * First tap on the stroke tool (another mode active): restores strokeType from the radio
     * group, shows the plain pen icon and switches to stroke mode. Tap while already in stroke
     * mode: shows the "1" icon and opens the pen popup. Example: in eraser mode with paintType 3
     * the plain type 3 icon is shown, the label is set and mode 1 is entered without a popup; the
     * next tap opens it.
     */
    private void selectStrokeMode(View view) {
        resetToolHighlight();
        int strokeResId = R.drawable.ic_amdox_yuanbi_select;
        if (sketchView.getEditMode() == modeStroke) {
            if (paintPopup.paintType == 1) {
                strokeResId = R.drawable.ic_amdox_gangbi1;
            } else if (paintPopup.paintType == 2) {
                strokeResId = R.drawable.ic_amdox_yuanbi1;
            } else if (paintPopup.paintType == 3) {
                strokeResId = R.drawable.ic_amdox_yingguangbi1;
            } else if (paintPopup.paintType == 4) {
                strokeResId = R.drawable.ic_amdox_tuanbi1;
            } else if (paintPopup.paintType == 5) {
                strokeResId = R.drawable.ic_amdox_wenlibi1;
            }
            showStrokePopup(view);
        } else {
            // 按单选组恢复笔迹类型
            int id = strokeTypeGroup.getCheckedRadioButtonId();
            if (id == R.id.stroke_type_rbtn_draw) {
                strokeType = 2;
            } else if (id == R.id.stroke_type_rbtn_line) {
                strokeType = 3;
            } else if (id == R.id.stroke_type_rbtn_circle) {
                strokeType = 4;
            } else if (id == R.id.stroke_type_rbtn_rectangle) {
                strokeType = 5;
            } else if (id == R.id.stroke_type_rbtn_text) {
                strokeType = 6;
            }
            sketchView.setStrokeType(strokeType);
            if (paintPopup.paintType == 1) {
                strokeResId = R.drawable.ic_amdox_gangbi;
            } else if (paintPopup.paintType == 2) {
                strokeResId = R.drawable.ic_amdox_yuanbi;
            } else if (paintPopup.paintType == 3) {
                strokeResId = R.drawable.ic_amdox_yingguanbi;
            } else if (paintPopup.paintType == 4) {
                strokeResId = R.drawable.ic_amdox_tuanbi;
            } else if (paintPopup.paintType == 5) {
                strokeResId = R.drawable.ic_amdox_wenlibi;
            }
        }
        // The label defaults to the type 2 name, so a paintType outside 1 to 5 shows the same
        // label as 2.
        String paintName = "硬笔";
        if (paintPopup.paintType == 1) {
            paintName = "钢笔";
        } else if (paintPopup.paintType == 2) {
            paintName = "硬笔";
        } else if (paintPopup.paintType == 3) {
            paintName = "荧光笔";
        } else if (paintPopup.paintType == 4) {
            paintName = "图案笔";
        } else if (paintPopup.paintType == 5) {
            paintName = "纹理笔";
        }
        strokeTextView.setText(paintName);
        strokeButton.setImageResource(strokeResId);
        strokeTextView.setTextColor(getResources().getColor(R.color.c1486FA));
        strokeTextView.getPaint().setFakeBoldText(true);
        // The active tool is drawn at 29 dp, while resetToolHighlight puts the others back to 25
        // dp. The cast assumes the button sits in a LinearLayout.
        ViewGroup.LayoutParams strokeLayoutParams = strokeButton.getLayoutParams();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) strokeLayoutParams;
        lp.height = DensityUtil.dp2px(getContext(), 29.0f);
        lp.width = DensityUtil.dp2px(getContext(), 29.0f);
        strokeButton.setLayoutParams(lp);
        setEditMode(modeStroke);
    }

    /**
     * Every mode change from this fragment goes through here, so redPenHelper's visibility is
     * updated before the board switches mode.
     */
    private void setEditMode(int mode) {
        redPenHelper.updateVisibility(mode);
        sketchView.setEditMode(mode);
    }

    /**
     * Dispatches on view id. The eraser and select tools work as two-step toggles: the first tap
     * enters the mode, and a tap while already in that mode opens the tool's popup.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_add) {
            // The add button reuses the adapter listener's append path, including its 30 page
            // limit.
            pageAdapter.listener.onLastItemDeleted();
        } else if (id == R.id.btn_stroke) {
            selectStrokeMode(view);
        } else if (id == R.id.btn_eraser) {
            if (sketchView.getEditMode() == modeEraser) {
                highlightTool(eraserButton, R.drawable.ic_amox_cachu_enable, eraserTextView);
                showEraserPopup(contentLayout);
            } else {
                highlightTool(eraserButton, R.drawable.ic_amox_cachu_enable0, eraserTextView);
                setEditMode(modeEraser);
            }
        } else if (id == R.id.btn_undo) {
            sketchView.undo();
        } else if (id == R.id.btn_redo) {
            sketchView.redo();
        } else if (id == R.id.btn_empty) {
            confirmClearSketch();
        } else if (id == R.id.btn_save) {
            // The toolbar save button opens the dialog directly, without the storage permission
            // step that the menu exports use.
            if (sketchView.getRecordCount() == 0) {
                Toast.makeText(getActivity(), "没有可导出的内容", Toast.LENGTH_SHORT).show();
            } else {
                exportMode = 1;
                showSaveDialog();
            }
        } else if (id == R.id.btn_photo) {
            openFilePicker(2);
        } else if (id == R.id.btn_background) {
            openFilePicker(3);
        } else if (id == R.id.btn_drag) {
            // Drag mode is entered by its literal id 2 and shown by fading the other tool buttons
            // to 0.4 alpha rather than by swapping icons.
            setEditMode(2);
            highlightStrokeTool(dragButton);
        } else if (id == R.id.btn_send) {
            if (fileSavedListener != null) {
                new Thread(new Runnable() {
                    public void run() {
                        String name = "temp_" + DateUtils.formatTimestamp();
                        File file = saveBitmapWithQuality(tempDirPath, name, 50);
                        fileSavedListener.onFileSaved(file);
                    }
                }).start();
            }
        } else if (id == R.id.canvas_select_iv) {
            if (sketchView.getEditMode() == modeSelect) {
                highlightTool(canvasSelectButton, R.drawable.ic_amdox_xuanze_enable, selectTextView);
                int[] viewlocation = new int[2];
                canvasSelectButton.getLocationInWindow(viewlocation);
                int[] containerLocation = new int[2];
                contentLayout.getLocationInWindow(containerLocation);
                // The popup's bottom sits 10 dp above the tool bar, and x centres the popup on the
                // button. Example: button x 400, button width 60, popup width 200 give x = 400 -
                // 100 + 30 = 330.
                int popupY = containerLocation[1] - ScreenUtil.dp2px(getContext(), 10.0f) - selectAllPopup.getHeight();
                selectAllPopup.showAtLocation(sketchView, Gravity.NO_GRAVITY, viewlocation[0] - selectAllPopup.getWidth() / 2 + canvasSelectButton.getWidth() / 2, popupY);
            } else {
                highlightTool(canvasSelectButton, R.drawable.ic_amdox_xuanze_enable0, selectTextView);
                setEditMode(modeSelect);
            }
        } else if (id == R.id.manyou_llt) {
            setEditMode(modeShowAll);
        } else if (id == R.id.menu_iv) {
            showMainMenuPopup(leftLayout);
        } else if (id == R.id.last_page_iv) {
            if (sketchView.getEditMode() == modeSelect) {
                sketchView.getInstant().getModeById(modeSelect).clearBuffer();
            }
            // Any selection buffer is cleared first. The index is then moved and the page switched
            // through onSelected. Staying in range depends on updatePageButtons having disabled
            // the previous arrow on the first page.
            pageAdapter.selectedPosition--;
            pageAdapter.listener.onSelected(pages.get(pageAdapter.selectedPosition), pageAdapter.selectedPosition);
        } else if (id == R.id.next_page_iv) {
            if (sketchView.getEditMode() == modeSelect) {
                sketchView.getInstant().getModeById(modeSelect).clearBuffer();
            }
            // Mirrors the previous button; the next arrow is disabled on the last page, which
            // keeps pages.get in range.
            pageAdapter.selectedPosition++;
            pageAdapter.listener.onSelected(pages.get(pageAdapter.selectedPosition), pageAdapter.selectedPosition);
        } else if (id == R.id.clear_llt) {
            confirmClearSketch();
            eraserPopup.dismiss();
        } else if (id == R.id.strock_llt) {
            // The three eraser sizes set widths 40, 60 and 100. Only the chosen size's marker is
            // shown, and the popup closes.
            this.showOnlyStrokeView(eraserSizeCircle);
            EraserMode eraserMode = (EraserMode) sketchView.getInstant().getModeById(modeEraser);
            eraserMode.setEraserWidth(40.0f);
            eraserPopup.dismiss();
        } else if (id == R.id.strock_llt1) {
            this.showOnlyStrokeView(eraserSizeCircle1);
            EraserMode eraserMode = (EraserMode) sketchView.getInstant().getModeById(modeEraser);
            eraserMode.setEraserWidth(60.0f);
            eraserPopup.dismiss();
        } else if (id == R.id.strock_llt2) {
            this.showOnlyStrokeView(eraserSizeCircle2);
            EraserMode eraserMode = (EraserMode) sketchView.getInstant().getModeById(modeEraser);
            eraserMode.setEraserWidth(100.0f);
            eraserPopup.dismiss();
        } else if (id == R.id.showall_llt) {
            // Before the chooser opens, the current page's thumbnail is refreshed. Afterwards
            // onModeStart is called on the mode whose id equals state.penSize, and the grid is
            // rebound so the new thumbnail appears.
            if (sketchView.sketchData.penSize == 1) {
                sketchView.getInstant().getModeById(modeStroke).onModeStart();
            }
            sketchView.updateThumbnail();
            pageSelectPopup.setPopupWidth(rightLayout.getWidth());
            pageSelectPopup.showAtAnchor(rightLayout);
            pageSelectView.setImageResource(R.drawable.ic_amdox_zhankai_enable);
            sketchView.getInstant().getModeById(sketchView.getInstant().state.penSize).onModeStart();
            sketchView.postInvalidate();
            refreshPageList();
        } else if (id == R.id.export_llt) {
            if (sketchView.getRecordCount() == 0) {
                Toast.makeText(getActivity(), "没有可导出的内容", Toast.LENGTH_SHORT).show();
            } else {
                exportMode = 1;
                // From API 23 the storage permission is requested at run time with code 1 when
                // missing; below that it was granted at install, so the dialog opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int check = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (check != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        showSaveDialog();
                    }
                } else {
                    showSaveDialog();
                }
            }
        } else if (id == R.id.exit_llt) {
            // Finishes the activity and then ends the whole process.
            getActivity().finish();
            System.exit(0);
        } else if (id == R.id.export_llt_all) {
            if (sketchView.getRecordCount() == 0) {
                Toast.makeText(getActivity(), "没有可导出的内容", Toast.LENGTH_SHORT).show();
            } else {
                exportMode = 2;
                // Same permission step as the single export but with code 3, which
                // onRequestPermissionsResult also routes to the save dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int check = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (check != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                    } else {
                        showSaveDialog();
                    }
                } else {
                    showSaveDialog();
                }
            }
        } else if (id == R.id.more_llt) {
            // A popupState other than -1 or 0 opens the graphical popup instead of the tool list.
            if (MoreToolPopup.popupState != -1 && MoreToolPopup.popupState != 0) {
                moreToolPopup.openGraphicalPopup();
            } else {
                moreToolPopup.show();
            }
        }
    }

    /**
     * 保存所有页面的位图
     */
    public void saveAllPages(final String bookName) {
        // Rendering and writing run on the io scheduler; the toast and canvas restore run on the
        // main thread. Pages are written in list order as 1.png, 2.png, ... into
        // photoDirPath/<bookName>/, replacing files of the same name. An exception or a failed
        // write on a page, or while rendering, ends the export with a failure toast and the same
        // canvas restore.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                String dirPath = photoDirPath + bookName + "/";
                int i = 0;
                // renderBitmaps runs inside subscribe, so all pages are rendered on the io thread
                // before the files are written.
                for (Bitmap resultBitmap : sketchView.renderBitmaps(pages)) {
                    String fileName = (++i) + ".png";
                    if (!fileName.contains(".png")) {
                        fileName += ".png";
                    }
                    try {
                        File dirFile = new File(dirPath);
                        // Creates the export folder and any missing parent folders before the
                        // first page is written.
                        if (!dirFile.exists()) {
                            dirFile.mkdirs();
                        }
                        File file = new File(dirPath, fileName);
                        if (file.exists()) {
                            file.delete();
                        }
                        file.createNewFile();
                        FileOutputStream fos = new FileOutputStream(file);
                        Log.e(TAG, "saveInOI: " + System.currentTimeMillis());
                        // compress reports a failed write by returning false.
                        boolean written = resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        Log.e(TAG, "saveInOI: " + System.currentTimeMillis());
                        fos.close();
                        if (!written) throw new IOException(fileName + " was not written");
                        // Each page bitmap is recycled after its file is closed and checked, so
                        // its pixel memory is freed before the next page is written.
                        resultBitmap.recycle();
                    } catch (Exception e) {
                        emitter.onError(e);
                        return;
                    }
                }
                // The folder path is emitted once, after the last page, and shown as a toast on
                // the main thread.
                emitter.onNext(dirPath);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        showSavedPath((String) o);
                    }

                    public void showSavedPath(String path) {
                        Toast.makeText(getActivity(), path, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getActivity(), "保存失败！", Toast.LENGTH_SHORT).show();
                        // Runs the same completion step after the failure toast, because RxJava
                        // does not call onComplete after onError.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        // Once every page has been written, or the export failed, re-applies the
                        // current page's data to sketchView and makes the canvas visible again.
                        sketchView.updateSketch(sketchView.sketchData);
                        setSketchVisible(true);
                        sketchView.invalidate();
                    }
                });
    }

    // 只显示其中一个橡皮擦尺寸标记
    private void showOnlyStrokeView(View onlyView) {
        eraserSizeCircle.setVisibility(View.GONE);
        eraserSizeCircle1.setVisibility(View.GONE);
        eraserSizeCircle2.setVisibility(View.GONE);
        onlyView.setVisibility(View.VISIBLE);
    }

    /**
     * mode becomes the request code (2 inserts an image, 3 sets the background). The selector runs
     * in single mode with the camera option and the last selection as its default. location holds
     * sketchView's x, y minus the status bar height, width and height, so the selector knows where
     * the board is on screen.
     */
    private void openFilePicker(int mode) {
        MultiImageSelector instance = MultiImageSelector.getInstance(getActivity());
        instance.setShowCamera(true);
        instance.setMaxSelectCount(9);
        instance.setSingleMode();

        instance.setDefaultList(selectedPaths);
        Rect rect = new Rect();
        sketchView.getLocalVisibleRect(rect);
        int[] location = new int[4];
        sketchView.getLocationInWindow(location);
        location[1] -= ScreenUtil.getStatusBarHeight(activity);
        location[2] = sketchView.getWidth();
        location[3] = sketchView.getHeight();
        instance.start(this, location, mode);
    }

    /**
     * The dialog is shown first, then its name is set to a timestamp and selected so typing
     * replaces it, and the keyboard is raised.
     */
    private void showSaveDialog() {
        saveDialog.show();
        fileNameEdit.setText(DateUtils.formatTimestamp());
        fileNameEdit.selectAll();
        ScreenUtil.showKeyboard(sketchView);
    }

    /**
     * Returns null when no file exists at the path; otherwise decodes it through
     * BitmapUtils.decodeScaledFile with a factor of 0.5.
     */
    public Bitmap loadBitmapFile(String fileName) {
        if ((new File(fileName)).exists()) {
            return BitmapUtils.decodeScaledFile(getContext(), fileName, .5f);
        }
        return null;
    }

    public Bitmap loadBitmap(String imgName) {
        // Paths containing the external storage directory are read as files; everything else is
        // treated as an asset name.
        if (imgName.contains(Environment.getExternalStorageDirectory().toString())) {
            return loadBitmapFile(imgName);
        }
        return loadBitmapResource(imgName);
    }

    /**
     * Decodes an image packaged as an app asset by name.
     */
    public Bitmap loadBitmapResource(String imgName) {
        return BitmapUtils.decodeAsset(getContext(), imgName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // FilePicker gets every result first, before this fragment handles its own request codes.
        FilePicker.onActivityResult(this, requestCode, resultCode, data);
        // Request codes: 2 inserts a picked image, 3 sets the page
        // background, 4 returns from the overlay permission screen, 6 and 7 return from the
        // all-files access screen for saving, and 5 leads to the screenshot crop.
        if (resultCode == Activity.RESULT_OK) {
            String imgPath = "";
            if (requestCode == 2) {
                // Selector results are read under the key "select_result". An empty or missing
                // list shows a toast and stops.
                selectedPaths = data.getStringArrayListExtra("select_result");
                if (selectedPaths != null && selectedPaths.size() == 1) {
                    imgPath = selectedPaths.get(0);
                } else if (selectedPaths == null || selectedPaths.size() == 0) {
                    Toast.makeText(getActivity(), "图片加载失败,请重试!", Toast.LENGTH_LONG).show();
                    return;
                }
                Bitmap bitmap = loadBitmap(imgPath);
                // A missing file, or one that is no image, gives no bitmap.
                if (bitmap == null) {
                    Toast.makeText(getActivity(), "图片加载失败,请重试!", Toast.LENGTH_LONG).show();
                    return;
                }
                ImageShape imageShape = new ImageShape();
                imageShape.bitmap = bitmap;
                // The new Paint copies the current stroke paint, so later pen changes do not alter
                // the inserted image's paint.
                imageShape.paint = new Paint(sketchView.getInstant().getSketchView().strokePaint);
                float left = 0, top = 0;
                float width = bitmap.getWidth(), height = bitmap.getHeight();
                ScreenUtil.getScreenWidth(getContext());
                // Bounds start at the origin with the bitmap's own size; the matrix below moves
                // them.
                imageShape.bounds = new RectF(0 + left, 0 + top, width + left, height + top);
                // 图片居中放置
                Matrix m = new Matrix();
                // Centres the image with integer division. Example: a 1000 x 800 board and a 400 x
                // 300 image give a translation of (300, 250).
                m.setTranslate(sketchView.getWidth() / 2 - bitmap.getWidth() / 2, sketchView.getHeight() / 2 - bitmap.getHeight() / 2);
                imageShape.transform(m);
                sketchView.getInstant().getState().shapes.add(imageShape);
                BusEvents.postDefault();
                // After it is added to the page's shapes, the board switches to select mode (3)
                // and the new image is recorded in a SelectionAction for undo, then selected.
                sketchView.getInstant().setMode(modeSelect);
                SelectMode selectMode = (SelectMode) sketchView.getInstant().getModeById(modeSelect);
                SelectionAction selectionAction = new SelectionAction(sketchView.sketchData);
                selectionAction.addElement(imageShape);
                selectMode.pushAction(selectionAction);//添加Action
                selectMode.selectShape(imageShape);
            } else if (requestCode == 3) {
                selectedPaths = data.getStringArrayListExtra("select_result");
                if (selectedPaths != null && selectedPaths.size() == 1) {
                    imgPath = selectedPaths.get(0);
                } else if (selectedPaths == null || selectedPaths.size() == 0) {
                    Toast.makeText(getActivity(), "图片加载失败,请重试!", Toast.LENGTH_LONG).show();
                    return;
                }
                // The selected path is handed to sketchView, which sets it as the page background.
                sketchView.setBackgroundByPath(imgPath);
                Log.i("imgPath", imgPath);
            } else if (requestCode == 4) {
                // Starts FloatingService only when drawing over other apps is allowed after
                // returning from the overlay screen.
                if (!Settings.canDrawOverlays(getContext())) {
                    Toast.makeText(getContext(), "授权失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "授权成功", Toast.LENGTH_SHORT).show();
                    getContext().startService(new Intent(getContext(), FloatingService.class));
                }
            } else if (requestCode == requestSaveAll || requestCode == requestSaveCurrent) {
                // These codes come only from the API 30 branch of checkStoragePermission, where
                // isExternalStorageManager exists. The save dialog opens only if access was
                // granted.
                if (Environment.isExternalStorageManager()) {
                    showSaveDialog();
                }
            } else if (requestCode == 5) {
                shareScreenshot();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // The all-files access screen is checked again on a cancelled result too, so a grant
            // made there still opens the save dialog. The screenshot code leads to the capture
            // here without a check.
            if (requestCode == requestSaveAll || requestCode == requestSaveCurrent) {
                if (Environment.isExternalStorageManager()) {
                    showSaveDialog();
                }
            } else if (requestCode == requestScreenshot) {
                shareScreenshot();
            }
        }
    }

    /**
     * Places the eraser popup with the same formula as the select popup: centred on the eraser
     * button, with its bottom 10 dp above the tool bar.
     */
    private void showEraserPopup(View view) {
        int[] viewlocation = new int[2];
        eraserButton.getLocationInWindow(viewlocation);

        int[] containerLocation = new int[2];
        contentLayout.getLocationInWindow(containerLocation);
        int popupY = containerLocation[1] - ScreenUtil.dp2px(getContext(), 10.0f) - eraserPopup.getHeight();
        eraserPopup.showAtLocation(sketchView, Gravity.NO_GRAVITY, viewlocation[0] - eraserPopup.getWidth() / 2 + eraserButton.getWidth() / 2, popupY);
    }

    /**
     * Places the pen popup centred on the stroke button with its bottom 10 dp above the tool bar,
     * using the same formula as the eraser popup.
     */
    private void showStrokePopup(View view) {
        int[] viewlocation = new int[2];
        strokeButton.getLocationInWindow(viewlocation);

        int[] containerLocation = new int[2];
        contentLayout.getLocationInWindow(containerLocation);
        int popupY = containerLocation[1] - ScreenUtil.dp2px(getContext(), 10.0f) - paintPopup.getHeight();
        paintPopup.showAtLocation(sketchView, Gravity.NO_GRAVITY, viewlocation[0] - paintPopup.getWidth() / 2 + strokeButton.getWidth() / 2, popupY);
    }

    /**
     * The negative y offset makes the menu overlap its anchor by 10 dp.
     */
    private void showMainMenuPopup(View view) {
        mainMenuPopup.showAsDropDown(view, 0, -ScreenUtil.dp2px(getContext(), 10.0f));
    }

    /**
     * The submenu opens 83 dp right of the tapped row, which matches the width passed to
     * refreshSize for the main menu.
     */
    private void showExportPopup(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // 弹出子菜单
        exportMenuPopup.showAtLocation(sketchView, Gravity.NO_GRAVITY, location[0] + DensityUtil.dp2px(getContext(), 83.0f), location[1]);
    }

    /**
     * Opens the text popup at the shape's position. The dropdown y offset is textY minus the board
     * height: with textY 300 and a height of 1000 it is -700, that is 700 pixels above the
     * anchor's bottom edge. toggleSoftInput raises the keyboard. A new dismiss listener bound to
     * this textShape replaces the previous one on every call.
     */
    private void showTextInput(View anchor, final TextShape textShape) {
        textEdit.requestFocus();
        textPopup.showAsDropDown(anchor, textShape.textX, textShape.textY - sketchView.getHeight());
        textPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        textPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Empty text adds nothing. Otherwise the shape takes the text, the EditText's
                // size, and its max width as textAlign, and is added to the board as a stroke.
                if (!textEdit.getText().toString().equals("")) {
                    textShape.text = textEdit.getText().toString();
                    textShape.textPaint.setTextSize(textEdit.getTextSize());
                    textShape.textAlign = textEdit.getMaxWidth();
                    sketchView.addStroke(textShape);
                }
            }
        });
    }

    // Write image file
    private void saveSketchAsync(String filename) {
        new SaveImageTask().execute(filename);
    }

    /**
     * Appends ".png" only when the name does not already contain it; for example "a" becomes
     * "a.png" while "b.png.bak" stays as it is. Returns null when any step throws or compression
     * fails, otherwise the written file. The board bitmap is taken on the calling thread.
     */
    public File saveBitmapWithQuality(
            String dirPath,
            String name,
            int quality
    ) {
        String fileName = name;
        if (!fileName.contains(".png")) {
            fileName += ".png";
        }
        File file;
        FileOutputStream fos = null;
        Log.e(TAG, "saveInOI: " + System.currentTimeMillis());
        Bitmap resultBitmap = sketchView.getResultBitmap();
        Log.e(TAG, "saveInOI: " + System.currentTimeMillis());
        try {
            File dirFile = new File(dirPath);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            file = new File(dirPath, fileName);
            // An existing file is deleted, and the FileOutputStream below creates it again empty.
            if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
            }
            fos = new FileOutputStream(file);
            Log.e(TAG, "saveInOI: " + System.currentTimeMillis());
            boolean written;
            // Quality outside 1 to 100 falls back to 80. For PNG the quality value has no effect,
            // as the format is lossless.
            if (quality >= 1 && quality <= 100) {
                written = resultBitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
            } else {
                written = resultBitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
            }
            Log.e(TAG, "saveInOI: " + System.currentTimeMillis());
            fos.close();
            // compress reports a failed write by returning false.
            if (!written) throw new IOException(fileName + " was not written");
            // The board bitmap is recycled after it has been written, so it is unusable after this
            // call.
            resultBitmap.recycle();
        } catch (Exception e) {
            return null;
        }
        return file;
    }

    /**
     * Asks before wiping the board. Only the positive button acts: it resets the whole board
     * through resetAll, and dismissing the dialog any other way leaves the board unchanged.
     */
    private void confirmClearSketch() {
        new AlertDialog.Builder(getActivity())
                .setMessage("擦除手绘?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sketchView.resetAll();
                    }
                })
                .create().show();
    }

    /**
     * Fades the eraser, stroke and drag buttons to 0.4 alpha and brings the chosen one back to
     * full opacity.
     */
    private void highlightStrokeTool(ImageView selectedTool) {
        eraserButton.setAlpha(0.4f);
        strokeButton.setAlpha(0.4f);
        dragButton.setAlpha(0.4f);
        selectedTool.setAlpha(1f);
    }

    /**
     * Puts the eraser, stroke and select buttons back to 25 dp, with their plain icons and grey,
     * non-bold labels. The stroke icon is the "_select" variant for the current paintType. It then
     * gives selectedTool the passed icon, a 29 dp size and a blue bold label. The LayoutParams
     * casts require each button to sit in a LinearLayout.
     */
    private void highlightTool(ImageView selectedTool, int selectImage, TextView selectText) {
        eraserButton.setImageResource(R.drawable.ic_amox_cachu_disable);
        ViewGroup.LayoutParams eraserLayoutParams = eraserButton.getLayoutParams();
        int dp25 = DensityUtil.dp2px(getContext(), 25.0f);
        LinearLayout.LayoutParams eraserLp = (LinearLayout.LayoutParams) eraserLayoutParams;
        eraserLp.height = dp25;
        eraserLp.width = dp25;
        eraserButton.setLayoutParams(eraserLp);

        int strokeResId = R.drawable.ic_amdox_yuanbi_select;
        if (paintPopup.paintType == 1) {
            strokeResId = R.drawable.ic_amdox_gangbi_select;
        } else if (paintPopup.paintType == 2) {
            strokeResId = R.drawable.ic_amdox_yuanbi_select;
        } else if (paintPopup.paintType == 3) {
            strokeResId = R.drawable.ic_amdox_yingguangbi_select;
        } else if (paintPopup.paintType == 4) {
            strokeResId = R.drawable.ic_amdox_tuanbi_select;
        } else if (paintPopup.paintType == 5) {
            strokeResId = R.drawable.ic_amdox_wenlibi_select;
        }
        strokeButton.setImageResource(strokeResId);
        ViewGroup.LayoutParams strokeLayoutParams = strokeButton.getLayoutParams();
        LinearLayout.LayoutParams strokeLp = (LinearLayout.LayoutParams) strokeLayoutParams;
        strokeLp.height = dp25;
        strokeLp.width = dp25;
        strokeButton.setLayoutParams(strokeLp);

        canvasSelectButton.setImageResource(R.drawable.ic_amdox_xuanze_disable);
        ViewGroup.LayoutParams canvasSelectLayoutParams = canvasSelectButton.getLayoutParams();
        LinearLayout.LayoutParams canvasSelectLp = (LinearLayout.LayoutParams) canvasSelectLayoutParams;
        canvasSelectLp.height = dp25;
        canvasSelectLp.width = dp25;
        canvasSelectButton.setLayoutParams(canvasSelectLp);

        selectTextView.setTextColor(getResources().getColor(R.color.c666666));
        strokeTextView.setTextColor(getResources().getColor(R.color.c666666));
        eraserTextView.setTextColor(getResources().getColor(R.color.c666666));

        selectTextView.getPaint().setFakeBoldText(false);
        strokeTextView.getPaint().setFakeBoldText(false);
        eraserTextView.getPaint().setFakeBoldText(false);

        selectedTool.setImageResource(selectImage);
        selectText.setTextColor(getResources().getColor(R.color.c1486FA));
        selectText.getPaint().setFakeBoldText(true);
        ViewGroup.LayoutParams layoutParams = selectedTool.getLayoutParams();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutParams;
        lp.height = DensityUtil.dp2px(getContext(), 29.0f);
        lp.width = DensityUtil.dp2px(getContext(), 29.0f);
        selectedTool.setLayoutParams(lp);
    }

    /**
     * Same reset as the first half of highlightTool, except that the stroke icon is left as it is
     * and no tool is highlighted afterwards; selectStrokeMode sets the stroke icon itself.
     */
    private void resetToolHighlight() {
        eraserButton.setImageResource(R.drawable.ic_amox_cachu_disable);
        ViewGroup.LayoutParams eraserLayoutParams = eraserButton.getLayoutParams();
        int dp25 = DensityUtil.dp2px(getContext(), 25.0f);
        LinearLayout.LayoutParams eraserLp = (LinearLayout.LayoutParams) eraserLayoutParams;
        eraserLp.height = dp25;
        eraserLp.width = dp25;
        eraserButton.setLayoutParams(eraserLp);

        ViewGroup.LayoutParams strokeLayoutParams = strokeButton.getLayoutParams();
        LinearLayout.LayoutParams strokeLp = (LinearLayout.LayoutParams) strokeLayoutParams;
        strokeLp.height = dp25;
        strokeLp.width = dp25;
        strokeButton.setLayoutParams(strokeLp);

        canvasSelectButton.setImageResource(R.drawable.ic_amdox_xuanze_disable);
        ViewGroup.LayoutParams canvasSelectLayoutParams = canvasSelectButton.getLayoutParams();
        LinearLayout.LayoutParams canvasSelectLp = (LinearLayout.LayoutParams) canvasSelectLayoutParams;
        canvasSelectLp.height = dp25;
        canvasSelectLp.width = dp25;
        canvasSelectButton.setLayoutParams(canvasSelectLp);

        selectTextView.setTextColor(getResources().getColor(R.color.c666666));
        strokeTextView.setTextColor(getResources().getColor(R.color.c666666));
        eraserTextView.setTextColor(getResources().getColor(R.color.c666666));

        selectTextView.getPaint().setFakeBoldText(false);
        strokeTextView.getPaint().setFakeBoldText(false);
        eraserTextView.getPaint().setFakeBoldText(false);
    }

    /**
     * Called by EventBus on the main thread. EventBus dispatches by event class, so this handler
     * and shield both receive every IdentifiedData and each one filters by id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void switchToSelectMode(IdentifiedData identifiedData) {
        if (identifiedData.id == BusEvents.TYPE_DEFAULT) {// 切换到选择模式
            highlightTool(canvasSelectButton, R.drawable.ic_amdox_xuanze_enable, selectTextView);
            setEditMode(modeSelect);
        }
    }

    /**
     * An event of type TYPE_STATE with data 1 makes the tool bar layout intercept touches, and any
     * other value releases it. The cast requires contentLayout to be an InterceptLinearLayout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void shield(IdentifiedData<Integer> identifiedData) {
        // 拦截触摸
        if (identifiedData.id == BusEvents.TYPE_STATE) {
            if (identifiedData.data == 1) {// 禁止触摸
                ((InterceptLinearLayout) contentLayout).interceptTouch = true;
            } else {// 恢复触摸
                ((InterceptLinearLayout) contentLayout).interceptTouch = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared accelerator, if one exists, and unregisters from EventBus to match
        // the registration in onCreateView.
        Accelerator accelerator = AcceleratorManager.getInstance().getAccelerator();
        if (accelerator != null) {
            accelerator.release();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Saves the current page without blocking the UI. A progress dialog is shown on the main
     * thread, the file is written in the background to photoDirPath, and back on the main thread
     * either the saved path or a failure message is shown. The dialog is then closed and the board
     * redrawn.
     */
    class SaveImageTask extends AsyncTask<String, Object, File> {
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new AlertDialog.Builder(activity)
                    .setTitle("保存画板")
                    .setMessage("保存中...")
                    .show();
        }

        protected File doInBackground(String... names) {
            return saveBitmap(photoDirPath, names[0]);
        }

        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            // A null file means saveBitmapWithQuality caught an error or compression failed.
            if (file != null && file.exists()) {
                Toast.makeText(getActivity(), file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "保存失败！", Toast.LENGTH_SHORT).show();
            }
            // As in the show-all handler, a penSize of 1 restarts the stroke mode before the board
            // is redrawn.
            if (sketchView.sketchData.penSize == 1) {
                sketchView.getInstant().getModeById(modeStroke).onModeStart();
            }
            sketchView.invalidate();
            progressDialog.dismiss();
        }
    }

    /**
     * Receives the quick export from the send button. It is called on a background thread, and the
     * file is null if the save failed.
     */
    public interface OnFileSavedListener {
        void onFileSaved(File file);
    }

}
