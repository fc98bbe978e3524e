/*
 * Sets a window up to draw its own status and navigation bar backgrounds, then keeps the decor's
 * first child padded to suit each bar. applyLollipopBars sets the flags and optional colours, and
 * stores a per-bar "below" choice as tags on that child. updateDecorPadding reads those tags and
 * forces "below" for any bar whose inset getInsetFlags reports as not applied. It then runs ten
 * checks, 50 ms apart on the main thread, that fix the child's top and bottom padding and zero its
 * margins. All state lives in view tags on the child, including the running check's Disposable.
 */
package com.ralrolor.last.statusbar;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ralrolor.last.R;
import com.ralrolor.last.utils.statusbar.metrics.BarDimens;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

final class LollipopBarHelper{

	/**
	 * Any null argument leaves that setting as it is. The flags are read once into winFlags, and
	 * the three flag checks below all use that snapshot.
	 */
	public static void applyLollipopBars(Window window,Integer statusBarColor,Integer navigationBarColor,Boolean statusBarBelow,Boolean navigationBarBelow){
		int winFlags = window.getAttributes().flags;
		if ((winFlags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) {
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}

		// The translucent flags are cleared because, while they are set, the window does not use
		// the colours passed to setStatusBarColor and setNavigationBarColor.
		if ((winFlags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		if ((winFlags&WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)==WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION){
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		if (statusBarColor!=null&&statusBarColor!= window.getStatusBarColor())
			window.setStatusBarColor(statusBarColor);
		if (navigationBarColor!=null&&navigationBarColor!= window.getNavigationBarColor())
			window.setNavigationBarColor(navigationBarColor);

		// Tags on this child carry the "below" choices to updateDecorPadding, which runs even when
		// both choices are null, so earlier tags still apply.
		View contentLayout=((ViewGroup)window.getDecorView()).getChildAt(0);//得到顶级的contentParent布局
		if (statusBarBelow!=null)
			contentLayout.setTag(R.id.tag_decor_child_statusbar_below,statusBarBelow);
		if (navigationBarBelow!=null)
			contentLayout.setTag(R.id.tag_decor_child_navigation_below,navigationBarBelow);
		updateDecorPadding(window);
	}


    public static void updateDecorPadding(final Window window){
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        View contentLayout=decorView.getChildAt(0);
        //取消上一次尚未结束的检查
        Object pendingCheck = contentLayout.getTag(R.id.tag_decor_child_check_retry);
        // The check from an earlier call is cancelled first, so two loops with different targets
        // never adjust the same padding.
        if (pendingCheck!=null&&pendingCheck instanceof Disposable){
            Disposable disposable = (Disposable) pendingCheck;
            if (!disposable.isDisposed())
                disposable.dispose();
        }

        Boolean statusBarBelow = (Boolean) contentLayout.getTag(R.id.tag_decor_child_statusbar_below);
        Boolean navigationBarBelow = (Boolean) contentLayout.getTag(R.id.tag_decor_child_navigation_below);
        boolean[] insetFlags = getInsetFlags(window);//true:inset,false:cover
        // A bar that is not inset covers the view, so it is treated as sitting above the content
        // and that edge gets zero padding. For example, with FLAG_FULLSCREEN set, insetFlags[0] is
        // false and paddingTop becomes 0.
        if (!insetFlags[0])//当前view被覆盖而不是被压缩，那么不能为0
            statusBarBelow=true;
        if (!insetFlags[1])//当前view被覆盖而不是被压缩，那么不能为0
            navigationBarBelow=true;
        // The result is written back, so a forced true stays stored for later calls until
        // applyLollipopBars sets the tag again.
        contentLayout.setTag(R.id.tag_decor_child_statusbar_below,statusBarBelow);
        contentLayout.setTag(R.id.tag_decor_child_navigation_below,navigationBarBelow);
        final Boolean finalStatusBarBelow = statusBarBelow;
        final Boolean finalNavigationBarBelow = navigationBarBelow;

        //每50毫秒检查并修正一次padding和margin，共10次
        Disposable disposableCheck = Observable.interval(50, 50, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .take(10)
                .subscribe(new Consumer<Long>() {
                    // Reset at the start of each tick, so it only reports changes found in that
                    // tick.
                    private boolean insetChanged=false;
                    @Override
                    public void accept(Long aLong) throws Exception {
                        insetChanged=false;
                        int paddingTop = contentLayout.getPaddingTop();
                        int paddingBottom = contentLayout.getPaddingBottom();
                        // A null choice leaves that edge's padding as it was.
                        if (finalStatusBarBelow!=null){
                            if (finalStatusBarBelow&&paddingTop!=0){
                                insetChanged=true;
                                paddingTop=0;
                            }else if (!finalStatusBarBelow){
                                // If content does not sit below the bar, the padding equals the
                                // bar height. For example, a height of 63 with paddingTop 0 sets
                                // paddingTop to 63.
                                int statusbarHeight=BarDimens.getStatusBarHeight(window.getContext());
                                if (paddingTop!=statusbarHeight){
                                    insetChanged=true;
                                    paddingTop=statusbarHeight;
                                }
                            }
                        }
                        if (finalNavigationBarBelow!=null){
                            if (finalNavigationBarBelow&&paddingBottom!=0){
                                insetChanged=true;
                                paddingBottom=0;
                            }else if (!finalNavigationBarBelow){
                                int navigationBarHeight=BarDimens.getNavigationBarHeight(window.getContext());
                                if (paddingBottom!=navigationBarHeight){
                                    insetChanged=true;
                                    paddingBottom=navigationBarHeight;
                                }
                            }
                        }
                        // setPadding is only called when a value differs, so ticks that find
                        // nothing to fix cause no new layout.
                        if (insetChanged)
                            contentLayout.setPadding(contentLayout.getPaddingLeft(),paddingTop,contentLayout.getPaddingRight(),paddingBottom);
                        // The cast requires the child's layout params to be
                        // FrameLayout.LayoutParams. Margins are zeroed so that the padding alone
                        // sets the offset from each bar.
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
                        if (layoutParams.topMargin!=0||layoutParams.bottomMargin!=0){
                            layoutParams.topMargin=0;
                            layoutParams.bottomMargin=0;
                            contentLayout.setLayoutParams(layoutParams);
                        }
                    }
                });
        // Stored so that the next call can dispose of this loop.
        contentLayout.setTag(R.id.tag_decor_child_check_retry,disposableCheck);
    }

    /**
     * Returns {status, navigation}, where true means the system insets the view for that bar. A
     * null window gives {false, false}.
     */
    public static boolean[] getInsetFlags(Window window){
        boolean[] insetFlags = new boolean[]{false, false};
        if (window==null)
            return insetFlags;
        WindowManager.LayoutParams params = window.getAttributes();

        if (params!=null){
            insetFlags[0]=(params.flags&WindowManager.LayoutParams.FLAG_FULLSCREEN)!=WindowManager.LayoutParams.FLAG_FULLSCREEN;
            ViewGroup decor = (ViewGroup)window.getDecorView();
            int visibility = params.systemUiVisibility | decor.getWindowSystemUiVisibility();
            // The navigation bar counts as not inset when it is hidden, or when the window does
            // not draw bar backgrounds.
            if ((visibility&View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)!=0||(params.flags&WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)==0){
                insetFlags[1]=false;
            }else
                insetFlags[1]=true;
        }
        View view = window.getDecorView();
        int insetBottom = 0;//下面导航栏的高度
        try {
            // getDeclaredField searches only the decor's own runtime class. If the field is
            // absent, the stack trace is printed and the inset stays 0.
            Field declaredField = view.getClass().getDeclaredField("mLastBottomInset");
            declaredField.setAccessible(true);
            insetBottom = declaredField.getInt(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int insetRight = 0;//横屏情况下的右护边高度
        try {
            Field declaredField = view.getClass().getDeclaredField("mLastRightInset");
            declaredField.setAccessible(true);
            insetRight = declaredField.getInt(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int insetLeft = 0;//横屏情况下的左护边高度
        try {
            Field declaredField = view.getClass().getDeclaredField("mLastLeftInset");
            declaredField.setAccessible(true);
            insetLeft = declaredField.getInt(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the bottom inset is 0 but a side inset is positive, the navigation bar is on that
        // side. For example, bottom 0 and right 126 make insetBottom 126.
        boolean isLandscape = insetBottom == 0 && insetRight > 0;
        if (isLandscape)
            insetBottom = insetRight;
        else if (insetBottom == 0 && insetLeft > 0)
            insetBottom = insetLeft;
        // The navigation inset needs both the flag test and a positive inset, so if all three
        // reflective reads fail it is false.
        insetFlags[1]=insetFlags[1]&&insetBottom>0;
        return insetFlags;
    }

}
