// A stand-in for the Frappe server with the arampos_backend app, which the POS app talks to
// (FrappeApi.kt, LoginViewModel.checkForUpdate). It runs in-process on 127.0.0.1 for the tests and
// the start launcher, holds its data in memory, and starts from stubs/frappe-seed.json.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.Locale

class FrappeStandIn(private val dir: File = File("stubs")) {
    /** The seed as held in memory; a test may change it (e.g. min_app_version) between calls. */
    val seed = JSONObject(File(dir, "frappe-seed.json").readText())
    val invoices = linkedMapOf<String, JSONObject>()
    val addresses = mutableListOf<JSONObject>()
    private var server: HttpServer? = null
    private var token = ""

    /** 0 until the first start; later starts bind the same port again. */
    var port = 0
        private set
    val baseUrl get() = "http://127.0.0.1:$port"

    private class Refusal(val status: Int, val excType: String, message: String) : Exception(message)

    fun start(apiKey: String, apiSecret: String): FrappeStandIn {
        /**
         * Only this one key and secret pair is accepted, and the whole Authorization header must
         * equal this string. Frappe instead looks the key up among its users and also accepts
         * other forms, such as Basic auth or a session cookie.
         */
        token = "token $apiKey:$apiSecret"
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
        port = server!!.address.port
        return this
    }

    /** The server is unreachable until start is called again. */
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(ex: HttpExchange) = synchronized(this) {
        val path = ex.requestURI.path
        var type = "application/json; charset=utf-8"
        val (status, body) = try {
            if (path.startsWith("/files/")) {
                // Public files need no token, as on Frappe; only item images are served.
                if (items().none { it.optString("image") == path }) throw Refusal(404, "DoesNotExistError", "File $path not found")
                type = "image/png"
                200 to File(dir, path.substringAfterLast('/')).readBytes()
            } else {
                200 to route(ex, path.removePrefix("/api/")).toString().toByteArray()
            }
        } catch (e: Exception) {
            val r = e as? Refusal ?: Refusal(500, e.javaClass.simpleName, e.message ?: e.toString())
            r.status to JSONObject().put("exc_type", r.excType).put("exception", "frappe.exceptions.${r.excType}: ${r.message}")
                .put("_server_messages", JSONArray().put(JSONObject().put("message", r.message).toString()).toString())
                .toString().toByteArray()
        }
        println("FrappeStandIn: ${ex.requestMethod} $path -> $status")
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    private fun route(ex: HttpExchange, endpoint: String): JSONObject {
        // check_app_version answers without a token, as the login screen calls it with a bare client.
        if (endpoint != "method/arampos_backend.api.check_app_version" && ex.requestHeaders.getFirst("Authorization") != token) {
            throw Refusal(401, "AuthenticationError", "Invalid API key or secret")
        }
        // A GET on resource/Customer or resource/Address gets 405 here, whereas Frappe answers a
        // GET on a resource path with a list of documents.
        if (ex.requestMethod != "POST" && endpoint in listOf("resource/Customer", "resource/Address", "method/arampos_backend.api.create_customer", "method/arampos_backend.api.create_pos_invoice")) {
            throw Refusal(405, "PermissionError", "Method ${ex.requestMethod} is not allowed for $endpoint")
        }
        // Frappe reads arguments from the query string and the JSON body alike.
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        // The body is parsed only as JSON, so a form-encoded body throws and comes back as a 500,
        // whereas Frappe also reads form-encoded arguments.
        val p = if (text.isBlank()) JSONObject() else JSONObject(text)
        ex.requestURI.rawQuery?.split("&")?.forEach {
            val (k, v) = (it.split("=", limit = 2) + "").map { s -> URLDecoder.decode(s, "UTF-8") }
            if (!p.has(k)) p.put(k, v)
        }
        return when (endpoint) {
            "method/frappe.auth.get_logged_user" -> message(seed.getString("user"))
            "method/arampos_backend.api.check_app_version" -> message(JSONObject().put("success", true)
                .put("latest_version", seed.getString("latest_app_version")).put("min_version", seed.getString("min_app_version"))
                .put("download_link", seed.getString("app_download_link")))
            "method/arampos_backend.api.get_pos_settings" -> message(pick("latest_app_version", "min_app_version", "app_download_link",
                "no_tax_company", "is_no_tax_company", "enable_tax", "company", "default_customer").put("success", true))
            "method/arampos_backend.api.get_initial_data" -> message(pick("pos_profile", "warehouse", "price_list", "default_customer",
                "currency", "header_info", "no_tax_company", "is_no_tax_company", "enable_tax", "customers")
                .put("company", seed.getJSONObject("company").getString("company_name"))
                .put("items", JSONArray(items().map {
                    JSONObject().put("item_code", it.getString("item_code")).put("name", it.getString("item_code"))
                        .put("item_name", it.getJSONObject("names").getString("en")).put("image", it.opt("image")).put("price", it.getDouble("price"))
                })))
            "method/arampos_backend.api.get_all_items_translation" -> message(JSONArray(items().filter { it.getJSONObject("names").has(p.optString("language")) }.map {
                JSONObject().put("item_code", it.getString("item_code")).put("item_name", it.getJSONObject("names").getString(p.getString("language")))
            }))
            "method/arampos_backend.api.create_customer" -> {
                val c = newCustomer(p.optString("full_name"), p.optString("tax_id"), if (p.optString("tax_id").isBlank()) "Individual" else "Company")
                if (p.optString("address_line1").isNotBlank()) {
                    addresses += JSONObject(p, arrayOf("address_line1", "building_number", "area", "city", "pincode", "country"))
                        .put("name", "${c.getString("name")}-Billing").put("customer", c.getString("name"))
                }
                message(JSONObject().put("name", c.getString("name")).put("customer_name", c.getString("customer_name")))
            }
            "resource/Customer" -> JSONObject().put("data", JSONObject(newCustomer(p.optString("customer_name"), p.optString("tax_id"),
                p.optString("customer_type", "Company")).toString()).put("doctype", "Customer"))
            "resource/Address" -> {
                for (k in listOf("address_title", "address_line1", "city")) {
                    if (p.optString(k).isBlank()) throw Refusal(417, "MandatoryError", "Address: $k is required")
                }
                val links = p.optJSONArray("links") ?: JSONArray()
                for (i in 0 until links.length()) {
                    val name = links.getJSONObject(i).optString("link_name")
                    if (customer(name) == null) throw Refusal(417, "LinkValidationError", "Could not find Customer: $name")
                }
                val a = p.put("name", "${p.getString("address_title")}-${p.optString("address_type", "Billing")}").put("doctype", "Address")
                addresses += a
                JSONObject().put("data", a)
            }
            "method/arampos_backend.api.create_pos_invoice" -> message(createInvoice(p))
            "method/arampos_backend.api.get_zatca_qr_url" -> {
                val inv = invoices[p.optString("name")] ?: throw Refusal(404, "DoesNotExistError", "POS Invoice ${p.optString("name")} not found")
                message(JSONObject().put("name", inv.getString("name")).put("custom_qr_payload", inv.getString("ksa_einv_qr")))
            }
            else -> throw Refusal(404, "DoesNotExistError", "No such endpoint: /api/$endpoint")
        }
    }

    private fun createInvoice(p: JSONObject): JSONObject {
        val customer = p.optString("customer")
        if (customer(customer) == null) throw Refusal(417, "LinkValidationError", "Could not find Customer: $customer")
        val rows = p.optJSONArray("items") ?: JSONArray()
        if (rows.length() == 0) throw Refusal(417, "ValidationError", "An invoice needs at least one item")
        val lines = JSONArray()
        var total = 0.0
        for (i in 0 until rows.length()) {
            val row = rows.getJSONObject(i)
            val code = row.optString("name")
            if (items().none { it.getString("item_code") == code }) throw Refusal(417, "LinkValidationError", "Could not find Item: $code")
            val qty = row.optInt("qty")
            val price = row.optDouble("price")
            if (qty <= 0 || price.isNaN() || price < 0) throw Refusal(417, "ValidationError", "Row ${i + 1}: invalid qty or price for $code")
            total += qty * price
            lines.put(JSONObject().put("item_code", code).put("qty", qty).put("rate", price).put("amount", qty * price))
        }
        val mode = p.optString("mode_of_payment")
        if (mode !in listOf("Cash", "Network", "Network and Cash")) throw Refusal(417, "ValidationError", "Unknown mode of payment: $mode")
        // Prices include VAT, so the VAT is backed out of the total.
        val vat = if (p.optBoolean("tax_enabled") && !seed.optBoolean("no_tax_company")) total - total / (1 + seed.getDouble("vat_rate") / 100) else 0.0
        val time = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()
        val company = seed.getJSONObject("company")
        val qr = zatcaTlv(company.getString("company_name"), company.getString("tax_id"), time,
            String.format(Locale.US, "%.2f", total), String.format(Locale.US, "%.2f", vat))
        val name = String.format(Locale.US, "ACC-PSINV-%05d", invoices.size + 1)
        invoices[name] = JSONObject().put("name", name).put("customer", customer).put("items", lines).put("mode_of_payment", mode)
            .put("pos_profile", p.opt("pos_profile")).put("posting_time", time).put("grand_total", total).put("total_taxes_and_charges", vat)
            .put("local_pos_receipt_no", p.opt("local_pos_receipt_no")).put("cash_amount", p.opt("cash_amount"))
            .put("network_amount", p.opt("network_amount")).put("ksa_einv_qr", qr)
        return JSONObject().put("name", name).put("grand_total", total).put("ksa_einv_qr", qr)
    }

    private fun newCustomer(customerName: String, taxId: String, type: String): JSONObject {
        if (customerName.isBlank()) throw Refusal(417, "MandatoryError", "Customer: customer name is required")
        var n = 0
        var name: String
        do name = String.format(Locale.US, "CUST-%05d", ++n) while (customer(name) != null)
        val c = JSONObject().put("name", name).put("customer_name", customerName.trim()).put("tax_id", taxId.ifBlank { null }).put("customer_type", type)
        seed.getJSONArray("customers").put(c)
        return c
    }

    /** ZATCA simplified-invoice QR: tags 1-5 (seller, VAT number, time, total, VAT) as TLV, base64. */
    private fun zatcaTlv(vararg values: String): String {
        val out = ByteArrayOutputStream()
        values.forEachIndexed { i, v ->
            val b = v.toByteArray(Charsets.UTF_8)
            out.write(i + 1)
            out.write(b.size)
            out.write(b)
        }
        return Base64.getEncoder().encodeToString(out.toByteArray())
    }

    private fun items() = seed.getJSONArray("items").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    private fun customer(name: String) = seed.getJSONArray("customers").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
        .firstOrNull { it.optString("name") == name }

    private fun pick(vararg keys: String) = JSONObject().apply { keys.forEach { put(it, seed.opt(it)) } }

    private fun message(value: Any) = JSONObject().put("message", value)
}
