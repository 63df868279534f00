package com.cyvotix.utils;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Price and order state of a movie's product, from the cached product and order lists.
 */
public class CheckMoneyAndOrder {

	/**
	 * The product's price from Cache.INDEX_PRODUCT_LIST; 0 (free) when it is not listed.
	 */
	public double checkMoney(String productCode) {
		List<Map<String, Object>> products = Cache.INDEX_PRODUCT_LIST;
		if (products != null) {
			for (Map<String, Object> product : products) {
				if (String.valueOf(product.get("productCode")).equals(productCode)) {
					return Double.parseDouble(String.valueOf(product.get("money")));
				}
			}
		}
		return 0;
	}

	/**
	 * True when the user's product orders (Cache.INDEX_PRODUCTORDER_LIST) hold the product.
	 */
	public boolean checkFlag(String productCode, Context context) {
		List<Map<String, Object>> orders = Cache.INDEX_PRODUCTORDER_LIST;
		if (orders != null) {
			for (Map<String, Object> order : orders) {
				if (String.valueOf(order.get("productCode")).equals(productCode)) {
					return true;
				}
			}
		}
		return false;
	}
}
