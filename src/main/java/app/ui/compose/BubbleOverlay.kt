/*
 * Draws a promoted-app prompt as a bubble over a darkened full-screen scrim, in one of two layouts
 * chosen by BubbleTemplate. The config-based BubbleOverlay unpacks PromotedApp and BubbleConfig
 * into plain strings and colors, then calls the parameter-level overload. That overload draws the
 * scrim and picks CardBubble or PillBubble. Each of those wraps its content in a Box that is
 * placed by positionBubble at the click position, given a fixed width and the modifier from
 * bubbleAnimationModifier. The public CardBubbleContent and PillBubbleContent draw the icon, texts
 * and call-to-action button without any placement or animation, and only their button calls
 * onCtaClick.
 */
package app.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.style.BubbleAnimation
import app.style.BubbleTemplate
import app.model.BubbleConfig
import utils.positionBubble
import utils.toColor
import click.AdClickPosition
import app.model.PromotedApp
import coil.compose.AsyncImage

/**
 * Shows the promoted app in a bubble over a dimmed scrim; tapping the scrim
 * dismisses the overlay.
 */
@Composable
fun BubbleOverlay(
    position: AdClickPosition,
    promotedApp: PromotedApp,
    config: BubbleConfig,
    ctaText: String,
    onCtaClick: () -> Unit,
    onDismiss: () -> Unit,
) {
    // A null app name becomes an empty string, so the title Text in either layout always gets a
    // non-null value; each color field goes through toColor before it is passed on.
    BubbleOverlay(
        template = config.template,
        position = position,
        appName = promotedApp.name ?: "",
        subtitle = config.text,
        iconUrl = promotedApp.iconUrl,
        ctaText = ctaText,
        backgroundColor = config.primaryColor.toColor(),
        contentColor = config.buttonTextColor.toColor(),
        accentColor = config.bubbleTextColor.toColor(),
        accentContentColor = config.iconAccentColor.toColor(),
        animation = config.animation,
        onCtaClick = onCtaClick,
        onDismiss = onDismiss,
    )
}

/**
 * Takes already resolved strings and colors, so it can be called without a PromotedApp or
 * BubbleConfig; iconUrl may be null and is handed unchanged to AsyncImage.
 */
@Composable
fun BubbleOverlay(
    template: BubbleTemplate,
    position: AdClickPosition,
    appName: String,
    subtitle: String,
    iconUrl: String?,
    ctaText: String,
    backgroundColor: Color,
    contentColor: Color,
    accentColor: Color,
    accentContentColor: Color,
    animation: BubbleAnimation,
    onCtaClick: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Dimmed scrim; tapping it dismisses the overlay.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.4f))
            .pointerInput(Unit) {
                // The key is Unit, so recomposition does not restart this detector, and it keeps
                // the onDismiss lambda it captured first.
                detectTapGestures(onTap = { onDismiss() })
            },
    ) {
        // Both branches forward identical arguments and differ only in the wrapper, which sets the
        // default width and layout: 240dp for the card and 300dp for the pill.
        when (template) {
            BubbleTemplate.Card -> CardBubble(
                position = position,
                appName = appName,
                subtitle = subtitle,
                ctaText = ctaText,
                iconUrl = iconUrl,
                backgroundColor = backgroundColor,
                contentColor = contentColor,
                accentColor = accentColor,
                accentContentColor = accentContentColor,
                animation = animation,
                onCtaClick = onCtaClick,
            )

            BubbleTemplate.Pill -> PillBubble(
                position = position,
                appName = appName,
                subtitle = subtitle,
                ctaText = ctaText,
                iconUrl = iconUrl,
                backgroundColor = backgroundColor,
                contentColor = contentColor,
                accentColor = accentColor,
                accentContentColor = accentContentColor,
                animation = animation,
                onCtaClick = onCtaClick,
            )
        }
    }
}

/**
 * No caller here passes width, so every card uses the 240dp default.
 */
@Composable
private fun CardBubble(
    position: AdClickPosition,
    appName: String,
    subtitle: String,
    ctaText: String,
    iconUrl: String?,
    backgroundColor: Color,
    contentColor: Color,
    accentColor: Color,
    accentContentColor: Color,
    width: Dp = 240.dp,
    animation: BubbleAnimation,
    onCtaClick: () -> Unit,
) {
    // The animation modifier is chained after positionBubble and width, so it wraps the box that
    // is already positioned and sized.
    Box(
        modifier = Modifier
            .positionBubble(position)
            .width(width)
            .then(bubbleAnimationModifier(animation)),
    ) {
        // Placement and animation stay in this wrapper, so the content composable can also be
        // shown elsewhere without them.
        CardBubbleContent(
            appName = appName,
            subtitle = subtitle,
            ctaText = ctaText,
            iconUrl = iconUrl,
            backgroundColor = backgroundColor,
            contentColor = contentColor,
            accentColor = accentColor,
            accentContentColor = accentContentColor,
            onCtaClick = onCtaClick,
        )
    }
}

@Composable
fun CardBubbleContent(
    appName: String,
    subtitle: String,
    ctaText: String,
    iconUrl: String?,
    backgroundColor: Color,
    contentColor: Color,
    accentColor: Color,
    accentContentColor: Color,
    onCtaClick: () -> Unit,
) {
    // The same shape is used for the background and the border, so the outline follows the fill
    // exactly.
    val cardShape = TabShape(20.dp, 12.dp)
    // The fill fades from the background color at 85% alpha to fully opaque. Without start or end
    // offsets, linearGradient runs diagonally from the top-left to the bottom-right of the drawn
    // area.
    val gradient = Brush.linearGradient(
        listOf(
            backgroundColor.copy(alpha = 0.85f),
            backgroundColor.copy(alpha = 1.0f),
        ),
    )
    // Background and border are applied before padding(14.dp), so they cover the whole card and
    // the 14dp inset falls inside the shape.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(gradient, cardShape)
            .border(1.dp, Color.White.copy(alpha = 0.2f), cardShape)
            .padding(14.dp)
            // Swallow taps so they do not reach the dismissing scrim.
            .pointerInput(Unit) {
                detectTapGestures(onTap = {})
            },
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The row holds the icon, a fixed gap and a weighted text column, vertically centered
        // against one another.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // contentDescription is null, so accessibility services treat the icon as decorative.
            // The 40dp size is fixed, so the row keeps its height whether or not the image has
            // loaded.
            AsyncImage(
                model = iconUrl,
                contentDescription = null,
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(11.dp)),
            )
            Spacer(modifier = Modifier.width(10.dp))
            // weight(1f) gives the texts the width left over after the icon and spacer. For the
            // 240dp card that is 240 minus 28 of padding minus 50, which is 162dp, so long names
            // ellipsize instead of widening the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = appName,
                    color = contentColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // A blank or whitespace-only subtitle skips both the spacer and the text, and the
                // name alone is centered beside the icon.
                if (subtitle.isNotBlank()) {
                    Spacer(modifier = Modifier.height(3.dp))
                    Text(
                        text = subtitle,
                        color = contentColor.copy(alpha = 0.8f),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Normal,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                }
            }
        }
        // Sits under the row with 12dp from spacedBy and stretches to the full inner width.
        Button(
            onClick = onCtaClick,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = accentColor,
                contentColor = accentContentColor,
            ),
            shape = CircleShape,
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 11.dp),
        ) {
            // maxLines = 1 keeps the button at a single line whatever the length of ctaText.
            Text(
                text = ctaText,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
        }
    }
}

@Composable
private fun PillBubble(
    position: AdClickPosition,
    appName: String,
    subtitle: String,
    ctaText: String,
    iconUrl: String?,
    backgroundColor: Color,
    contentColor: Color,
    accentColor: Color,
    accentContentColor: Color,
    width: Dp = 300.dp,
    animation: BubbleAnimation,
    onCtaClick: () -> Unit,
) {
    // Same wrapper structure as CardBubble, with a wider 300dp default because the button shares
    // the row with the texts.
    Box(
        modifier = Modifier
            .positionBubble(position)
            .width(width)
            .then(bubbleAnimationModifier(animation)),
    ) {
        PillBubbleContent(
            appName = appName,
            subtitle = subtitle,
            ctaText = ctaText,
            iconUrl = iconUrl,
            backgroundColor = backgroundColor,
            contentColor = contentColor,
            accentColor = accentColor,
            accentContentColor = accentContentColor,
            onCtaClick = onCtaClick,
        )
    }
}

@Composable
fun PillBubbleContent(
    appName: String,
    subtitle: String,
    ctaText: String,
    iconUrl: String?,
    backgroundColor: Color,
    contentColor: Color,
    accentColor: Color,
    accentContentColor: Color,
    onCtaClick: () -> Unit,
) {
    // CircleShape on a row wider than it is tall rounds both ends fully, so the bubble becomes a
    // stadium shape.
    val shape = CircleShape
    // The vertical padding is only 4dp, so the row's height is set mainly by the 38dp icon and the
    // button.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(backgroundColor.copy(alpha = 0.95f), shape)
            .border(1.dp, Color.White.copy(alpha = 0.2f), shape)
            .padding(start = 10.dp, top = 4.dp, end = 10.dp, bottom = 4.dp)
            // Swallow taps so they do not reach the dismissing scrim.
            .pointerInput(Unit) {
                detectTapGestures(onTap = {})
            },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 38dp size is fixed, so the pill keeps its height while the image loads or when
        // iconUrl is null.
        AsyncImage(
            model = iconUrl,
            contentDescription = null,
            modifier = Modifier
                .size(38.dp)
                .clip(RoundedCornerShape(10.dp)),
        )
        Spacer(modifier = Modifier.width(10.dp))
        // A Row measures weighted children last. The button therefore keeps its natural width, and
        // this column gets what remains after the icon, both spacers and the button.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center,
        ) {
            // A line height equal to the font size keeps the two text lines tight inside the thin
            // pill.
            Text(
                text = appName,
                color = contentColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 14.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // Unlike the card, the subtitle here is limited to one line, so the pill's height does
            // not grow with longer text.
            if (subtitle.isNotBlank()) {
                Spacer(modifier = Modifier.height(2.dp))
                Text(
                    text = subtitle,
                    color = contentColor.copy(alpha = 0.7f),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 11.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
        // This gap keeps the ellipsized texts from running into the button.
        Spacer(modifier = Modifier.width(8.dp))
        // There is no width modifier, so the button sizes to its text plus 22dp of padding on each
        // side and pushes the text column narrower as ctaText grows.
        Button(
            onClick = onCtaClick,
            colors = ButtonDefaults.buttonColors(
                containerColor = accentColor,
                contentColor = accentContentColor,
            ),
            shape = CircleShape,
            contentPadding = PaddingValues(horizontal = 22.dp, vertical = 8.dp),
        ) {
            Text(
                text = ctaText,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
        }
    }
}
