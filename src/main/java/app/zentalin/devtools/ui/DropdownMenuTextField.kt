/*
 * A picker for choosing one value from a list of options. An ExposedDropdownMenuBox anchors a
 * read-only TextField showing the current choice, with an ExposedDropdownMenu of options below it.
 * Whether the menu is open is kept here and remembered across recompositions. The choice itself
 * belongs to the caller, who must pass the new option back as selected after onSelected fires, or
 * the label won't change.
 */
package app.zentalin.devtools.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

/**
 * A read-only text field showing the selected option's label; tapping it opens the list of
 * options, and picking one calls onSelected and closes the list.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DropdownMenuTextField(
    selected: DropdownOption,
    onSelected: (DropdownOption) -> Unit,
    options: List<DropdownOption>,
    modifier: Modifier = Modifier,
) {
    // Starts closed and survives recomposition, but resets when this composable leaves the
    // composition.
    var expanded by remember { mutableStateOf(false) }
    // The box flips expanded through onExpandedChange when the anchored field is tapped.
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = it },
        modifier = modifier,
    ) {
        // onValueChange drops input and readOnly is set, so only a new selected changes the text.
        // menuAnchor ties the menu's position and tap handling to this field.
        TextField(
            value = selected.label,
            onValueChange = {},
            readOnly = true,
            singleLine = true,
            leadingIcon = selected.icon?.let { icon -> { Icon(painterResource(icon), contentDescription = null) } },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            modifier = Modifier
                .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable)
                .fillMaxWidth(),
        )
        // Tapping outside closes the menu without calling onSelected.
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
        ) {
            // Each item closes the menu and then reports itself. An empty options list opens an
            // empty menu.
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option.label) },
                    leadingIcon = option.icon?.let { icon -> { Icon(painterResource(icon), contentDescription = null) } },
                    onClick = {
                        expanded = false
                        onSelected(option)
                    },
                )
            }
        }
    }
}
