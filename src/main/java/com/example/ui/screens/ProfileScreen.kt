/*
 * Builds a fixed profile layout from a UserSession: a circular avatar on the left, and the account
 * text and a logout button on the right. The VIP state picks the colours of the avatar ring and of
 * the badge. The screen holds no state, and its only action is onLogout.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.model.UserSession
import com.example.ui.components.AppIcons
import com.example.ui.components.TvButton
import com.example.ui.theme.CriaFlixGold
import com.example.ui.theme.CriaFlixGreen
import com.example.ui.theme.CriaFlixPurple
import com.example.ui.theme.CriaFlixPurpleDark
import com.example.ui.theme.CriaFlixSurfaceElevated
import com.example.ui.theme.CriaFlixSurfaceHighlight
import com.example.ui.theme.CriaFlixTextSecondary

/** The signed-in account: avatar, name, e-mail, plan, VIP state and expiry, and a logout button. */
@Composable
fun ProfileScreen(user: UserSession?, onLogout: () -> Unit) {
    // With no session nothing is drawn, not even the logout button.
    if (user == null) return
    Row(
        modifier = Modifier.fillMaxSize().padding(48.dp),
        horizontalArrangement = Arrangement.spacedBy(40.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The clip comes before the background and the content, so both, including the cropped
        // avatar, stay inside the circle. The border is drawn on top: green for an active VIP and
        // purple otherwise.
        Box(
            modifier = Modifier
                .size(140.dp)
                .clip(CircleShape)
                .background(CriaFlixSurfaceElevated)
                .border(3.dp, if (user.isVipActive) CriaFlixGreen else CriaFlixPurple, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // A missing image url falls back to the user icon. No error placeholder is passed, so
            // a url that fails to load is left to AsyncImage's defaults.
            if (user.image != null) {
                AsyncImage(user.image, contentDescription = "Avatar", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            } else {
                Icon(AppIcons.User, contentDescription = "Avatar", tint = Color.White, modifier = Modifier.size(72.dp))
            }
        }
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(user.displayName, color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Black)
            // The e-mail line is left out entirely when the session has none.
            user.email?.let { Text(it, color = CriaFlixTextSecondary, fontSize = 16.sp) }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                // The background is set before the padding, so the coloured badge includes the
                // space around the text.
                Text(
                    if (user.isVipActive) "VIP ATIVO" else "VIP INATIVO",
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .background(if (user.isVipActive) CriaFlixPurpleDark else Color.DarkGray, RoundedCornerShape(6.dp))
                        .padding(horizontal = 10.dp, vertical = 4.dp)
                )
                // A null plan is shown as "Free".
                Text("Plano: ${user.subscriptionPlan ?: "Free"}", color = Color.White, fontSize = 16.sp)
            }
            // Both expiry lines come from the session as ready-made text, and nothing is computed
            // here.
            Text(user.expirationStatusText, color = CriaFlixGold, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text("Válido até: ${user.formattedExpirationDate}", color = CriaFlixTextSecondary, fontSize = 14.sp)
            // The top padding separates the logout button from the text above it.
            TvButton(
                "Sair da conta",
                onClick = onLogout,
                modifier = Modifier.padding(top = 16.dp),
                icon = AppIcons.Logout,
                color = CriaFlixSurfaceHighlight
            )
        }
    }
}
