/*
 * Base for list rows: each subclass supplies its row view through the shared inflating helper, and
 * every row starts out enabled.
 */
package cn.zendelio.mro.lt.adpter.old.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.zendelio.mro.lt.adpter.old.views.ItemView;

public abstract class Item {
	public boolean enabled = true;

	public abstract ItemView newView(Context context, ViewGroup parent);

	protected static ItemView createCellFromXml(Context context, int resId, ViewGroup root) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// False for attachToRoot lets root size the view without adding it to root; the cast fails
		// if the layout's root view does not implement ItemView.
		return (ItemView) inflater.inflate(resId, root, false);
	}
}
