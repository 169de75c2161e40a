/*
 * Holds one idiom as an immutable triple: the sentence, its Vietnamese text and its category, each
 * set only by the constructor.
 */
package vn.zenberel.obj;

public final class ObjIdioms {
  private String sentence;
  private String vietnamese;
  private String category;
  public ObjIdioms(String sentence, String vietnamese, String category){
    this.sentence = sentence;
    this.vietnamese = vietnamese;
    this.category = category;
  }
  public final String getSentence() { return this.sentence; }
  public final String getVietnamese() { return this.vietnamese; }
  public final String getCategory() { return this.category; }
}
