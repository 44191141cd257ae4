package gui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Scrolling grid used by the shop and airplane lists (a framework GridView).
 */
public class TwoWayGridView extends GridView implements TwoWayAdapterView<ListAdapter> {

	/**
	 * The constructors mirror GridView's. The AttributeSet ones are needed to inflate the grid
	 * from layout XML.
	 */
	public TwoWayGridView(Context context) {
		super(context);
	}

	public TwoWayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TwoWayGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
