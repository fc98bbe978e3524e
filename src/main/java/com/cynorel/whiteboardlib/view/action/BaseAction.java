/*
 * Base of undoable actions: each keeps the board it acts on, a status starting at 0 and a type
 * code.
 */
package com.cynorel.whiteboardlib.view.action;

import com.cynorel.whiteboardlib.model.Board;

/**
 * 动作原子单一动作
 */

public abstract class BaseAction {
    public Board board;
    public int status = 0;
    public BaseAction(Board board){
        this.board = board;
    }




    /**
     * 每个Action类都要实现该方法以便于标识类型
     */
    public abstract int getActionType();
}
