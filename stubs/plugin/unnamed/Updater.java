// Stand-in for the updater: the update server can't be reached from here, so no update is looked for.
package unnamed;

public class Updater {

	public static void init() {
	}
}
