/*
 * Callback that receives the tag layout, the clicked view and its position.
 */
package com.bribetor.icity.widget.FlowTag;

import android.view.View;

public interface OnTagClickListener
{
    void onItemClick(FlowTagLayout parent, View view, int position);
}
