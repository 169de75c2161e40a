/*
 * Loads a lesson, splits it into sentence and translation pairs, and renders it into a TextView in
 * one of three views: the raw content, sentences with translations, or each word with its
 * pronunciation. It also turns a tap on that text into a dictionary or sentence-translation
 * dialog, and starts media downloads, playback and the discussion screen. getContent fills
 * ListenActivity.mLession on a worker thread, then posts showContent with position 0. Later
 * showContent calls reuse the same lesson. The static fields html, i, sentence, word, isPronuning
 * and shown are shared by every call and by the worker threads.
 */
package vn.zenberel.english;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.jsoup.parser.Parser;

import vn.bradadex.application24.R;
import vn.zenberel.api.API;
import vn.zenberel.data.ProcessData;
import vn.zenberel.dictionary.Dictionary;
import vn.zenberel.dictionary.Pronun;
import vn.zenberel.dialog.TranslateDialog;
import vn.zenberel.extra.advertiser.AdAirpush;
import vn.zenberel.extra.customview.CustomToast;
import vn.zenberel.extra.discuss.DiscussTabsMain;
import vn.zenberel.extra.internet.Internet;
import vn.zenberel.extra.obj.ObjPoint;
import vn.zenberel.extra.obj.Public;
import vn.zenberel.extra.service.LbService;
import vn.zenberel.extra.video.VideoPlayer;
import vn.zenberel.file.DownloadService;
import vn.zenberel.file.Sdcard;
import vn.zenberel.obj.Common;
import vn.zenberel.obj.ObjLession;
import vn.zenberel.utils.SharePref;

public class ListenUtil {
	static final String tag = ListenUtil.class.getName();
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that first initializes this class,
	 * and every mHandler.post runs there.
	 */
	static Handler mHandler = new Handler();
	/**
	 * Written by the pronunciation worker with the current sentence and word; getContent and
	 * selectAction use locals of the same names instead.
	 */
	static String sentence = "";
	static String word = "";
	/**
	 * Stop flag for the pronunciation loop; showContent clears it on every call and sets it again
	 * only for position 2.
	 */
	static boolean isPronuning = true;
	/** Counts showContent calls; a worker or posted step of an earlier call stops or is dropped. */
	static volatile int shown = 0;
	/**
	 * Reads the lesson on a new thread, fills its arrSentence and arrTranslate lists, then posts
	 * showContent(position 0) back through mHandler. The post is also made from the catch block,
	 * so the progress bar is hidden even when loading fails.
	 */
	public static void getContent(final Activity activity, final int lession_id, final TextView tvwContent, final ProgressBar progressBar) {
		new Thread(new Runnable() {
			@Override
			public void run() {
					// Lay bai hoc
					try {
					// Replaces the lesson shared with ListenActivity; the later steps read it back
					// from there.
					ListenActivity.mLession = new LessionUtil(activity, Common.DATABASE_NAME).selectLession(lession_id);
					
	
					Common.configListen(activity, ListenActivity.mLession);
	
					ProcessData process = new ProcessData(activity);
					ObjLession mLession = ListenActivity.mLession;
					// Cac cau - lay tu translate
					if (mLession != null && mLession.getTranslate() != null && mLession.getTranslate().length() > 10) {
						// Lines may be separated by "@@@@" or by newlines; both become "\n" before
						// the split.
						String translate = mLession.getTranslate().replace("@@@@", "\n");
						String[] sttrans = translate.split("\n");
						if (sttrans != null) {
							for (int i = 0; i < sttrans.length; i++) {
								// Each line is "sentence;;translation"; a part after a second ";;"
								// is ignored.
								String[] sttext = sttrans[i].split(";;");
								if (sttext!=null) {
									if (sttext.length > 1) {
										String sentence = sttext[0].trim();
										String trans = sttext[1].trim();
										// An empty sentence part has no last character; the
										// empty-pair check below drops that pair.
										char lastCham = sentence.isEmpty() ? ' ' : sentence.charAt(sentence.length()-1);
										
										// Only one trailing mark is removed: "Stop!." becomes
										// "Stop!".
										if (lastCham=='.' || lastCham==';' || lastCham=='?' || lastCham=='!') {
											sentence = sentence.substring(0, sentence.length()-1);
										}
										// A pair is kept only when both parts are non-empty, so
										// the two lists stay the same length and index-aligned.
										if (!sentence.matches("") && !trans.matches("")) {
											mLession.arrSentence.add(sentence);
											mLession.arrTranslate.add(trans);
										}
									} else if (sttext.length==1) {
										// A line without ";;" goes into both lists, untrimmed, so
										// the sentence view shows it twice.
										mLession.arrSentence.add(sttext[0]);
										mLession.arrTranslate.add(sttext[0]);
									}
								}
							}	
						}
						
					} else {
						// Cac cau - khong co translate
						try {
							// jsoup parses the content as HTML and text() keeps only its text,
							// which is then handed with the sentence list to
							// ProcessData.getSentences.
							String text = Parser.parse(mLession.getContent(), "").text();
						
							process.getSentences(mLession.arrSentence, text);
						} catch (Exception e) {
						}
					}
					
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Get arrSentence, arrTranslate
							// Show content, trans
							showContent(activity, 0, tvwContent, progressBar, ListenActivity.mLession);
						}
					});
				} catch (Exception e) {
					Log.e(tag + ":getContent", e.toString());
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							showContent(activity, 0, tvwContent, progressBar, ListenActivity.mLession);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Markup buffer shared by the position 1 and position 2 workers; the class lock keeps the two
	 * from building it at the same time.
	 */
	static String html = "";
	
	/**
	 * Handles a tap on the lesson text at the first point of arrToaDo. Setting 0 opens the
	 * dictionary for the word there, and setting 1 shows the stored translation of the sentence
	 * there. A null argument returns silently, and any exception is only logged.
	 */
	public static void selectAction(final Activity activity, final ObjLession mLession, ArrayList<ObjPoint> arrToaDo, API api, boolean isLongClick) {
		if (activity == null) {
			return;
		}
		if (api == null) {
			return;
		}
		if (mLession == null) {
			return;
		}
		if (arrToaDo == null) {
			return;
		}
		try {
			// Chay ads
			new AdAirpush(activity).startRandomDialogAd(30);

			SharePref pref = new SharePref(activity);
			// Saved choice: 0 means word lookup, 1 means sentence translation, and any other value
			// does nothing.
			int select = pref.getInt("select_position", 0);
			// Neu nhan 'giu' - lay tu
			if (isLongClick) {
				// A long press always looks up the word, whatever the saved choice.
				select = 0;
			}
			if (select==0) {
				// Get word
				final ArrayList<String> arrWord = api.getWordAtToaDo((int)arrToaDo.get(0).getX(), (int)arrToaDo.get(0).getY());
				if (arrWord != null) {
					// Show word
					Dictionary diction = new Dictionary(activity);
					diction.openTranslateDictionary(arrWord, mLession.getTitle());
				}
			} else if (select==1) {
				// Translation lookup runs on a new thread and the dialog is posted back through
				// mHandler.
				final String sentence = api.getSentenceAtToaDo((int)arrToaDo.get(0).getX(), (int)arrToaDo.get(0).getY()).trim();
				new Thread(new Runnable() {
					@Override
					public void run() {
						String trans = null;
						if (mLession.arrSentence!= null && sentence!= null && !sentence.matches("")) {
							for (int i = 0; i < mLession.arrSentence.size(); i++) {
								String text = mLession.arrSentence.get(i);
								if (!text.matches("") && (text.contains(sentence) || sentence.contains(text))) {
									trans = mLession.arrTranslate.get(i);
									break;
								}
							}
						}
						
						final String fTrans = trans;
						
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Dialog Translate Sentence
								TranslateDialog dialog = new TranslateDialog(activity, mLession, sentence, fTrans);
								dialog.show();
							}
						});
					}
				}).start();
			}
		} catch (Exception e) {
			Log.e(tag, e.toString());
		}

	}


	/**
	 * Renders the lesson for one tab. Position 0 shows the title and content, 1 shows each
	 * sentence with its translation, and 2 shows each word with its pronunciation. Any other
	 * position only hides the progress bar. Each call takes a new number from shown; a worker or
	 * posted step of an earlier call checks it and stops or does nothing.
	 */
	public static void showContent(final Activity activity, final int position, final TextView tvwContent, final ProgressBar progressBar, final ObjLession mLession) {
		if (mLession == null) {
			return;
		}
		try {
			// Chay ADS
			new AdAirpush(activity).startRandomDialogAd(20);
			progressBar.setVisibility(View.GONE);
			// Clearing the flag here ends a running pronunciation loop when another tab is chosen;
			// a newer position-2 call sets it again and relies on the counter instead.
			isPronuning = false;
			final int call = ++shown;
			if (position == 0) {
				
				tvwContent.setTypeface(Typeface.DEFAULT);
				if (mLession.getContent()!=null) {
					// Newlines become "<br />" because Html.fromHtml collapses plain line breaks.
					String allcontent = mLession.getContent().replace("\n", "<br />");
					Spanned text = Html.fromHtml("<h3>"+mLession.getTitle()+"</h3>" + allcontent);
					tvwContent.setText(text);
					// The API is rebuilt on the TextView after each full render, and selectAction
					// uses it to map tap points to words and sentences.
					ListenActivity.api = new API(activity, tvwContent);
				}
				
			} else if (position==2) {
				tvwContent.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/lsansuni.ttf"));
				
				tvwContent.setText("");
				isPronuning = true;
				progressBar.setVisibility(View.VISIBLE);
				// Dang noi tu
				html = "";
				final Pronun pro = new Pronun(activity);
				// One lock for all calls, so an earlier call's loop ends before this one starts.
				final Object lock = ListenUtil.class;
				new Thread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							try {
							
							// The whole loop runs inside the lock, so a newer call's worker waits
							// until this one returns at its next counter check.
							final int len_sentence = mLession.arrSentence.size();
							
							for (i = 0; i < len_sentence; i++) {
								// Neu co lenh dung tac
								if (!isPronuning || call != shown) {
									return;
								}
								
								sentence = mLession.arrSentence.get(i).trim();
								final String[] arrword = sentence.split(" ");
								html = "";
								if (arrword!=null) {
									final int len_word = arrword.length;
									for (int m = 0; m < len_word; m++) {
										if (!isPronuning || call != shown) {
											return;
										}
										
										word = arrword[m];
										// Quotes and punctuation are removed and the word is
										// lowercased before lookup: "Don't," becomes "dont". An
										// empty result is skipped and not shown at all.
										String getword = word.replace("'", "").replace("\"", "").replace(",", "").replace(".", "").replace("?", "").replace(";", "").replace("!", "").trim().toLowerCase();
										if (!getword.matches("")) {
											String pronun = pro.getPronunciation(getword);
											if (pronun != null && !pronun.matches("")) {
												// Only the first comma-separated pronunciation is
												// shown, in small red text after the word.
												String[] arrpro = pronun.split(",");
												html += "<font>" + word + "</font><font color=\"red\"><small>" + arrpro[0] +"</small></font>&nbsp";
											} else {
												html += "<font>" + word + "</font>&nbsp";
											}
										}
									}
									
									// Each finished sentence is appended as its own line, so the
									// text grows while the loop runs.
									final String line = html;
									tvwContent.post(new Runnable() {
										@Override
										public void run() {
											if (call != shown) return;
											progressBar.setVisibility(View.GONE);
											tvwContent.append(Html.fromHtml(line + "<br />"));
											// This reads the static i when the step runs, not when
											// it was posted. With 3 sentences, i > 1 holds at i =
											// 2 or after the loop ends at 3, so the API is rebuilt
											// at the end.
											if (i > len_sentence-2) {
												ListenActivity.api = new API(activity, tvwContent);
											}
										}
									});
								}
							}
						} catch (Exception e) {
						}
						}
					}
				}).start();
			} else if (position == 1) {
				tvwContent.setTypeface(Typeface.DEFAULT);
				tvwContent.setText("");
				progressBar.setVisibility(View.VISIBLE);
				final Object lock = ListenUtil.class;
				new Thread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							try {
								// All lines are built first and set in a single post.
								html = "";
									
								final int len_sentence = mLession.arrSentence.size();
								
								for (int i = 0; i < len_sentence; i++) {
									html += mLession.arrSentence.get(i) + "<br />";
									html += "<i><font  color=\"blue\">" + mLession.arrTranslate.get(i) + "</font></i><br />";
								}
								
								final String text = html;
								tvwContent.post(new Runnable() {
									@Override
									public void run() {
										if (call != shown) return;
										progressBar.setVisibility(View.GONE);
										tvwContent.setText(Html.fromHtml(text));
										ListenActivity.api = new API(activity, tvwContent);
									}
								});
							} catch (Exception e) {
								Log.e(tag, e.toString());
							}
						}
						}
				}).start();
				
			}
		} catch (Exception e) {
			Log.e(tag, e.toString());
		}

	}
	/**
	 * Loop index of the pronunciation worker, kept static so posted steps can read it.
	 */
	static int i = 0;
	
	
	// Download
	// Download video
		public static void startDownloadVideo(Activity context, ObjLession mLession) {
		// The target file is "video" + lesson id + the extension of the download name. A missing
		// file is downloaded on Wi-Fi only, an existing file is played, and any running
		// DownloadService blocks a new download.
		if (mLession == null) {
			return;
		}
			final String fileName = "video" + mLession.getId() + Sdcard.getExtension(mLession.getVideo_Download());
			final String folderpath = Sdcard.getPath(Common.VIDEO_FOLDER);
			String url = Common.APP_URL + "/video/" + mLession.getVideo_Download();
			// Check service running
			LbService service = new LbService(context);
			// Only one download runs at a time, whether it is audio or video.
			if (service.isRunning(DownloadService.class.getName())) {
				CustomToast.showRandom(context, R.string.downloading_warning);
				return;
			}
			
			if (Sdcard.isPresent()) {
				String filepath = folderpath + "/" + fileName;
				if (!Sdcard.isExistingFile(filepath)) {
					
					if (Internet.connectedWifi(context)) {
						new AdAirpush(context).showDialogAd();
						
						Intent intent = new Intent();
						
						intent.putExtra("fileName", fileName);
						intent.putExtra("folderpath", folderpath);
						intent.putExtra("url", url);
						intent.putExtra("title", context.getString(R.string.download_video) + " " + mLession.getTitle());
						intent.putExtra("class_name", ListenActivity.class.getCanonicalName());
						intent.setClass(context, DownloadService.class);
						context.startService(intent);
					} else {
						CustomToast.showRandom(context, R.string.connect_wifi_to_download);
					}
				} else {
					// Play video
					new AdAirpush(context).startRandomDialogAd(3);
					// Same name and folder as fileName and folderpath above.
					String fileName1 = "video" + mLession.getId() + Sdcard.getExtension(mLession.getVideo_Download());
					String videoPath = Sdcard.getPath(Common.VIDEO_FOLDER) + "/" + fileName1;
					
					Intent intent = new Intent();
					intent.setClass(context, VideoPlayer.class);
					intent.putExtra("video_path", videoPath);
					context.startActivity(intent);
				}
			} else  {
				CustomToast.showRandom(context, vn.zenberel.extra.R.string.dont_have_sdcard);
			}
	}
		
		
		/**
		 * Works like startDownloadVideo, but uses the audio URL as given, downloads on any
		 * connection, and only reports an existing file instead of playing it.
		 */
		public static void startDownloadAudio(Activity context, ObjLession mLession) {
			if (mLession == null) {
				return;
			}
			final String fileName = "audio" + mLession.getId() + Sdcard.getExtension(mLession.getAudio_Url());
			final String folderpath = Sdcard.getPath(Common.AUDIO_FOLDER);
			String url = mLession.getAudio_Url();
			// Check service running
			LbService service = new LbService(context);
			if (service.isRunning(DownloadService.class.getName())) {
				CustomToast.showRandom(context, R.string.downloading_warning);
				return;
			}
			
			if (Sdcard.isPresent()) {
				String filepath = folderpath + "/" + fileName;
				if (!Sdcard.isExistingFile(filepath)) {
					
					if (Internet.isConnectedInternet(context)) {
						new AdAirpush(context).startRandomDialogAd(2);
						
						Intent intent = new Intent();
						
						intent.putExtra("fileName", fileName);
						intent.putExtra("folderpath", folderpath);
						intent.putExtra("url", url);
						intent.putExtra("title", context.getString(R.string.download_audio) + " " + mLession.getTitle());
						intent.putExtra("class_name", ListenActivity.class.getCanonicalName());
						intent.setClass(context, DownloadService.class);
						context.startService(intent);
					} else {
						CustomToast.showRandom(context, R.string.connect_network);
					}
				} else {
					// The file already exists under its "audio" + id name.
					CustomToast.showRandom(context, R.string.downloaded_file);
				}
			} else  {
				CustomToast.showRandom(context, vn.zenberel.extra.R.string.dont_have_sdcard);
			}
	}
		// Co video hay khong
		public static boolean hasVideo(Activity activity) {
			// Exactly two package names have no video; any other package does.
			String packageName = activity.getPackageName();
			if (packageName.matches("vn.bradadex.application5") || packageName.matches("vn.bradadex.application3")) {
				return false;
			}
			return true;
		}
		
		// Discuss - Ý kiến
		public static void startDiscuss(Activity activity, ObjLession mLession) {
			// The lesson id goes into the shared Public.appContent before launch, where the
			// discussion screens can read it.
			Public.appContent.setContent_id(mLession.getId());
			
			Intent intent = new Intent(activity, DiscussTabsMain.class);
			// Request code 3 is returned to this activity's onActivityResult.
			activity.startActivityForResult(intent, 3);	
		}
}
