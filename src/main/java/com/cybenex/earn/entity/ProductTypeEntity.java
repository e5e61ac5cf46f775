package com.cybenex.earn.entity;

/**
 * One spec of a product. choose is local selection state and starts false.
 */
public class ProductTypeEntity {
	private String id; // id
	private String Name; // 名称
	private String Inventory; // 库存
	private boolean choose;

	public String getId() {
		return id;
	}

	public String getName() {
		return Name;
	}

	public String getInventory() {
		return Inventory;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}

}
