/*
 * Carries one lesson row of the table that Common.config defines. The full constructor takes
 * values in that table's column order, from id to status, while the four-argument one fills only
 * id, title, category and date. Most fields are fixed after construction. Only content, the image
 * download name, and the audio and video URLs and download names have setters; Common.configListen
 * uses the URL setters to rebuild media addresses. The three public lists are separate from the
 * table columns and start empty.
 */
package vn.zenberel.obj;

import java.util.ArrayList;

public final class ObjLession {
  /**
   * Id -1, null strings and Status -1 mark values that no constructor supplied.
   */
  private int Id = -1;
  private String Title = null;
  
	private String Description = null;
	private String Content = null;
	private String Translate = null;
	private String Content_Url = null;
	private String Image_Url = null;
	private String Image_Download = null;
	private String Image_Sdcard = null;
	private String Audio_Url = null;
	private String Audio_Download = null;
	private String Audio_Sdcard = null;
	private String Video_Url = null;
	private String Video_Download = null;
	private String Video_Sdcard = null;
	private String Quality_Audio_Url = null;
	private String Quality_Video_Url = null;
	private String Category = null;
	private String Date = null;
	private int Status = -1;
	
	/**
	 * These lists are public and are not filled by any constructor, so callers add to them
	 * directly; each lesson gets its own empty lists.
	 */
	public ArrayList<String> arrSentence = new ArrayList<String>();
	public ArrayList<String> arrTranslate = new ArrayList<String>();
	public ArrayList<String> arrPronunciation = new ArrayList<String>();
	public ObjLession() {
    }
    /**
     * Leaves description, content and every URL and file field null, so their getters return null
     * on objects built this way.
     */
    public ObjLession(int Id, String Title, String Category, String Date) {
        this.Id = Id;
        this.Title = Title;
        this.Category = Category;
        this.Date = Date;
    }
	public ObjLession(int Id, String Title, String Description, String Content, String Translate, String Content_Url,
			String Image_Url, String Image_Download, String Image_Sdcard, String Audio_Url, String Audio_Download,
			String Audio_Sdcard, String Video_Url, String Video_Download, String Video_Sdcard, String Quality_Audio_Url,
			String Quality_Video_Url, String Category, String Date, int Status) {
		this.Id = Id;
		this.Title = Title;
		this.Description = Description;
		this.Content = Content;
		this.Translate = Translate;
		this.Content_Url = Content_Url;
		this.Image_Url = Image_Url;
		this.Image_Download = Image_Download;
		this.Image_Sdcard = Image_Sdcard;
		this.Audio_Url = Audio_Url;
		this.Audio_Download = Audio_Download;
		this.Audio_Sdcard = Audio_Sdcard;
		this.Video_Url = Video_Url;
		this.Video_Download = Video_Download;
		this.Video_Sdcard = Video_Sdcard;
		this.Quality_Audio_Url = Quality_Audio_Url;
		this.Quality_Video_Url = Quality_Video_Url;
		this.Date = Date;
		this.Category = Category;
		this.Status = Status;
	}
	
	public final int getId() {return this.Id;}
	public final String getTitle() {return this.Title;}
	public final String getDescription() {return this.Description;}
	public final String getContent() {return this.Content;}
	/**
	 * Content can be replaced after construction, unlike Title or Description.
	 */
	public final void setContent(String Content) {this.Content = Content;}
	public final String getTranslate() {return this.Translate;}
	public final String getContent_Url() {return this.Content_Url;}
	public final String getImage_Download() {return this.Image_Download;}
	public final void setImage_Download(String Image_Download) {this.Image_Download = Image_Download;}
	public final String getAudio_Url() {return this.Audio_Url;}
	public final void setAudio_Url(String Audio_Url) {this.Audio_Url = Audio_Url;}
	public final String getAudio_Download() {return this.Audio_Download;}
	public final void setAudio_Download(String Audio_Download) {this.Audio_Download = Audio_Download;}
	public final String getAudio_Sdcard() {return this.Audio_Sdcard;}
	public final String getVideo_Url() {return this.Video_Url;}
	public final void setVideo_Url(String Video_Url) {this.Video_Url = Video_Url;}
	public final String getVideo_Download() {return this.Video_Download;}
	public final void setVideo_Download(String Video_Download) {this.Video_Download = Video_Download;}
	public final String getVideo_Sdcard() {return this.Video_Sdcard;}
	public final String getQuality_Audio_Url() {return this.Quality_Audio_Url;}
	public final String getQuality_Video_Url() {return this.Quality_Video_Url;}
	public final String getCategory() {return this.Category;}
	public final String getDate() {return this.Date;}
	public final int getStatus() {return this.Status;}
}
