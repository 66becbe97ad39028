package com.example

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.example.printer.PrinterManager
import com.example.ui.login.LoginScreen
import com.example.ui.pos.PosScreen
import com.example.ui.theme.MyApplicationTheme
import com.example.viewmodel.LoginViewModel
import com.example.viewmodel.PosViewModel

/**
 * The launcher: the login screen while no connection is saved, the POS once one is.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = application as AramPosApp
        val factory = viewModelFactory {
            initializer { LoginViewModel(app) }
            initializer {
                // The printer service stays bound for as long as the POS view model lives.
                val printerManager = PrinterManager(app).also { it.bind() }
                PosViewModel(app, printerManager).apply { addCloseable { printerManager.unbind() } }
            }
        }
        val loginViewModel: LoginViewModel by viewModels { factory }
        val posViewModel: PosViewModel by viewModels { factory }

        setContent {
            MyApplicationTheme {
                val connection by app.settingsManager.posConnectionFlow.collectAsState(initial = null)
                if (connection == null) LoginScreen(loginViewModel)
                // Logout clears the saved connection (clearAppData), so the login screen shows again.
                else PosScreen(posViewModel, onLogout = {})
            }
        }
    }
}
