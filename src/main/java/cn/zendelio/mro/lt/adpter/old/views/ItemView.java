/*
 * Row views receive their item and its list position through setObject.
 */
package cn.zendelio.mro.lt.adpter.old.views;

import cn.zendelio.mro.lt.adpter.old.model.Item;

public interface ItemView {

	void setObject(Item mItem, int position);

	void prepareItemView();
}
