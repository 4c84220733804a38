package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.UserSession
import com.example.data.network.NeonDbClient
import com.example.ui.components.AppIcons
import com.example.ui.components.CriaFlixLogo
import com.example.ui.components.TvButton
import com.example.ui.theme.CriaFlixDarkBg
import com.example.ui.theme.CriaFlixRed
import com.example.ui.theme.CriaFlixSurface
import kotlinx.coroutines.launch

/**
 * Sign-in form: the username and password are checked against the database; a blank field or a
 * refused pair shows a message and stays here, an accepted one hands the session on.
 */
@Composable
fun LoginScreen(onLoginSuccess: (UserSession) -> Unit) {
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var message by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    val submit: () -> Unit = {
        if (username.isBlank() || password.isEmpty()) {
            message = "Preencha usuário e senha"
        } else if (!loading) {
            loading = true
            message = null
            scope.launch {
                NeonDbClient.login(username, password)
                    .onSuccess(onLoginSuccess)
                    .onFailure { message = it.message ?: "Não foi possível entrar" }
                loading = false
            }
        }
    }

    Box(Modifier.fillMaxSize().background(CriaFlixDarkBg), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier
                .width(420.dp)
                .background(CriaFlixSurface, RoundedCornerShape(16.dp))
                .padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            CriaFlixLogo(fontSize = 34.sp)
            Text("Entre com sua conta", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            OutlinedTextField(
                value = username,
                onValueChange = { username = it },
                label = { Text("Usuário") },
                leadingIcon = { Icon(AppIcons.User, contentDescription = null) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                label = { Text("Senha") },
                leadingIcon = { Icon(AppIcons.Lock, contentDescription = null) },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { submit() }),
                modifier = Modifier.fillMaxWidth()
            )
            message?.let { Text(it, color = CriaFlixRed, fontSize = 13.sp) }
            TvButton(if (loading) "Entrando..." else "Entrar", onClick = submit, modifier = Modifier.fillMaxWidth())
        }
    }
}
