package ist.microjvm.layout;

/**
 * Layout of a virtual table: entry 0 holds the type, the methods follow.
 */
public class VtableLayout {

	public static int getFirstEntryIndex() {
		return 1;
	}
}
