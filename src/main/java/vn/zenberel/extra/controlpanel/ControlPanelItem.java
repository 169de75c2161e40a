/*
 * Holds the four views of one panel entry: the inflated root that rows lay out, the clickable
 * toggle, its icon and its label.
 */
package vn.zenberel.extra.controlpanel;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ControlPanelItem {
    private View view;
    private View container;
    private ImageView imageView;
    private TextView textView;
    
    /**
     * The container comes first and the clickable view second.
     */
    public ControlPanelItem(View container, View view,ImageView imageView, TextView textView) {
        super();
        this.view = view;
        this.container = container;
        this.imageView = imageView;
        this.textView = textView;
    }

    public View getView() {
        return view;
    }

    public View getContainer() {
        return container;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTextView() {
        return textView;
    }
}
