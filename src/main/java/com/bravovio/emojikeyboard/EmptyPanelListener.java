/*
 * Fills KeyboardUtil.attach's listener argument while reacting to no keyboard change.
 */
package com.bravovio.emojikeyboard;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

/**
 * 键盘状态监听的空实现
 */
public final class EmptyPanelListener implements KeyboardUtil.OnKeyboardShowingListener {
    @Override
    public void onKeyboardShowing(boolean isShowing) {
    }
}
