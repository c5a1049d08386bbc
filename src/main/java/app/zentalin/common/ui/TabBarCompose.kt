package app.zentalin.common.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.icu.util.Calendar
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.res.ResourcesCompat
import app.zentalin.R
import app.zentalin.common.ui.compose.elevatedDecoration
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.utils.LocalPreferences
import app.zentalin.common.utils.ViewUtil
import kotlin.math.abs

/** Bottom inset consumers should reserve when [FloatingTabBar] overlays their content. */
@Composable
fun floatingTabBarContentPadding(): Dp =
    WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() +
        dimensionResource(R.dimen.design_bottom_navigation_height)

/**
 * Floating pill-shaped bar drawn over a gradient that fades into the background. While
 * state.enabled is false, taps are ignored and no SelectTab event is sent.
 */
@Composable
fun FloatingTabBar(
    state: TabBarUiState,
    onEvent: (TabBarUiEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    val allTabs = Tab.entries
    val springSpec = remember {
        spring<Float>(dampingRatio = Spring.DampingRatioLowBouncy, stiffness = 800f)
    }
    val indicatorPos = remember {
        // indexOf gives -1 for a tab not in entries, so the start position is clamped to the first
        // slot.
        Animatable(allTabs.indexOf(state.selectedTab).coerceAtLeast(0).toFloat())
    }

    // Keyed on the selection, so a new tap cancels a running spring and restarts it from the
    // indicator's current position.
    LaunchedEffect(state.selectedTab) {
        val target = allTabs.indexOf(state.selectedTab).toFloat()
        // Skips the spring when the indicator already sits on the target, as on first composition
        // where the Animatable was created at that index.
        if (abs(indicatorPos.value - target) > 0.01f) {
            indicatorPos.animateTo(target, springSpec)
        }
    }

    val preferences = LocalPreferences.current

    val calendarIcon = rememberCalendarIconForToday()

    // Recomputed only when the profession preference changes. Unrecognised values use the default
    // artwork.
    val shiftsIconBold = remember(preferences.userProfession) {
        when (preferences.userProfession) {
            "aviation" -> R.drawable.tab_templates_bold_aviation
            "healthcare" -> R.drawable.tab_templates_bold_healthcare
            else         -> R.drawable.tab_templates_bold
        }
    }

    val background = Theme.colors.background
    val barBackgroundGradient = remember(background) {
        Brush.verticalGradient(
            listOf(
                Color.Transparent,
                background.copy(alpha = 0.5f),
                background.copy(alpha = 0.9f),
            )
        )
    }

    Box(
        modifier = Modifier.background(barBackgroundGradient),
        contentAlignment = Alignment.Center,
    ) {
        Surface(
            modifier = modifier
                .padding(horizontal = Theme.dimens.contentPadding)
                .navigationBarsPadding()
                .height(dimensionResource(R.dimen.design_bottom_navigation_height))
                .widthIn(max = Theme.dimens.tabBarMaxWidth)
                .elevatedDecoration(shape = CircleShape),
            shape = CircleShape,
            color = Theme.colors.backgroundCard.copy(alpha = 0.95f),
        ) {
            BoxWithConstraints(modifier = Modifier.padding(4.dp)) {
                // Each tab takes an equal share of the padded width, matching the weight(1f)
                // columns. For example, 320dp across 5 tabs gives 64dp per slot, and the indicator
                // moves in steps of that width.
                val itemWidth = maxWidth / allTabs.size.toFloat()
                val itemWidthPx = with(LocalDensity.current) { itemWidth.toPx() }

                val darkerGray = Theme.colors.textGray

                Row(
                    Modifier
                        .fillMaxSize()
                        .drawBehind {
                            // Drawing reads indicatorPos.value inside drawBehind, so each
                            // animation frame only redraws and never recomposes. A value of 1.5
                            // places the pill halfway between the second and third slots.
                            drawRoundRect(
                                color = darkerGray,
                                topLeft = Offset(indicatorPos.value * itemWidthPx, 0f),
                                size = Size(itemWidthPx, size.height),
                                cornerRadius = CornerRadius(size.height / 2, size.height / 2),
                                alpha = 0.2f
                            )
                        },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    allTabs.forEach { tab ->
                        val interactionSource = remember { MutableInteractionSource() }

                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .padding(top = 4.dp)
                                .clickable(
                                    interactionSource = interactionSource,
                                    indication = null,
                                    enabled = state.enabled,
                                    onClick = { onEvent(TabBarUiEvent.SelectTab(tab)) }
                                ),
                            verticalArrangement = Arrangement.spacedBy(1.dp, Alignment.CenterVertically),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // A null bitmap falls through to the regular drawable icon.
                            if (tab == Tab.Calendar && calendarIcon != null) {
                                Icon(
                                    bitmap = calendarIcon,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp),
                                    tint = Theme.colors.textPrimary,
                                )
                            } else {
                                Box(contentAlignment = Alignment.TopStart) {
                                    Image(
                                        painter = painterResource(if (tab == Tab.Shifts) shiftsIconBold else tab.icon),
                                        contentDescription = null,
                                        modifier = Modifier.height(18.dp),
                                        contentScale = ContentScale.Fit,
                                        colorFilter = ColorFilter.tint(Theme.colors.textPrimary)
                                    )
                                    // The badge shows only for a positive count and is hidden
                                    // while the Sharing tab itself is selected.
                                    if (tab == Tab.Sharing && state.sharingUnreadCount > 0 && state.selectedTab != tab) {
                                        TabBadge(
                                            count = state.sharingUnreadCount,
                                            modifier = Modifier
                                                .align(Alignment.TopEnd)
                                                .offset(x = 8.dp, y = (-4).dp)
                                        )
                                    }
                                }
                            }

                            Text(
                                text = stringResource(tab.label),
                                color = Theme.colors.textPrimary,
                                autoSize = TextAutoSize.StepBased(minFontSize = 8.sp, maxFontSize = 10.sp),
                                fontWeight = FontWeight.Medium,
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun TabBadge(count: Int, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .size(14.dp)
            .background(Theme.colors.textRed, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = if (count > 99) "99+" else "$count",
            color = Theme.colors.textWhite,
            autoSize = TextAutoSize.StepBased(minFontSize = 5.sp, maxFontSize = 9.sp),
            fontWeight = FontWeight.Bold,
            lineHeight = 14.sp,
            maxLines = 1
        )
    }
}

@Composable
fun rememberCalendarIconForToday(today: String = Calendar.getInstance().get(Calendar.DAY_OF_MONTH).toString()): ImageBitmap? {
    val context = LocalContext.current
    return remember(today) {
        drawTextToBitmap(context, R.drawable.tab_calendar_bold, today)?.asImageBitmap()
    }
}

private fun drawTextToBitmap(context: Context, resourceId: Int, mText: String): Bitmap? {
    // Any failure returns null, such as the !! on a missing drawable, or createBitmap rejecting a
    // drawable without an intrinsic size. The tab then falls back to its plain icon.
    return try {
        val drawable = AppCompatResources.getDrawable(context, resourceId)!!
        // ARGB_8888 keeps an alpha channel, which the CLEAR pass needs to leave transparent
        // digits.
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, bitmap.width, bitmap.height)
        drawable.draw(Canvas(bitmap))
        val font = ResourcesCompat.getFont(context, R.font.roboto_black)
        val canvas = Canvas(bitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = ViewUtil.getStyledColor(R.attr.textColorSecondary, context)
        paint.textSize = ViewUtil.get(context).spToPx(12.5f).toFloat()
        paint.typeface = font
        val bounds = Rect()
        paint.getTextBounds(mText, 0, mText.length, bounds)
        // Text is punched out of the icon rather than painted on top of it
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        // The value is subtracted from x, so a day starting with "1" moves 1dp left and any other
        // day moves 0.5dp.
        val yOffset = if (mText.startsWith("1")) 1.0 else 0.5
        // Integer division centres the text horizontally, for example a 60px icon and 21px text
        // give 19px before the dp shift. The baseline is fixed at 14dp.
        canvas.drawText(mText, ((bitmap.width - bounds.width()) / 2 - ViewUtil.get(context).dpToPx(yOffset.toFloat())).toFloat(), ViewUtil.get(context).dpToPx(14f).toFloat(), paint)
        bitmap
    } catch (_: Exception) {
        null
    }
}
