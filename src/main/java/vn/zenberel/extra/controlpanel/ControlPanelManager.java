/*
 * A LinearLayout that lays out toggle buttons as a grid inside a separate table layout, and shows
 * or hides itself with an animation when an action toggle changes. The calls run in order: the
 * attribute constructor reads the column count, item height, animation type and separator style;
 * init finds the table and the action button in the host Activity and creates the lists;
 * addToggleButton inflates items into listContainer; setup splits them into rows. An item click
 * first updates the check states and fades, then reports the caller's id to the CPReadyListener.
 * This class also listens to its own show and hide animations, so it can enable the items when
 * showing starts and disable them when hiding ends.
 */
package vn.zenberel.extra.controlpanel;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import vn.zenberel.extra.R;
import vn.zenberel.extra.customview.Convest;

public class ControlPanelManager extends LinearLayout implements AnimationListener {
    /**
     * Items in the order they were added; setup fills rows in this order, and the click and
     * animation code walk it.
     */
    private List<ControlPanelItem> listContainer;
    
    CPReadyListener readyRow;
    /**
     * Toggles in this list switch on their own; all others act as one group, where checking one
     * unchecks the rest.
     */
    private List<View> listFree;
    /**
     * Separator thickness in dp, for both the vertical and the horizontal lines.
     */
    private int WIDTHSPEC = 1;

    private int typeAnim;
    private int maxItemonRow;
    private int height;
    private boolean activeAnim;
    private boolean activeSeparator;
    private int colorSeparator;

    private int bgTB;
    private int bgB;

    private LinearLayout llPanelTable;
    private Animation tabup;
    private Animation tabdown;
    private LayoutInflater mInflater;
    private Context mContext;
    private int idLltTable;
    private int idBtnAction;
    ToggleButton tbAction; // Button can Toggle

    public ControlPanelManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Defaults are 6 items per row, a height of 50, separators on and animations on. A
        // resource id of -1 means the attribute is unset.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ControlPanel);
        this.idLltTable = a.getResourceId(R.styleable.ControlPanel_idTable, -1);
        this.idBtnAction = a.getResourceId(R.styleable.ControlPanel_idAction, -1);
        this.maxItemonRow = a.getInt(R.styleable.ControlPanel_column, 6);
        this.typeAnim = a.getInt(R.styleable.ControlPanel_typeAnim, 0);
        this.activeSeparator = a.getBoolean(R.styleable.ControlPanel_activeSeparator, true);
        this.activeAnim = a.getBoolean(R.styleable.ControlPanel_activeAnim, true);
        this.bgB = a.getResourceId(R.styleable.ControlPanel_bgB, -1);
        this.bgTB = a.getResourceId(R.styleable.ControlPanel_bgTB, -1);
        this.height = a.getInt(R.styleable.ControlPanel_itemHeight, 50);
        this.colorSeparator = a.getColor(R.styleable.ControlPanel_colorSeparator, 575359819);
        // Returns the TypedArray for reuse; it must not be read after this.
        a.recycle();
    }

    /**
     * This constructor sets none of the styled fields, and mContext stays null.
     */
    public ControlPanelManager(Context context) {
        super(context);
    }

    public ToggleButton getTbAction() {
        return tbAction;
    }

    /**
     * Buid ControlPanelItem add Item ---------------------------------------------
     */
    public void init(CPReadyListener readyListener) {
        // The context must be an Activity, because of the casts below, and idTable and idAction
        // must name views in its layout. Call this before addToggleButton or setup; a second call
        // starts with empty lists.
        this.readyRow = readyListener;
        listContainer = new ArrayList<ControlPanelItem>();
        listFree = new ArrayList<View>();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        llPanelTable = (LinearLayout) ((Activity) mContext).findViewById(this.idLltTable);
        llPanelTable.setOrientation(LinearLayout.VERTICAL);

        tbAction = (ToggleButton) ((Activity) mContext).findViewById(this.idBtnAction);
        tbAction.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onActionEventClick();
            }
        });
    }

    /**
     * id is handed back to the listener, iconId is a drawable, and tvwId is a string resource or
     * -1 for no label. The toggle is returned so the caller can set its state.
     */
    public ToggleButton addToggleButton(final int id, int iconId, int tvwId) {
        View view = mInflater.inflate(R.layout.item_toggle_muti, null);
        final ToggleButton item = (ToggleButton) view.findViewById(R.id.tbItemToggleWithText);
        ImageView imv = (ImageView) view.findViewById(R.id.icoItemToggleWithText);
        TextView tvw = (TextView) view.findViewById(R.id.tvwItemToggleWithText);

        if (this.bgTB != -1) {
            item.setBackgroundResource(this.bgTB);
        }

        imv.setImageResource(iconId);

        // With the default height of 50, items without a label are 50dp tall and items with one
        // are 60dp; a width of 0 with weight 1 splits the row evenly.
        if (tvwId == -1) {
            tvw.setVisibility(View.GONE);
            LayoutParams params = new LinearLayout.LayoutParams(0, Convest.getDP(mContext, this.height), 1f);
            view.setLayoutParams(params);
        } else {
            tvw.setText(tvwId);
            LayoutParams params = new LinearLayout.LayoutParams(0, Convest.getDP(mContext, this.height + 10), 1f);
            view.setLayoutParams(params);
        }

        item.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The fade and the group unchecking run first, so the listener already sees the
                // new check states.
                effectOnclick(v);
                readyRow.onButtonListener(id, v);
            }
        });
        // The inflated root goes in as the container, since setup adds that to the rows.
        listContainer.add(new ControlPanelItem(view, item, imv, tvw));
        return item;
    }

    /**
     * Call once, after all items are added. With 6 columns and 8 items, row one (items 1 to 6) is
     * added when the count is 6, and row two (items 7 and 8) when the count reaches the list size,
     * 8. With an empty list, nothing is added.
     */
    public void setup() {

        LinearLayout llPanelRow = addPanelRow();
        int rowNumber = 1;
        int countItem = 0;

        for (ControlPanelItem toogleButton : listContainer) {
            countItem++;
            llPanelRow.addView(toogleButton.getContainer());

            if (this.activeSeparator) {
                // A vertical line, full row height, follows each item unless the count equals
                // maxItemonRow.
                if (countItem != 0 && countItem != maxItemonRow) {
                    View vi = new View(mContext);
                    vi.setBackgroundColor(this.colorSeparator);
                    vi.setLayoutParams(new RelativeLayout.LayoutParams(Convest.getDP(mContext, WIDTHSPEC), LayoutParams.MATCH_PARENT));
                    llPanelRow.addView(vi);
                }
            }

            // Neu het so coloumn hoac day la vi tri cuoi cung
            if ((countItem == maxItemonRow * rowNumber) || countItem == listContainer.size()) {
                llPanelTable.addView(llPanelRow);

                // A full-width horizontal line goes under each finished row.
                if (this.activeSeparator) {
                    View vi = new View(mContext);
                    vi.setBackgroundColor(this.colorSeparator);
                    vi.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Convest.getDP(mContext, WIDTHSPEC)));
                    llPanelTable.addView(vi);
                }
                rowNumber++;
                // After the last item this fresh row stays empty and is never attached.
                llPanelRow = addPanelRow();
            }
        }
    }

    /**
     * Rows fill the table's width and wrap to the height of their tallest item.
     */
    private LinearLayout addPanelRow() {
        LinearLayout llPanel = new LinearLayout(mContext);
        llPanel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return llPanel;
    }

    public static interface CPReadyListener {
        public void onButtonListener(int buttonId, View view);
    }

    /**
     * Action event button click ---------------------------------------------
     */

    public void onActionEventClick() {
        // Checked means show (tabup) and unchecked means hide (tabdown). Each animation is loaded
        // on first use from typeAnim and then reused.
        if (tbAction.isChecked()) {

            // The animation is picked by comparing typeAnim with the integer resources for
            // drop-bottom, alpha and drop-top, and is stored for reuse.
            if (tabup == null) {
                if (typeAnim == this.getResources().getInteger(R.integer.cpnt_TYPE_DROP_BOTTOM)) {
                    tabup = AnimationUtils.loadAnimation(mContext, R.anim.cp_tabup_bottom);
                } else if (typeAnim == this.getResources().getInteger(R.integer.cpnt_TYPE_ALPHA)) {
                    tabup = AnimationUtils.loadAnimation(mContext, R.anim.cp_anim_alphashow);
                } else if (typeAnim == this.getResources().getInteger(R.integer.cpnt_TYPE_DROP_TOP)) {
                    tabup = AnimationUtils.loadAnimation(mContext, R.anim.cp_tabdown_top);
                }

                tabup.setAnimationListener(this);
            }
            tbAction.setChecked(true);
            // Made visible before the animation starts, so it can be drawn.
            setVisibility(View.VISIBLE);

            startAnimation(tabup);

        } else {
            // The panel stays visible while hiding; onAnimationEnd removes it.
            if (tabdown == null) {

                if (typeAnim == this.getResources().getInteger(R.integer.cpnt_TYPE_DROP_BOTTOM)) {
                    tabdown = AnimationUtils.loadAnimation(mContext, R.anim.cp_tabdown_bottom);
                } else if (typeAnim == this.getResources().getInteger(R.integer.cpnt_TYPE_ALPHA)) {
                    tabdown = AnimationUtils.loadAnimation(mContext, R.anim.cp_anim_alphahide);
                } else if (typeAnim == this.getResources().getInteger(R.integer.cpnt_TYPE_DROP_TOP)) {
                    tabdown = AnimationUtils.loadAnimation(mContext, R.anim.cp_tabup_top);
                }
                tabdown.setAnimationListener(this);
            }
            tbAction.setChecked(false);
            startAnimation(tabdown);
        }
    }
    
    /**
     * A click on a ToggleButton flips it before its click listener runs, so flipping it here and
     * then calling onActionEventClick acts like a tap on the action button.
     */
    public void onMenuPress() {
        if (tbAction.isChecked()) {
            tbAction.setChecked(false);
        } else {
            tbAction.setChecked(true);
        }
        onActionEventClick();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the hide animation acts here: items are disabled and gone, so a hidden panel takes
        // no taps, and then the panel itself goes.
        if (animation == tabdown) {
            for (ControlPanelItem toogleButton : listContainer) {
                toogleButton.getView().setEnabled(false);
                toogleButton.getView().setVisibility(View.GONE);
            }
            setVisibility(View.GONE);
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Only the show animation acts here; the items are enabled and shown as it begins.
        if (animation == tabup) {

            for (ControlPanelItem toogleButton : listContainer) {
                toogleButton.getView().setEnabled(true);
                toogleButton.getView().setVisibility(View.VISIBLE);
            }
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * A view that is not a ToggleButton fails the cast, and only that item gets the show fade.
     * With a null or empty list, nothing happens.
     */
    public void effectOnclick(View v) {
        boolean isToggle = true;
        if (listContainer != null && listContainer.size() > 0) {
            ToggleButton tbClick = null;
            try {
                tbClick = (ToggleButton) v;
            } catch (Exception e) {
                isToggle = false;
            }

            if (isToggle) {
            
                for (ControlPanelItem container : listContainer) {
                    // An item whose view is not a ToggleButton throws here; the empty catch skips
                    // it, and the loop goes on.
                    try {
                        ToggleButton tb = (ToggleButton) container.getView();
                        // A free toggle changes only its own fade, and the loop stops at the
                        // clicked one.
                        if (listFree.contains(tb)) {
                            if (tb.equals(tbClick) && tb.isChecked()) {
                                effectAlpha(container, true);
                                break;
                            } else if (tb.equals(tbClick) && !tb.isChecked()) {
                                effectAlpha(container, false);
                                break;
                            }
                        } // End if
                        else if (!listFree.contains(tb)) {
                            // Group example: A, B and C are not free, and A is checked. A click
                            // checks B, so B gets the hide fade, A is unchecked and gets the show
                            // fade, and C is left as it is.
                            if (tb.equals(tbClick) && tbClick.isChecked()) {
                                tbClick.setChecked(true);
                                effectAlpha(container, true);
                            } else if (tb.equals(tbClick) && !tbClick.isChecked()) {
                                tbClick.setChecked(false);
                                effectAlpha(container, false);
                            } else {
                                if (tb.isChecked()) {
                                    tb.setChecked(false);
                                    effectAlpha(container, false);
                                }
                            }

                        }
                    } catch (Exception e) {
                    }
                } // End for
            } else {
                for (ControlPanelItem container : listContainer) {
                    View tb = container.getView();
                    if (tb.equals(v)) {
                        effectAlpha(container, false);
                        break;
                    }
                }
            }
        }
    }

    /**
     * A status of true (checked) plays cp_anim_alphahide, and false plays cp_anim_alphashow. Both
     * are loaded fresh on each call, nothing runs when activeAnim is off, and the label is
     * animated only if it is visible (it is gone when there is no label).
     */
    private void effectAlpha(ControlPanelItem contaniner, boolean status) {
        Animation animAlphaShow = AnimationUtils.loadAnimation(this.mContext, R.anim.cp_anim_alphashow);
        Animation animAlphaHide = AnimationUtils.loadAnimation(this.mContext, R.anim.cp_anim_alphahide);
        if (this.activeAnim) {
            if (status) {
                contaniner.getImageView().startAnimation(animAlphaHide);

                if (contaniner.getTextView().getVisibility() == View.VISIBLE) {
                    contaniner.getTextView().startAnimation(animAlphaHide);
                }

            } else {
                contaniner.getImageView().startAnimation(animAlphaShow);
                if (contaniner.getTextView().getVisibility() == View.VISIBLE) {
                    contaniner.getTextView().startAnimation(animAlphaShow);
                }
            }
        }
    }
}
