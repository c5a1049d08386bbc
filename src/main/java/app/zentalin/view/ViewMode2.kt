/*
 * Enumerates modes none through note by integer id; unknown ids give null.
 */
package app.zentalin.view

enum class ViewMode2(val id: Int) {

	none(0), start(1), end(2), duration(3), note(4);

	companion object {

		fun from(findValue: Int): ViewMode2? = values().firstOrNull { it.id == findValue }
	}
}
