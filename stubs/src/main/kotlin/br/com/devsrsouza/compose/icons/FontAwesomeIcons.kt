// Stand-in for the old package br.com.devsrsouza.compose.icons of compose-icons font-awesome (not served);
// its icons come from the served font-awesome 1.1.0 (package compose.icons), see fontawesomeicons/.
package br.com.devsrsouza.compose.icons

object FontAwesomeIcons
