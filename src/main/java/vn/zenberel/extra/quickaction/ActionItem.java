package vn.zenberel.extra.quickaction;

public final class ActionItem {
	private int title;
	private int iconResource;
	/**
	 * Both constructors overwrite this -1, so it only shows through the no-argument form.
	 */
	private int actionId = -1;
	private boolean sticky;
	public ActionItem(int actionId, int title, int iconResource) {
		super();
		this.title = title;
		this.iconResource = iconResource;
		this.actionId = actionId;
	}

	/**
	 * The no-argument form gives -1 for id, title and icon; sticky stays false, since nothing here
	 * sets it.
	 */
	public ActionItem() {
		this(-1,-1,-1);
	}
	
	public final int getTitle() {
		return this.title;
	}

	public final int getIcon() {
		return this.iconResource;
	}

	/**
	 * Return action Id of current QuickAction item
	 */
	public final int getActionId() {
		return actionId;
	}

	/**
	 * If true, current QuickAction item is sticky
	 */
	public final boolean isSticky() {
		return sticky;
	}
}
