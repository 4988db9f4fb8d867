/*
 * Names three kinds of layout manager: linear, grid and staggered grid.
 */
package com.sysato.community.view;

public enum OnRecyclerViewScrollListener$LAYOUT_MANAGER_TYPE {
    LINEAR,
    GRID,
    STAGGERED_GRID;
}
