/*
 * Holds the upgrade result returned with the base entity's common fields.
 */
package com.braledex.douyu.entity.upgrade;

import com.braledex.douyu.entity.base.BaseEntity;

public class UpgradeEntity extends BaseEntity {

	private UpgradeResult result;

	public UpgradeResult getResult() {
		return result;
	}

	public void setResult(UpgradeResult result) {
		this.result = result;
	}

}
