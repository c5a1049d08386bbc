/*
 * Enumerates display modes keyed by integer id; unknown ids give null.
 */
package app.zentalin.view

enum class ViewMode1(val id: Int) {

	title(0), start(1), end(2), duration(3), symbol(4);

	companion object {

		fun from(findValue: Int): ViewMode1? = values().firstOrNull { it.id == findValue }
	}
}
