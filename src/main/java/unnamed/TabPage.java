/*
 * Base for pager pages that build their view lazily. The first getOrCreateView inflates it and
 * runs onViewCreated once; every later call returns the same view without inflating again.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class TabPage {
	private View rootView;

	public View getOrCreateView(Context context, ViewGroup parent) {
		if (rootView == null) {
			rootView = createView(LayoutInflater.from(context), parent);
			onViewCreated(rootView);
		}
		return rootView;
	}

	protected abstract View createView(LayoutInflater inflater, ViewGroup container);

	protected void onViewCreated(View view) {
	}
}
