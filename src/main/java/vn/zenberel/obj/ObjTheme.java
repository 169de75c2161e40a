/*
 * Describes one selectable theme by an id, text and background colour values and an int thumbnail
 * image value, all fixed at construction; only the checked flag changes, starting false and set
 * through setChecked.
 */
package vn.zenberel.obj;

public final class ObjTheme {
  private int id;
  private int textColor;
  private int bgColor;
  private int thumbImage;

  private boolean checked;

  public ObjTheme(int id, int textColor, int bgColor, int thumbImage) {
    this.id = id;
    this.textColor = textColor;
    this.bgColor = bgColor;
    this.thumbImage = thumbImage;
    this.checked = false;
  }

  public final int getId() { return this.id; }
  public final int getTextColor() { return this.textColor; }
  public final int getBgColor() { return this.bgColor; }
  public final int getThumbImage() { return this.thumbImage; }
  public final boolean isChecked() { return this.checked; }
  public final void setChecked(boolean checked){this.checked = checked;}
}
