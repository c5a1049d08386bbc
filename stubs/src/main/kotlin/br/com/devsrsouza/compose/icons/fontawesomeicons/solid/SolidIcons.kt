// Stand-in for br.com.devsrsouza.compose.icons.fontawesomeicons.solid (Briefcase, Plus; not served): the icons
// of the served font-awesome 1.1.0 (compose.icons.fontawesomeicons.solid).
package br.com.devsrsouza.compose.icons.fontawesomeicons.solid

import androidx.compose.ui.graphics.vector.ImageVector
import br.com.devsrsouza.compose.icons.fontawesomeicons.SolidGroup
import compose.icons.FontAwesomeIcons
import compose.icons.fontawesomeicons.Solid
import compose.icons.fontawesomeicons.solid.Briefcase as ServedBriefcase
import compose.icons.fontawesomeicons.solid.Plus as ServedPlus

val SolidGroup.Briefcase: ImageVector
    get() = FontAwesomeIcons.Solid.ServedBriefcase

val SolidGroup.Plus: ImageVector
    get() = FontAwesomeIcons.Solid.ServedPlus
