package com.bribetor.icity.ui.wallet.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 城市列表 of the money-out screen: the same area rows (AREA_NAME) as WalletSecondSelectCityAdapter.
 */
public class WalletSelectCityAdapter extends WalletSecondSelectCityAdapter {

	public WalletSelectCityAdapter(List<Map<String, String>> citysList, Context context) {
		super(citysList, context);
	}
}
