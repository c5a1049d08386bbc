/*
 * Draws a platform Drawable, such as a nine-patch resource, stretched to the full size of a Box
 * and painted behind that box's content, which is laid out from the top start corner.
 */
package app.zentalin.common.ui.compose

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

@Composable
fun NinePatchBackground(
    modifier: Modifier = Modifier,
    @DrawableRes drawableRes: Int,
    content: @Composable BoxScope.() -> Unit,
) {
    val context = LocalContext.current

    // Loaded when this call first enters composition and again when the context or resource id
    // changes; other recompositions reuse the same Drawable object.
    val drawable: Drawable? = remember(context, drawableRes) {
        ContextCompat.getDrawable(context, drawableRes)
    }

    Box(
        modifier = modifier
            .drawBehind {
                // A null drawable draws nothing, and the content still appears on a bare box.
                drawable?.apply {
                    // The bounds follow the box's current pixel size, so a nine-patch stretches to
                    // fill it; fractional sizes are truncated, so a width of 120.7 becomes 120.
                    setBounds(0, 0, size.width.toInt(), size.height.toInt())
                    draw(drawContext.canvas.nativeCanvas)
                }
            },
        contentAlignment = Alignment.TopStart,
        content = content,
    )
}
