/*
 * Callback that decides, per position, whether a tag starts out selected.
 */
package com.bribetor.icity.widget.FlowTag;

public interface OnInitSelectedPosition
{
    //对默认选中项设置
    boolean isSelectedPosition(int position);
}
