/*
 * Declares the Retrofit calls the data layer makes against the server, all as suspend functions so
 * callers await them from coroutines. Every call except getLoggedUser returns the raw
 * ResponseBody, so parsing those payloads, and turning failures into messages through
 * FrappeErrorParser, is left to the caller. No headers are declared here; FrappeAuthInterceptor,
 * when installed on the client, adds the token and, for paths containing arampos_backend, the
 * device ID.
 */
package com.example.data.remote

import com.example.data.remote.models.AuthResponse
import com.example.data.remote.models.CreateCustomerFastRequest
import com.example.data.remote.models.CreateCustomerStandardRequest
import com.example.data.remote.models.CreateInvoiceRequest
import com.example.data.remote.models.UploadFileRequest
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface FrappeApi {

    /**
     * The same server method is reachable by both POST and GET with no parameters, so a caller can
     * use either verb for the version check; the settings pair below follows the same pattern.
     */
    @POST("api/method/arampos_backend.api.check_app_version")
    suspend fun checkAppVersionPost(): ResponseBody

    @GET("api/method/arampos_backend.api.check_app_version")
    suspend fun checkAppVersion(): ResponseBody

    @POST("api/method/arampos_backend.api.get_pos_settings")
    suspend fun getPosSettingsPost(): ResponseBody

    @GET("api/method/arampos_backend.api.get_pos_settings")
    suspend fun getPosSettings(): ResponseBody

    @GET("api/method/frappe.auth.get_logged_user")
    suspend fun getLoggedUser(): AuthResponse

    @GET("api/method/arampos_backend.api.get_initial_data")
    suspend fun getInitialData(): ResponseBody

    @POST("api/method/arampos_backend.api.create_pos_invoice")
    suspend fun createPosInvoice(@Body request: CreateInvoiceRequest): ResponseBody

    @POST("api/resource/Address")
    suspend fun createAddress(@Body request: Map<String, @JvmSuppressWildcards Any?>): ResponseBody

    @POST("api/method/arampos_backend.api.create_customer")
    suspend fun createCustomerFast(@Body request: CreateCustomerFastRequest): ResponseBody

    @POST("api/resource/Customer")
    suspend fun createCustomerStandard(@Body request: CreateCustomerStandardRequest): ResponseBody

    @GET("api/method/arampos_backend.api.get_invoice_doc_for_print")
    suspend fun getInvoiceDocForPrint(@Query("name") name: String): ResponseBody

    @GET("api/method/arampos_backend.api.get_zatca_qr_url")
    suspend fun getZatcaQrUrl(@Query("name") name: String): ResponseBody

    /**
     * POST variant of the QR lookup: the map is sent as the JSON body instead of a name query
     * parameter.
     */
    @POST("api/method/arampos_backend.api.get_zatca_qr_url")
    suspend fun getZatcaQrUrlPost(@Body request: Map<String, String>): ResponseBody

    @POST("api/method/arampos_backend.api.get_item_with_translation")
    suspend fun getItemWithTranslation(@Body request: Map<String, String>): ResponseBody

    @GET("api/method/arampos_backend.api.get_items")
    suspend fun getItems(): ResponseBody

    /**
     * With no argument the request carries language=ar.
     */
    @GET("api/method/arampos_backend.api.get_all_items_translation")
    suspend fun getAllItemsTranslation(
        @Query("language") language: String = "ar"
    ): ResponseBody

    @POST("api/method/arampos_backend.api.upload_file")
    suspend fun uploadFile(
        @Body request: UploadFileRequest
    ): ResponseBody
}
