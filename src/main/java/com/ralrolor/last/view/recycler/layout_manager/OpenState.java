/*
 * Per-axis scroll override: Y forces scrolling on, N forces it off, UNK keeps the default.
 */
package com.ralrolor.last.view.recycler.layout_manager;

public enum OpenState {
    Y,N,UNK
}
