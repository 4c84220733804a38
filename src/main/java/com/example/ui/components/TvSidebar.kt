/*
 * Draws a vertical TV navigation bar whose width animates between a narrow icon-only form and a
 * wider labelled form. Every menu row adds to or subtracts from one shared focus counter, and the
 * bar counts as expanded while that counter is above zero. The same flag fades the row labels and
 * the footer plan badge in and out. Clicking a row passes its destination to the caller and then
 * asks the focus manager to move focus right, out of the bar. The top slot shows the session image
 * in a ring coloured by VIP status, or a fallback icon when no image is present.
 */
package com.example.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import coil.compose.AsyncImage
import com.example.data.model.UserSession
import com.example.ui.theme.CriaFlixDarkBg
import com.example.ui.theme.CriaFlixFocusBorder
import com.example.ui.theme.CriaFlixGreen
import com.example.ui.theme.CriaFlixPurple
import com.example.ui.theme.CriaFlixPurpleDark
import com.example.ui.theme.CriaFlixSurfaceElevated

/**
 * Sidebar lateral funcional com dois estados:
 *   - Recolhida (58dp): apenas ícones
 *   - Expandida (195dp): ícones + labels, exibida quando um item está em foco
 *
 * Animação suave de expansão via animateDpAsState.
 * Avatar do usuário via AsyncImage (ou logo) no topo.
 */
@Composable
fun TvSidebar(
    currentDestination: TvDestination,
    onSelectDestination: (TvDestination) -> Unit,
    userSession: UserSession?,
    modifier: Modifier = Modifier
) {
    // Read once during composition so that the row click handlers can move focus after a
    // selection.
    val localFocusManager = LocalFocusManager.current
    // One counter shared by all rows: a row that gains focus adds one and a row that loses it
    // subtracts one, so a value above zero means some row holds focus; remember keeps it across
    // recompositions.
    var focusedItemCount by remember { mutableIntStateOf(0) }

    // Derived again on every recomposition from the counter, not stored, so width, background,
    // labels and badge all follow the same value.
    val isExpanded = focusedItemCount > 0

    // When isExpanded flips, the width animates between 58dp and 195dp instead of jumping, for
    // example from 58dp up to 195dp as focus enters the bar.
    val sidebarWidth by animateDpAsState(
        targetValue = if (isExpanded) 195.dp else 58.dp,
        label = "sidebarWidth"
    )

    // zIndex 100 draws this bar above sibling layouts with a lower z-index, so the wider expanded
    // bar paints over their content.
    Box(
        modifier = modifier
            .fillMaxHeight()
            .width(sidebarWidth)
            .zIndex(100f)
            .background(
                if (isExpanded) {
                    // The expanded background stays almost opaque for most of the width and fades
                    // to transparent only at the right edge, so labels stay readable over whatever
                    // lies behind.
                    Brush.horizontalGradient(
                        colors = listOf(
                            CriaFlixDarkBg,
                            CriaFlixDarkBg.copy(alpha = 0.98f),
                            CriaFlixDarkBg.copy(alpha = 0.85f),
                            Color.Transparent
                        )
                    )
                } else {
                    // The collapsed background is a lighter gradient, starting at 75% opacity and
                    // fading to transparent.
                    Brush.horizontalGradient(
                        colors = listOf(
                            CriaFlixDarkBg.copy(alpha = 0.75f),
                            Color.Transparent
                        )
                    )
                }
            )
            .padding(horizontal = 6.dp, vertical = 18.dp)
    ) {
        // SpaceBetween holds the avatar and menu group at the top and the plan badge at the bottom
        // of the full height.
        Column(
            modifier = Modifier.fillMaxHeight(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            // SEÇÃO 1 — Topo (Logo/Avatar + Menu)
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Avatar real do usuário logado (ou ícone placeholder se guest)
                Box(
                    modifier = Modifier
                        .padding(start = 6.dp)
                        .size(34.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // A non-null image also proves userSession is non-null, so the branch can read
                    // isVipActive directly; a null session or a missing image falls through to the
                    // fallback tile.
                    if (userSession?.image != null) {
                        // Clipping comes before the border, so the image is cut to a circle and
                        // the 2dp ring is green for an active VIP session and purple otherwise.
                        Box(
                            modifier = Modifier
                                .size(34.dp)
                                .clip(CircleShape)
                                .border(
                                    width = 2.dp,
                                    color = if (userSession.isVipActive) CriaFlixGreen else CriaFlixPurple,
                                    shape = CircleShape
                                ),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // Crop scales the image to fill the whole 34dp circle, trimming the
                            // overflow instead of leaving gaps.
                            AsyncImage(
                                model = userSession.image,
                                contentDescription = "Avatar",
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop
                            )
                        }
                    } else {
                        // The fallback is a purple rounded square the same 34dp size as the
                        // avatar, so the menu below does not move between the two cases.
                        Box(
                            modifier = Modifier
                                .size(34.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .background(CriaFlixPurple),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                painter = AppIcons.Play,
                                contentDescription = "Logo",
                                modifier = Modifier.size(20.dp),
                                tint = Color.White
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.height(20.dp))

                // MENU PRINCIPAL
                TvDestination.values().forEach { destination ->
                    val isSelected = currentDestination == destination
                    // Each destination remembers its own interaction source at its position in the
                    // loop, and focusable and clickable share it, so focus and clicks are tracked
                    // on the same source.
                    val interactionSource = remember { MutableInteractionSource() }
                    // This per-row flag drives the row styling, while the shared counter decides
                    // expansion.
                    val isFocused by interactionSource.collectIsFocusedAsState()

                    // The order of modifiers matters here: clip comes before background so the
                    // fill is rounded, and onFocusChanged sits before focusable so it sees that
                    // node's focus changes. A click reports the destination first and then moves
                    // focus right.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 3.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(
                                when {
                                    // Focus wins over selection, so the selected row turns purple
                                    // while it is focused and goes back to the elevated surface
                                    // colour when focus leaves.
                                    isFocused -> CriaFlixPurple
                                    isSelected -> CriaFlixSurfaceElevated
                                    else -> Color.Transparent
                                }
                            )
                            .border(
                                width = if (isFocused) 2.dp else 0.dp,
                                color = if (isFocused) CriaFlixFocusBorder else Color.Transparent,
                                shape = RoundedCornerShape(10.dp)
                            )
                            .onFocusChanged { focusState ->
                                if (focusState.isFocused) {
                                    // A gain in focus raises the shared counter, which expands the
                                    // bar on the next recomposition.
                                    focusedItemCount++
                                } else {
                                    // A loss of focus lowers the counter. Clamping at zero means a
                                    // loss reported while the counter is already 0 leaves it at 0,
                                    // so the bar never gets stuck collapsed after a negative
                                    // count.
                                    focusedItemCount = (focusedItemCount - 1).coerceAtLeast(0)
                                }
                            }
                            .focusable(interactionSource = interactionSource)
                            .clickable(
                                interactionSource = interactionSource,
                                indication = null,
                                onClick = {
                                    onSelectDestination(destination)
                                    localFocusManager.moveFocus(FocusDirection.Right)
                                }
                            )
                            .padding(horizontal = 10.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // Icons load from each destination's resource id, and the label doubles as
                        // the accessibility description.
                        Icon(
                            painter = painterResource(destination.iconRes),
                            contentDescription = destination.label,
                            modifier = Modifier.size(22.dp),
                            tint = when {
                                // The tint follows the same precedence as the background: white
                                // when focused, purple when only selected, and dimmed white at 65%
                                // otherwise.
                                isFocused -> Color.White
                                isSelected -> CriaFlixPurple
                                else -> Color.White.copy(alpha = 0.65f)
                            }
                        )

                        // Visibility depends on the shared isExpanded, not on this row's focus, so
                        // all labels fade in together as soon as any row gains focus.
                        AnimatedVisibility(
                            visible = isExpanded,
                            enter = fadeIn(),
                            exit = fadeOut()
                        ) {
                            // maxLines 1 keeps each label on a single line inside the 195dp
                            // expanded width.
                            Text(
                                text = destination.label,
                                modifier = Modifier.padding(start = 12.dp),
                                color = if (isFocused || isSelected) Color.White else Color.White.copy(alpha = 0.7f),
                                fontSize = 14.sp,
                                fontWeight = if (isSelected || isFocused) FontWeight.Bold else FontWeight.Medium,
                                maxLines = 1
                            )
                        }
                    }
                }
            }

            // SEÇÃO 2 — Rodapé (informações do perfil simplificadas)
            if (userSession != null) {
                // The badge appears only when a session exists and the bar is expanded, so the
                // collapsed bar shows no footer.
                AnimatedVisibility(visible = isExpanded) {
                    // The badge background is dark purple for an active VIP session and dark gray
                    // otherwise, matching the text below.
                    Box(
                        modifier = Modifier
                            .padding(start = 4.dp, bottom = 8.dp)
                            .clip(RoundedCornerShape(6.dp))
                            .background(if (userSession.isVipActive) CriaFlixPurpleDark else Color.DarkGray)
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The label text is picked from isVipActive alone, so any non-VIP session
                        // shows the free plan label.
                        Text(
                            text = if (userSession.isVipActive) "VIP ATIVO" else "FREE",
                            color = Color.White,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}
