package unnamed;

/**
 * A change of hp or rage that rises above an actor for lifetime frames, at world x and y.
 */
public final class FloatingNumber {

	public int age;
	public int hpChange;
	public int x;
	public int lifetime = 15;
	public int y;
	public int rageChange;
}
