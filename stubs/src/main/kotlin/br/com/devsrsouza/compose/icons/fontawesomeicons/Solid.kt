// Stand-in for br.com.devsrsouza.compose.icons.fontawesomeicons (FontAwesomeIcons.Solid, not served): the
// group of the solid icons, handed on to the served font-awesome 1.1.0 (compose.icons).
package br.com.devsrsouza.compose.icons.fontawesomeicons

import br.com.devsrsouza.compose.icons.FontAwesomeIcons

object SolidGroup

val FontAwesomeIcons.Solid: SolidGroup
    get() = SolidGroup
