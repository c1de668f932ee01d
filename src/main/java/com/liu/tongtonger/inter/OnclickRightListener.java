/*
 * Callback with no arguments that LeftFragment passes to DialogUtil for the confirm action.
 */
package com.liu.tongtonger.inter;

public interface OnclickRightListener {
    public void onClick();
}
