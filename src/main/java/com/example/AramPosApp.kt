package com.example

import android.app.Application
import androidx.room.Room
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.example.data.local.AppDatabase
import com.example.data.local.SettingsManager
import com.example.data.remote.FrappeApi
import com.example.data.remote.FrappeAuthInterceptor
import com.example.repository.PosRepository
import com.example.repository.SyncRepository
import com.example.sync.InvoiceSyncWorker
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class AramPosApp : Application() {
    lateinit var settingsManager: SettingsManager
    lateinit var database: AppDatabase
    lateinit var posRepository: PosRepository
    /**
     * Stays null until createApi runs, either from a saved connection or an explicit call.
     */
    var api: FrappeApi? = null
    var syncRepository: SyncRepository? = null

    override fun onCreate() {
        super.onCreate()

        // 1. Inicializar SettingsManager
        settingsManager = SettingsManager(this)

        // 2. Inicializar base de datos Room
        database = Room.databaseBuilder(
            this,
            AppDatabase::class.java,
            "arampos_db"
        )
            // Tables are dropped only on a downgrade; an upgrade without a Migration fails instead
            // of wiping invoices that are not uploaded yet.
            .fallbackToDestructiveMigrationOnDowngrade()
            .build()

        // 3. Inicializar PosRepository vinculado a las DAOs de la base de datos local
        posRepository = PosRepository(
            itemDao = database.itemDao(),
            customerDao = database.customerDao(),
            settingsDao = database.posSettingsDao(),
            invoiceDao = database.invoiceDao()
        )

        // 4. Intentar inicializar el API con la configuración guardada (si existe)
        CoroutineScope(Dispatchers.IO).launch {
            // Runs on IO without waiting, so onCreate returns before api and syncRepository are
            // set; callers may still see null for a moment.
            initApiFromSavedConnection()
        }
    }

    fun createApi(baseUrl: String, apiKey: String, apiSecret: String): FrappeApi {
        val logging = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
            // Evitar que las credenciales aparezcan en los logs
            redactHeader("Authorization")
        }

        val authInterceptor = FrappeAuthInterceptor(settingsManager, this, apiKey, apiSecret)

        // Auth is added before logging, so the logged request already carries the Authorization
        // header, whose value is redacted.
        val client = OkHttpClient.Builder()
            .addInterceptor(authInterceptor)
            .addInterceptor(logging)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()

        val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()

        // Asegurarse de que la URL tenga el protocolo y termine en /
        var normalizedUrl = baseUrl.trim()
        if (!normalizedUrl.startsWith("http://") && !normalizedUrl.startsWith("https://")) {
            normalizedUrl = "https://$normalizedUrl"
        }
        if (!normalizedUrl.endsWith("/")) {
            normalizedUrl += "/"
        }

        val retrofit = Retrofit.Builder()
            .baseUrl(normalizedUrl)
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()

        val createdApi = retrofit.create(FrappeApi::class.java)
        // Each call replaces api and syncRepository; holders of earlier references keep the old
        // instance.
        api = createdApi

        // Instanciar el SyncRepository con la configuración dinámica de API
        syncRepository = SyncRepository(
            api = createdApi,
            itemDao = database.itemDao(),
            customerDao = database.customerDao(),
            settingsDao = database.posSettingsDao()
        )

        return createdApi
    }

    suspend fun initApiFromSavedConnection(): FrappeApi? {
        // Reads only the first saved value; later changes need another call.
        val conn = settingsManager.posConnectionFlow.firstOrNull()
        // Only baseUrl and apiKey are checked; an empty apiSecret still builds a client.
        return if (conn != null && conn.baseUrl.isNotEmpty() && conn.apiKey.isNotEmpty()) {
            // An address Retrofit refuses leaves api null, as with no saved connection.
            try {
                createApi(conn.baseUrl, conn.apiKey, conn.apiSecret)
            } catch (e: IllegalArgumentException) {
                null
            }
        } else {
            null
        }
    }

    /**
     * Queues one upload of the pending invoices, run once a network is connected, also with the app
     * closed; a queued or running upload is kept.
     */
    fun scheduleInvoiceSync() {
        WorkManager.getInstance(this).enqueueUniqueWork(
            "invoice_sync",
            ExistingWorkPolicy.KEEP,
            OneTimeWorkRequestBuilder<InvoiceSyncWorker>()
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
        )
    }

    fun initApi() {
        // The result is discarded; read api afterwards to see whether it was created.
        CoroutineScope(Dispatchers.IO).launch {
            initApiFromSavedConnection()
        }
    }
}
