/*
 * Receives the food type behind the tapped menu row.
 */
package com.ht.client.view.ribbomenu;

import com.ht.client.bean.FoodTypeBean;

/**
 * Told which item of a RibbonMenuView was tapped.
 */
public interface iRibbonMenuCallback {
	void RibbonMenuItemClick(FoodTypeBean fBean);
}
