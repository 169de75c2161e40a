/*
 * A bound service holding at most one MediaPlayer for one stream URL, which restarts from the
 * beginning whenever it finishes. Clients bind, reach the service through LocalBinder, call
 * putMedia with a URL, then start, pause and stop; stop releases the player so the next putMedia
 * can load another URL. Static helpers post and cancel one notification that reopens
 * ListenActivity with a song id, and setReadyListener forwards phone call state changes to the
 * client.
 */
package vn.zenberel.service;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;

import vn.bradadex.application24.R;

import vn.zenberel.english.ListenActivity;

public class MediaPlayerService extends Service  implements MediaPlayer.OnCompletionListener
{

	/**
	 * Shared by addNotification and removeNotification, so posting again replaces the notification
	 * and removing cancels that same one.
	 */
	public static int		FM_NOTIFICATION_ID = 1000;

	public static String	ACTION_OPEN_FORM_NOTIFY	= "ACTIONNOTIFY";
	public static String	SONGID					= "SONGID";

	private MediaPlayer		mplayer;

	// Binder given to clients
	public final IBinder	localBinder				= new LocalBinder();
	private ReadyListener readyListener;
	/**
	 * Stays -1 until a client sets it; the service only stores it.
	 */
	private int idSong = -1;

	private boolean firstNotify = false;
	
	public final MediaPlayer getMplayer() {
		return mplayer;
	}

	/**
	 * Drops the reference without stopping or releasing the player.
	 */
	public final void setMplayer() {
		this.mplayer = null;
	}

	
	public final int getIdSong() {
		return idSong;
	}

	public final void setIdSong(int idSong) {
		this.idSong = idSong;
	}

	// Class used for the client Binder.
	public final class LocalBinder extends Binder {
		public final MediaPlayerService getService() {
			// Return this instance so clients can call public methods
			return MediaPlayerService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return localBinder;
	}

	@Override
	public void onCreate() {
	}

	/**
	 * A player is built only when none exists, so another URL needs stop() first. True means a new
	 * player was created and prepared; one that fails to load is released, so the next call builds
	 * a fresh one. prepare() runs synchronously on the calling thread.
	 */
	public final boolean putMedia(String URL) {
		boolean bLoad = false;
		if (mplayer == null) {
			mplayer = new MediaPlayer();
			mplayer.setOnCompletionListener(this);

			try {
				mplayer.setDataSource(URL);
				mplayer.prepare();
				bLoad = true;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (!bLoad) {
				mplayer.release();
				mplayer = null;
			}
		}
		return bLoad;
	}

	/**
	 * The isPlaying check makes a repeated start do nothing.
	 */
	public final void start() {
		if (mplayer != null && !mplayer.isPlaying()) mplayer.start();
	}

	/**
	 * The isPlaying check makes pause do nothing when already paused or stopped.
	 */
	public final void pause() {
		if (mplayer != null && mplayer.isPlaying()) mplayer.pause();
	}

	/**
	 * Rewinds, stops and releases, then clears the field so the next putMedia builds a new player.
	 */
	public final void stop() {
		if (mplayer != null) {
			mplayer.seekTo(0);
			mplayer.stop();
			mplayer.release();
			mplayer = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Loop playback
		mp.start();
	}

	/**
	 * Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its SONGID
	 * extra, so a tap opens ListenActivity with the latest song id; FLAG_ACTIVITY_NO_HISTORY keeps
	 * that activity out of the back stack.
	 */
	public static void addNotification(Activity mActivity, String titleLesstion, int songID) {
		int icon = R.drawable.icon;
		CharSequence tickerText = mActivity.getResources().getString(R.string.app_name);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mActivity).setSmallIcon(icon).setContentTitle(tickerText).setContentText(titleLesstion);

		Intent notificationIntent = new Intent(mActivity, ListenActivity.class);
		notificationIntent.setAction(ACTION_OPEN_FORM_NOTIFY);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		notificationIntent.putExtra(SONGID, songID);
		PendingIntent contentIntent = PendingIntent.getActivity(mActivity, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(contentIntent);

		NotificationManager nm = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(FM_NOTIFICATION_ID, mBuilder.getNotification());
	}

	public static void removeNotification(Activity ac) {
		NotificationManager nm = (NotificationManager) ac.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(FM_NOTIFICATION_ID);
	}

	/**
	 * Each call also registers a new EndCallListener with TelephonyManager for call-state events.
	 */
	public final void setReadyListener(ReadyListener readyListener) {
		this.readyListener = readyListener;
		
		EndCallListener callListener = new EndCallListener();
		TelephonyManager mTM = (TelephonyManager)
		getSystemService(Context.TELEPHONY_SERVICE);
		mTM.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
		Log.i("Listener","in side");
	}
	
	/**
	 * Maps ringing, off-hook and idle to onRinging, onHook and onIdle; events arriving while no
	 * listener is set are dropped.
	 */
	private class EndCallListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if(TelephonyManager.CALL_STATE_RINGING == state && MediaPlayerService.this.readyListener != null) {
				MediaPlayerService.this.readyListener.onRinging();
			}
			if(TelephonyManager.CALL_STATE_OFFHOOK == state && MediaPlayerService.this.readyListener != null)
			{
				MediaPlayerService.this.readyListener.onHook();
			}
			if(TelephonyManager.CALL_STATE_IDLE == state && MediaPlayerService.this.readyListener != null) {
				MediaPlayerService.this.readyListener.onIdle();
			}
		}

	}
	
	public interface  ReadyListener {

		void onRinging();
		void onHook();
		void onIdle();
	}

	public final ReadyListener getReadyListener() {
		return readyListener;
	}


}
