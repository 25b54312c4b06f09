package unnamed;

/**
 * Layout holder. lineHeight defaults to 15 and the other fields to 0.
 */
public final class Bounds {

	public int left;
	public int top;
	public int height;
	public int lineHeight = 15;
	public int padding;
	public int width;
}
