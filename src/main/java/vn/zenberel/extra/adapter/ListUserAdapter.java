/*
 * Feeds a list view with one row per user, showing the username and an avatar loaded
 * asynchronously through the Universal Image Loader singleton. The constructor initialises that
 * shared loader with a default configuration and takes display options from ImgLoaderInit, so rows
 * can only load images after construction. getView recycles rows through a ViewHolder stored as
 * the view tag, builds the avatar address from the user's avatar field, and fades the image in
 * once loading completes.
 */
package vn.zenberel.extra.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

import vn.zenberel.extra.R;
import vn.zenberel.extra.imgloader.ImgLoaderInit;
import vn.zenberel.extra.obj.ObjUser;

public final class ListUserAdapter extends BaseAdapter {
    private ViewHolder mViewHolder;
    private Activity mActivity;
    private ArrayList<ObjUser> arrUser;
    private LayoutInflater mInflater = null;
    /**
     * A process-wide singleton, shared with any other code that calls ImageLoader.getInstance().
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    public ListUserAdapter(Activity _mActivity, ArrayList<ObjUser> arr) {
        arrUser = arr;
        mActivity = _mActivity;
        mInflater = LayoutInflater.from(mActivity.getBaseContext());

        // Initialises the shared loader with default settings built from this activity.
        imageLoader.init(ImageLoaderConfiguration.createDefault(mActivity));
        options = ImgLoaderInit.initOption();
    }

    /**
     * A null list counts as zero rows.
     */
    final public int getCount() {
        int count = 0;
        if (arrUser != null)
            count = arrUser.size();
        return count;
    }

    /**
     * Returns null for every position, so callers cannot reach the ObjUser through getItem.
     */
    final public Object getItem(int position) {
        return null;
    }

    final public long getItemId(int position) {
        return position;
    }

    final public View getView(final int position, View convertView,
                              ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lsvuser_rowitem, null);
            mViewHolder = new ViewHolder();
            mViewHolder.imgAvatar = (ImageView) convertView
                    .findViewById(R.id.imgAvatar_LsvUserRowItem);
            mViewHolder.tvwName = (TextView) convertView
                    .findViewById(R.id.tvwUserName_LsvUserRowItem);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // There is no null or empty check here, so this line depends on position lying below
        // arrUser.size().
        ObjUser objUser = arrUser.get(position);
        mViewHolder.tvwName.setText(objUser.getUsername());

        // The avatar address is the fixed prefix followed by the user's avatar value; avatar
        // "42.png" gives the prefix plus "42.png".
        String avatar_url = "http://avatars.example/users/"
                + objUser.getAvatar();

        // Keep this row's image view; the shared holder may point to another row when loading completes
        final ImageView imgAvatar = mViewHolder.imgAvatar;
        imageLoader.displayImage(avatar_url, imgAvatar, options,
                new SimpleImageLoadingListener() {
                    // Runs once the image has been loaded into the view. The fade_in animation is
                    // attached to the captured view and started, so each newly loaded avatar fades
                    // in.
                    @Override
                    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Animation anim = AnimationUtils.loadAnimation(mActivity,
                                R.anim.fade_in);
                        imgAvatar.setAnimation(anim);
                        anim.start();
                    }
                });

        return convertView;
    }

    final class ViewHolder {
        ImageView imgAvatar;
        TextView tvwName;
    }
}
