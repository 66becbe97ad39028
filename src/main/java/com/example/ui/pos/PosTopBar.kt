package com.example.ui.pos

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.R
import com.example.viewmodel.PosViewModel

/**
 * Brand, the order's customer (tap to change it), and the network and printer states.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PosTopBar(viewModel: PosViewModel, onCustomerClick: () -> Unit) {
    val selectedCustomer by viewModel.selectedCustomer.collectAsState()
    val printerConnected by viewModel.printerManager.isConnected.collectAsState()
    val context = LocalContext.current

    // Follows the default network while the bar is shown; starts from the network active now.
    var isOnline by remember { mutableStateOf(false) }
    DisposableEffect(context) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        isOnline = cm.getNetworkCapabilities(cm.activeNetwork)
            ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) { isOnline = true }
            override fun onLost(network: Network) { isOnline = false }
        }
        cm.registerDefaultNetworkCallback(callback)
        onDispose { cm.unregisterNetworkCallback(callback) }
    }

    TopAppBar(
        title = {
            Column {
                Text(stringResource(R.string.app_name), fontWeight = FontWeight.Bold, fontSize = 16.sp)
                Text(
                    stringResource(R.string.brand_subtext),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        },
        actions = {
            TextButton(onClick = onCustomerClick) {
                Text(
                    "👤 ${selectedCustomer?.customerName ?: stringResource(R.string.select_customer)}",
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            Column(horizontalAlignment = Alignment.End, modifier = Modifier.padding(end = 8.dp)) {
                Text(
                    stringResource(if (isOnline) R.string.online else R.string.offline),
                    color = if (isOnline) Color(0xFF2E7D32) else Color(0xFFE65100),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    stringResource(if (printerConnected) R.string.printer_connected else R.string.printer_disconnected),
                    color = if (printerConnected) Color(0xFF2E7D32) else Color(0xFFE65100),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    )
}
