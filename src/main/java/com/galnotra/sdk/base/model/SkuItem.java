/*
 * Immutable value that holds one store item's sku, type, price, title and description as strings,
 * all set in the constructor and never changed; being Serializable, it can be passed as a
 * Serializable extra.
 */
package com.galnotra.sdk.base.model;

import java.io.Serializable;

/**
 * The store's details of one item that the game sells.
 */
public class SkuItem implements Serializable {

	private final String sku;
	private final String type;
	/**
	 * Kept as the text given, not as a number, so it is shown as is without parsing.
	 */
	private final String price;
	private final String title;
	private final String description;

	public SkuItem(String sku, String type, String price, String title, String description) {
		this.sku = sku;
		this.type = type;
		this.price = price;
		this.title = title;
		this.description = description;
	}

	public String getSku() {
		return sku;
	}

	public String getType() {
		return type;
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
