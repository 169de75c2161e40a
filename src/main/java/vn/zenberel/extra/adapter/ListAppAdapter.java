/*
 * Feeds a list view with one row per app. Each row shows the app's name and description and an
 * install button that opens a market details URI built from the app's package name. getView reuses
 * a recycled row when one is passed in and finds its ViewHolder through the view tag, so child
 * views are inflated and looked up only for new rows. The list is held by reference, so rows show
 * whatever it holds when they are drawn.
 */
package vn.zenberel.extra.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import vn.zenberel.extra.R;
import vn.zenberel.extra.obj.ObjApp;

public final class ListAppAdapter extends BaseAdapter {
    /**
     * Holds the views of the row currently being bound and is overwritten on each getView call.
     */
    private ViewHolder mViewHolder;
    private LayoutInflater mInflater = null;
    private ArrayList<ObjApp> arrApps;
    private Activity mActivity;

    public ListAppAdapter(Activity _mActivity, ArrayList<ObjApp> arr) {
        arrApps = arr;
        mActivity = _mActivity;
        mInflater = LayoutInflater.from(mActivity.getBaseContext());
    }

    /**
     * A null list counts as zero rows.
     */
    final public int getCount() {
        int count = 0;
        if (arrApps != null)
            count = arrApps.size();
        return count;
    }

    /**
     * Returns the position itself rather than the ObjApp stored at that position.
     */
    final public Object getItem(int position) {
        return position;
    }

    final public long getItemId(int position) {
        return position;
    }

    final public View getView(final int position, View convertView,
                              ViewGroup parent) {

        if (convertView == null) {
            // The holder is tagged onto the new row so that later calls with this recycled view
            // skip the findViewById lookups.
            convertView = mInflater.inflate(R.layout.lsvapp_rowitem, null);
            mViewHolder = new ViewHolder();
            mViewHolder.tvwName = (TextView) convertView
                    .findViewById(R.id.tvwName_LsvApp_RowItem);
            mViewHolder.tvwDescrip = (TextView) convertView
                    .findViewById(R.id.tvwDecrip_LsvApp_RowItem);
            mViewHolder.btnInstall = (Button) convertView
                    .findViewById(R.id.btnInstall_LsvApp_RowItem);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Guards against a null or empty list; otherwise position comes from the range set by
        // getCount, so it indexes within the list.
        if (arrApps != null && arrApps.size() != 0) {
            final ObjApp objApp = arrApps.get(position);
            mViewHolder.tvwName.setText(objApp.getName());
            mViewHolder.tvwDescrip.setText(objApp.getDescription());


            mViewHolder.btnInstall.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("market://details?id=" + objApp.getPackageName()));
                    mActivity.startActivity(goToMarket);
                }
            });
        }
        return convertView;
    }

    final class ViewHolder {
        TextView tvwName;
        TextView tvwDescrip;
        Button btnInstall;
    }
}
