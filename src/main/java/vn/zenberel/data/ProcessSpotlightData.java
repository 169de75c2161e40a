/*
 * Splits HTML into a flat list of display lines: the h1 title, then for each paragraph a speaker
 * line followed by its sentence pieces. Each block is closed by a "\n" entry, and all output is
 * appended to the caller's list.
 */
package vn.zenberel.data;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class ProcessSpotlightData extends ProcessData {

	private static final String tag = ProcessSpotlightData.class.getCanonicalName();
	
	int start = 0;
	private int count = 50;
	public ProcessSpotlightData(Activity activity) {
		super(activity);
	}

	@Override
	public final void getSentences(ArrayList<String> arrSentence, String contentHtml) {

		if (arrSentence != null && contentHtml != null) {
			try {
				// lay title
				Document doc = Parser.parse(contentHtml, "");
				// The h1 is removed from the document as well as read, so its text cannot show up
				// again later.
				Elements eTitle = doc.select("h1").remove();
				// With no h1, jsoup's text() gives an empty string, so an empty title line is
				// still added.
				if (eTitle != null) {
					String title = eTitle.text();
					arrSentence.add(title);
					arrSentence.add("\n");
				}

				// get Voices
				String voice = "";
				Elements eVoices = doc.select("h5");

				Elements ePharses = doc.select("p");
				if (ePharses != null && eVoices != null) {
					int len_pharses = ePharses.size();
					int len_voices = eVoices.size();
					for (int i = 0; i < len_pharses; i++) {
						Element ePharse = ePharses.get(i);
						String pharse = ePharse.text();
						// Paragraphs beyond the number of h5 elements reuse the last voice. With 3
						// p and 2 h5, the third paragraph is given the second voice.
						if (i < len_voices) {
							voice = eVoices.get(i).text();
						}
						arrSentence.add(voice);

						ArrayList<String> list = new ArrayList<String>();
						String[] array_break = { ".", "?", ";", "!" };
						// Splitting on "." drops the periods, and empty pieces such as the one
						// after "a..b" are skipped below.
						String[] arr_sub_sentences = pharse.split("\\.");
						for (int j = 0; j < arr_sub_sentences.length; j++) {
							String str_sub_sentence = arr_sub_sentences[j];
							if (str_sub_sentence != null && str_sub_sentence.length() > 0) {
								list.add(str_sub_sentence);
							}
						}
						// split the pieces further at each remaining break character
						for (int k = 1; k < array_break.length; k++) {
							// Walking backwards means the inserted pieces only shift entries that
							// have already been handled.
							int lsize = list.size() - 1;
							for (int j = lsize; j >= 0; j--) {
								String str_sub_sentence = list.get(j);
								String[] array_sub_sub_sentences = str_sub_sentence.split("\\" + array_break[k]);
								int len = array_sub_sub_sentences.length;
								if (len > 1) {
									for (int l = 0; l < len; l++) {
										// Every piece, the last included, gets the break character
										// appended: "a;b" becomes "a;" and "b;".
										String str_sub_sub_sentence = array_sub_sub_sentences[l] + array_break[k];
										list.add(j + l, str_sub_sub_sentence);
									}
									// the pieces now stand before the original, at j + len
									list.remove(j + len);
								} else {
									// Only one piece came back, so it replaces the original entry
									// at the same index.
									list.remove(j);
									list.add(j, array_sub_sub_sentences[0]);
								}
							}
						}
						arrSentence.addAll(list);
						arrSentence.add("\n");
					}
				}
			} catch (Exception ex) {
				// Any failure is only logged, and arrSentence keeps whatever lines were added
				// before it.
				Log.e(tag, ex.toString());
			}
		}
	}
}
