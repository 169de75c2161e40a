/*
 * Button that works as a drop-down. Its entries sit in a list backing an ArrayAdapter and show in
 * a ListView inside a PopupWindow, and the button's own text is the selected entry. A tap opens
 * the popup below the button at the button's width. Choosing a row updates the selection, closes
 * the popup and then calls the optional listener. setItems must supply entries before the popup
 * can open.
 */
package vn.zenberel.extra.customview;

import java.util.ArrayList;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import vn.zenberel.extra.R;

/**
 * Spinner drawn as a button showing the selected entry; a tap opens the entries in a popup
 * ListView under it. Picking an entry selects it, closes the popup and is passed on to the
 * listener with the popup ListView (getLv()) as parent.
 */
public class PopupSpinnerView extends Button {
	private final ArrayList<String> items = new ArrayList<String>();
	private final ArrayAdapter<String> adapter;
	private final ListView lv;
	private final PopupWindow popup;
	private AdapterView.OnItemClickListener listener;
	private int selectedPosition;

	public PopupSpinnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PopupSpinner);
		// The row text colour comes from the listtextcolor attribute, black when unset. It is read
		// before the TypedArray is recycled.
		final int listTextColor = a.getColor(R.styleable.PopupSpinner_listtextcolor, Color.BLACK);
		a.recycle();
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				row.setTextColor(listTextColor);
				return row;
			}
		};
		lv = new ListView(context);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selection is updated and the popup closed before the listener runs, so
				// getSelectedPosition already returns the chosen row inside the listener.
				setSelectedPosition(position);
				popup.dismiss();
				if (listener != null) {
					listener.onItemClick(parent, view, position, id);
				}
			}
		});
		// A focusable popup with a background and outside touches enabled closes when the user
		// touches outside it.
		popup = new PopupWindow(lv, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.popuplistbg));
		popup.setOutsideTouchable(true);
	}

	@Override
	public boolean performClick() {
		// super.performClick still runs any OnClickListener and the click sound. True is returned
		// whether or not the popup opened.
		super.performClick();
		if (!items.isEmpty()) {
			popup.setWidth(getWidth());
			popup.showAsDropDown(this);
		}
		return true;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Copies the entries and selects the first one.
	 */
	public void setItems(ArrayList<String> newItems) {
		items.clear();
		items.addAll(newItems);
		adapter.notifyDataSetChanged();
		setSelectedPosition(0);
	}

	/**
	 * The popup list; the same instance for the life of this view.
	 */
	public ListView getLv() {
		return lv;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		// An out-of-range position, such as 0 on an empty list, is kept but shows empty text.
		setText(position >= 0 && position < items.size() ? items.get(position) : "");
	}
}
