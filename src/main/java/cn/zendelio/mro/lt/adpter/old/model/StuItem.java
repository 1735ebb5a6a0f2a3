/*
 * Row that carries one QueryRoadBack record and builds its view by inflating the stu_view layout.
 */
package cn.zendelio.mro.lt.adpter.old.model;

import android.content.Context;
import android.view.ViewGroup;

import cn.zendelio.mro.lt.R;
import cn.zendelio.mro.lt.adpter.old.views.ItemView;
import cn.zendelio.mro.lt.entity.response.QueryRoadBack;

public class StuItem extends Item {
	/**
	 * Stored exactly as passed to the constructor, null included; public, so any code holding the
	 * item can read or replace it.
	 */
	public QueryRoadBack mRoad;

	public StuItem(QueryRoadBack road) {
		this.mRoad = road;
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return createCellFromXml(context, R.layout.stu_view, parent);
	}

}
