package com.cyvotix.view;

import android.content.Context;

import com.bribetor.icity.widget.FlowRadioView;

/**
 * A dot of the banner's page indicator: the app's FlowRadioView (setSelected / cancleSelected).
 */
public class IptvRadioView extends FlowRadioView {

	public IptvRadioView(Context context, int width) {
		super(context, width);
	}
}
