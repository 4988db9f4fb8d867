package com.bravovio.emojikeyboard;

import keyboard.KeyboardUtils;

/**
 * 键盘状态监听的空实现
 */
public final class EmptyPanelListener implements KeyboardUtils.PanelStateListener {
}
