/*
 * Shows a grid of avatar images and reports the tapped position to the caller. The constructor
 * initialises the shared ImageLoader with a default configuration and builds the display options.
 * onCreate attaches ImageAdapter. Its getView builds each image URL from the list entry and loads
 * it asynchronously, fading the cell in when loading completes. A tap sends the grid position to
 * ReadyListener and then dismisses the dialog.
 */
package vn.zenberel.extra.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

import vn.zenberel.extra.R;
import vn.zenberel.extra.imgloader.ImgLoaderInit;

public final class SelectAvataDialog extends Dialog{
	public interface ReadyListener {
		public void onItemClick (int index);
	}
	
	private Activity mActivity;
	private ReadyListener readyListener;
	/**
	 * ImageLoader.getInstance returns the library's process-wide singleton, and the constructor
	 * calls init on it.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();;
	private DisplayImageOptions options;
	/**
	 * Each entry is appended to the avatar base URL. The list size fixes how many cells the grid
	 * shows.
	 */
	ArrayList<String> arrAvatar;
	
	public SelectAvataDialog (Activity acti, ReadyListener readyListener, 
			ArrayList<String> arrAvatar) {
		super(acti, R.style.DialogTheme);
		mActivity = acti;
		this.arrAvatar = arrAvatar;
		imageLoader.init(ImageLoaderConfiguration.createDefault(mActivity));
		options = ImgLoaderInit.initOption();
		this.readyListener = readyListener;
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		setContentView (R.layout.selectavata_dialog);
						
		GridView gridview = (GridView) findViewById(R.id.gridview);
        ImageAdapter adapter = new ImageAdapter();
        gridview.setAdapter(adapter);

        gridview.setOnItemClickListener(new ItemClickListener ());
	}

	private final class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The position indexes into arrAvatar, so tapping the third cell reports 2.
			readyListener.onItemClick (position);
			dismiss ();
		}
	}

	public final class ImageAdapter extends BaseAdapter {

		@Override
		public final int getCount() {
			return arrAvatar.size();
		}

		@Override
		public final Object getItem(int position) {
			return null;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {  // nothing to recycle, inflate a new cell
            	imageView = (ImageView) getLayoutInflater ().inflate (R.layout.selectavata_dialog_item, parent, false);
            } else {
            	// A recycled cell gets a new load request for its new position, so it does not
            	// keep showing the previous image.
            	imageView = (ImageView) convertView;
            }            
            
    		// This final copy lets the anonymous loading listener below refer to the cell.
    		final ImageView view = imageView;           
        	String avatar_url = "http://avatars.example/users/" + arrAvatar.get(position);
        	imageLoader.displayImage  (avatar_url , imageView, options, 
        			new SimpleImageLoadingListener() {
						@Override
						public final void onLoadingComplete(String imageUri, 
								View loadedView, Bitmap loadedImage) {
							Animation anim = AnimationUtils.loadAnimation 
									(mActivity, R.anim.fade_in);
							// The fade-in runs only after a load completes, on the cell that
							// started the request.
							view.setAnimation(anim);
							anim.start();
						}
        		});	        	                
            return imageView;
		}
		
	}
	
}
