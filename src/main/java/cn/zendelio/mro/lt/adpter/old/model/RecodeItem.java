/*
 * Row with no data of its own; its view comes from inflating the recode_view layout under the
 * given parent.
 */
package cn.zendelio.mro.lt.adpter.old.model;

import android.content.Context;
import android.view.ViewGroup;

import cn.zendelio.mro.lt.R;
import cn.zendelio.mro.lt.adpter.old.views.ItemView;

public class RecodeItem extends Item {

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return createCellFromXml(context, R.layout.recode_view, parent);
	}

}
