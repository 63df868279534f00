/*
 * Callback that receives the tag layout and the list of selected positions.
 */
package com.bribetor.icity.widget.FlowTag;

import java.util.List;

public interface OnTagSelectListener
{
    void onItemSelect(FlowTagLayout parent, List<Integer> selectedList);
}
