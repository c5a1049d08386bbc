/*
 * Offers three Compose entry points for event symbols. The rotation and template overloads host a
 * PointView through AndroidView, disable its focus, clicks and enabled state so it acts purely as
 * an image, and configure it in update. The event overload skips the View and draws a SymbolImage
 * bitmap directly as an Image. The bitmap is cached with remember keyed on the event, its pixel
 * size and the system dark theme. All three overloads use requiredSize, so the given size applies
 * whatever constraints the parent passes.
 */
@file:JvmName("PointViewKt")

package app.zentalin.common.ui.view

import android.util.Size
import androidx.compose.foundation.Image
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.zentalin.common.data.dummy.EventDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.ViewUtil
import app.zentalin.event.domain.models.Event
import app.zentalin.rotations.domain.models.Rotation
import app.zentalin.rotations.domain.models.iconTemplateIds
import app.zentalin.templates.domain.Template
import app.zentalin.templates.domain.newEventFor
import java.util.ArrayList
import java.util.Date

/**
 * Compose Wrapper for a PointView
 */
@Composable
fun ComposePointView(
    rotation: Rotation,
    templates: List<Template>,
    size: Dp,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    AndroidView(
        factory = {
            PointView(context).apply {
                isFocusable = false
                isFocusableInTouchMode = false
                isClickable = false
                isEnabled = false
            }
        },
        modifier = modifier.requiredSize(size),
        update = {
            val events = ArrayList<Event>()
            for (templateId in rotation.iconTemplateIds()) {
                // A template id that is empty, or that matches no template uuid, gets a white
                // placeholder dummy event, so each icon slot still produces one event.
                val template = if (templateId.isNotEmpty()) templates.firstOrNull { t -> t.uuid == templateId } else null

                if (template != null) {
                    events.add(template.newEventFor(CalendarDay.fromDate(Date())))
                } else {
                    events.add(EventDummy("ffffff", "empty").toDomain())
                }
            }
            it.setRotation(true)
            it.setup(events)
        }
    )
}

/**
 * Renders the symbol of an event as a Compose image
 */
@Composable
fun ComposePointView(
    event: Event,
    size: Dp = 28.dp,
    alpha: Float = 1f,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Rounding to whole pixels gives a square bitmap; for example, 28.dp at density 2.0 gives
    // 56×56.
    val sizePx = with(LocalDensity.current) { size.roundToPx() }
    val isDarkTheme = isSystemInDarkTheme()

    // isDarkTheme is only used as a cache key, so a theme change rebuilds the bitmap, which reads
    // dark mode through ViewUtil.
    val bitmap = remember(event, sizePx, isDarkTheme) {
        val symbol = SymbolImage(context).apply {
            entries = listOf(event)
            darkMode = ViewUtil.isDarkMode(context)
            this.size = Size(sizePx, sizePx)
        }

        symbol.load()
    }

    Image(
        bitmap = bitmap.asImageBitmap(),
        contentDescription = null,
        modifier = modifier.requiredSize(size),
        alpha = alpha
    )
}

/**
 * Compose Wrapper for a PointView
 */
@Composable
fun ComposePointView(
    template: Template,
    size: Dp,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    AndroidView(
        factory = {
            PointView(context).apply {
                isFocusable = false
                isFocusableInTouchMode = false
                isClickable = false
                isEnabled = false
            }
        },
        modifier = modifier.requiredSize(size),
        update = {
            it.setup(template)
        }
    )
}
