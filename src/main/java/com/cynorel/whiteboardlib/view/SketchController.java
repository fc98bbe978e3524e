/*
 * Holds one whiteboard's context: the view, the current board, the registered modes and the touch
 * handler chain. Modes and handlers are added by chained calls and then linked. setMode clears the
 * outgoing mode, starts the incoming one and stores the new id in the board's penSize.
 */
package com.cynorel.whiteboardlib.view;

import com.cynorel.whiteboardlib.util.Logger;
import com.cynorel.whiteboardlib.model.Board;
import com.cynorel.whiteboardlib.view.touch.TouchChain;
import com.cynorel.whiteboardlib.view.touch.TouchHandler;
import com.cynorel.whiteboardlib.view.visitor.CompositeVisitor;
import com.cynorel.whiteboardlib.view.visitor.ShapeVisitor;

import java.util.Objects;

/**
 * 包含模式，状态等在内的一个白板上下文对象
 *
 */

public class SketchController {
	/**
	 * 白板视图
	 */
 	public SketchView sketchView;


	 public SketchView getSketchView() {
		 return sketchView;
	 }

	 public void setSketchView(SketchView sketchView) {
		 this.sketchView = sketchView;
	 }

	 /**
	 * 模式对象
	 */
	public CompositeVisitor modes = new CompositeVisitor();


	/**
	 * 白板状态
	 */
	public Board state;
	/**
	 * 触摸事件处理链条
	 */
	public TouchChain touchChain = new TouchChain();

	/**
	 * Throws NullPointerException when no board has been set.
	 */
	public Board getState() {
		return Objects.requireNonNull(state);
	}

	public void setStrokeType(int type){
		getState().drawMode = type;
	}

	/**
	 * Carries the old board's drawMode into the new one; the first call copies nothing.
	 */
	public void setState(Board state) {
		if(this.state != null){
			state.drawMode = this.state.drawMode;
		}
		this.state = state;
	}

	/**
	 * 添加一个模式
	 * @param mode 模式对象
	 */
	public SketchController addMode(ShapeVisitor mode) {
		modes.addChild(mode);


		return this;
	}

	 /**
	  * 添加事件处理器
	  * @param handler 事件处理器
	  * @return 当前对象
	  */
	 public SketchController addTouchHandler(TouchHandler handler){
		touchChain.addHandler(handler);
		return this;
	 }

	 /**
	  * 根据模式Id查找模式对象
	  *
	  * @param id 模式id
	  * @return 模式对象
	  */
	public BaseSketchMode getModeById(int id){
		// Returns the first mode with this id in the order the modes were added, or null if none
		// matches; each child must be a BaseSketchMode or the cast throws.
		for(ShapeVisitor sketchMode :modes.children){
			BaseSketchMode baseSketchMode = (BaseSketchMode) sketchMode;
			if(baseSketchMode.getModeId() == id){
				return baseSketchMode;
			}
		}
		return null;
	}

	/**
	 * 根据id设置当前模式
	 *
	 * @param modeId 模式id
	 */
	public void setMode(int modeId){
		// penSize holds the outgoing id until the last line. Example: with penSize 1, setMode(5)
		// clears mode 1, starts mode 5 and then sets penSize to 5.
		sketchView.setEditMode(modeId);
		for(ShapeVisitor sketchMode :modes.children){
			//如果是当前模式且不同于新模式，则执行onReset方法 ，表示模式失效
			BaseSketchMode baseSketchMode = (BaseSketchMode) sketchMode;
			if(baseSketchMode.getModeId()==state.penSize && modeId != baseSketchMode.getModeId()){
				baseSketchMode.clearBuffer();
			}
			//如果上一个模式为3，需要执行该模式的重置方法
			else if(state.penSize == 3 && baseSketchMode.getModeId() == 3){
				// Reselecting mode 3 resets it once, at its own entry and before its onModeStart.
				baseSketchMode.clearBuffer();
			}
			//如果模式相等，则执行onResume方法 ，表示模式生效
			if(baseSketchMode.getModeId() == modeId){
				baseSketchMode.onModeStart();
			}
		}
		//重置橡皮擦的反手模式标记
		EraserMode eraserMode = (EraserMode)getModeById(5);
		// Cleared on every switch; the touch handler sets it again after calling setMode(5).
		eraserMode.isBackHand = false;
		Logger.log("EraserMode","isBackHand-eraserMode"+eraserMode.isBackHand);

		state.penSize = modeId;
	}

	/**
	 * 把所有模式链接起来
	 */
	public void linkModes(){
		modes.linkChildren();
	}
}
