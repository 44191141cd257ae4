package gui.component;

import android.view.View;
import android.widget.AdapterView;

/**
 * Adapter view type of the shop grids; carries their item-click listener.
 */
public interface TwoWayAdapterView<T> {

	/**
	 * Also a framework listener, so the grid's setOnItemClickListener takes it (or null).
	 */
	public interface OnItemClickListener extends AdapterView.OnItemClickListener {

		void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id);

		@Override
		default void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The framework callback is passed on with its parent cast. A parent that is not a
			// TwoWayAdapterView throws ClassCastException.
			onItemClick((TwoWayAdapterView<?>) parent, view, position, id);
		}
	}
}
