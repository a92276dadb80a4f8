package ist.microjvm.image;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the layouts that have been registered.
 */
public class Layouts {
	private static final List<Layout> layouts = new ArrayList<>();

	public static void register(Layout layout) {
		layouts.add(layout);
	}
}
