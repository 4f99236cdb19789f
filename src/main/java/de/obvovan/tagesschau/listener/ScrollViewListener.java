/*
 * Callback for ObservableScrollView scroll changes, receiving the new and old offsets plus a
 * height value.
 */
package de.obvovan.tagesschau.listener;

import de.obvovan.tagesschau.views.ObservableScrollView;

/**
 * allg. ScrollViewListener-Interface
 */
public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView _scrollView, int _x, int _y, int _oldX, int _oldY, int _height);
}
