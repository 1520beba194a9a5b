/*
 * Talks to the backend over HTTP for two kinds of signed-in user, staff and customer, and keeps
 * their sessions and cached overviews on the device. Sessions are JSON strings held in
 * NativeSecureStore. login and openCustomerExperience write them, and getStaffSession and
 * getCustomerSession parse them again before each authenticated call to get the bearer token and,
 * for staff, the tenant slug. Every request goes through sendHttpRequest, and non-2xx replies
 * become exceptions or Failure results whose text comes from readErrorMessage. The refresh methods
 * store the raw response encrypted in NativeLocalDatabase under a domain, owner and scope key, and
 * the getCached methods read the same keys back and decrypt them.
 */
package com.cyravel.app

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import org.json.JSONObject

/**
 * Holds no mutable state of its own; every call reads the session from the secure store again, so
 * a session saved by login or removed after a 401 takes effect on the next call.
 */
internal class NativeInventoryRepository(activity: NativeStage6Activity) {
    /**
     * Holds the session JSON and the remembered login, and provides the encryption applied to
     * cached payloads.
     */
    @JvmField val secureStore = NativeSecureStore(activity)

    @JvmField val localDatabase = NativeLocalDatabase(activity)

    fun getStaffSession(): NativeStaffSession? {
        // Returns null when no staff session is stored; within this class only login saves one.
        val sessionText = secureStore.get("ubz.staff.session.current") ?: return null
        return try {
            val session = JSONObject(sessionText)
            // Takes the first non-blank of three token keys, since optString yields an empty
            // string for a missing key; with no token at all the session counts as absent.
            val token = listOf("access_token", "token", "accessToken")
                .map { key -> session.optString(key) }
                .firstOrNull { value -> value.isNotBlank() }
                ?: return null

            val profile = session.optJSONObject("profile")
            val name = profile?.optString("name")?.takeIf { value -> value.isNotBlank() }
            // Prefers profile.tenant.slug and falls back to the tenant of the first
            // tenant_assignments entry; with neither the slug is null and requests go out without
            // tenant headers.
            val tenantSlug = profile?.optJSONObject("tenant")
                ?.optString("slug")
                ?.takeIf { value -> value.isNotBlank() }
                ?: profile
                    ?.optJSONArray("tenant_assignments")
                    ?.optJSONObject(0)
                    ?.optJSONObject("tenant")
                    ?.optString("slug")
                    ?.takeIf { value -> value.isNotBlank() }

            NativeStaffSession(token, tenantSlug, name)
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Reads the {method, identifier} JSON that NativeSecureStore.rememberLogin writes. Returns null
     * when nothing is stored, when it fails to parse, or when either value is blank.
     */
    fun loadRememberedLogin(): NativeRememberedLogin? {
        val stored = secureStore.get("ubz.login.remembered.identity") ?: return null
        return try {
            val remembered = JSONObject(stored)
            val method = remembered.optString("method").takeIf { value -> value.isNotBlank() } ?: return null
            val identifier = remembered.optString("identifier").takeIf { value -> value.isNotBlank() } ?: return null
            NativeRememberedLogin(method, identifier)
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Returns a result instead of throwing, so connection and parse errors also arrive as Failure.
     */
    fun login(
        body: JSONObject,
        rememberDevice: Boolean,
        loginName: String,
        secret: String,
    ): NativeLoginResult {
        return try {
            val result = sendHttpRequest(
                method = "POST",
                path = "/api/v1/auth/login",
                body = body.toString(),
                accessToken = null,
                tenantSlug = null,
            )
            val json = JSONObject(result.body.ifBlank { "{}" })
            // 202 must be checked before the 2xx range, since 202 lies inside it; a two-factor
            // reply therefore saves no session.
            when {
                result.code == 202 -> NativeLoginResult.TwoFactor(json)
                result.code in 200..299 -> {
                    // The whole response is stored as the staff session, so the token and profile
                    // keys read by getStaffSession must come from the login response.
                    secureStore.saveStaffSession(json.toString())
                    // The remember-device flag is written on every successful login, including
                    // false.
                    secureStore.setRememberDevice(rememberDevice)
                    if (rememberDevice) secureStore.rememberLogin(loginName, secret)
                    NativeLoginResult.Success(json)
                }
                else -> NativeLoginResult.Failure(readErrorMessage("Unable to sign in.", json))
            }
        } catch (throwable: Throwable) {
            // The exception message is shown when it has one, otherwise the fixed text.
            NativeLoginResult.Failure(throwable.message ?: "Unable to connect securely.")
        }
    }

    fun getStaffWorkspace(path: String): JSONObject {
        val session = getStaffSession() ?: throw IllegalStateException("Staff session is unavailable.")
        // Paths already under /api/ pass through; anything else is placed under /api/v1, so
        // "mobile/staff/home" and "/mobile/staff/home" both become "/api/v1/mobile/staff/home".
        val apiPath = if (path.startsWith("/api/")) path else "/api/v1/${path.trimStart('/')}"
        val result = sendHttpRequest(
            method = "GET",
            path = apiPath,
            body = null,
            accessToken = session.accessToken,
            tenantSlug = session.tenantSlug,
        )
        // A blank body is read as an empty object, so a success with no content returns {};
        // non-blank text that is not a JSON object fails here before the status is checked.
        val json = runCatching { JSONObject(result.body.ifBlank { "{}" }) }.getOrElse {
            throw IllegalStateException("The server returned an unreadable response.")
        }
        if (result.code !in 200..299) {
            throw IllegalStateException(readErrorMessage("Unable to load this workspace.", json))
        }
        return json
    }

    /**
     * Same path rule, parsing and error handling as getStaffWorkspace, but sends body as the POST
     * payload.
     */
    fun postStaffJson(path: String, body: JSONObject): JSONObject {
        val session = getStaffSession() ?: throw IllegalStateException("Staff session is unavailable.")
        val apiPath = if (path.startsWith("/api/")) path else "/api/v1/${path.trimStart('/')}"
        val result = sendHttpRequest(
            method = "POST",
            path = apiPath,
            body = body.toString(),
            accessToken = session.accessToken,
            tenantSlug = session.tenantSlug,
        )
        val json = runCatching { JSONObject(result.body.ifBlank { "{}" }) }.getOrElse {
            throw IllegalStateException("The server returned an unreadable response.")
        }
        if (result.code !in 200..299) {
            throw IllegalStateException(readErrorMessage("Unable to complete this business action.", json))
        }
        return json
    }

    fun refreshBusinessOverview(startDate: String, endDate: String): NativeInventorySnapshot {
        val session = getStaffSession() ?: throw IllegalStateException("Staff session is unavailable.")
        val tenantSlug = session.tenantSlug
        // Both dates are URL-encoded as query values; they also form the cache scope, so a cached
        // copy is kept per date range.
        val path = "/api/v1/mobile/staff/business/overview?start_date=${urlEncode(startDate)}&end_date=${urlEncode(endDate)}"
        val result = sendHttpRequest(
            method = "GET",
            path = path,
            body = null,
            accessToken = session.accessToken,
            tenantSlug = tenantSlug,
        )
        val rawBody = result.body
        if (result.code !in 200..299) {
            // An error body that is not JSON yields the fixed message instead of a server message.
            val json = runCatching { JSONObject(rawBody) }.getOrNull()
            throw IllegalStateException(json?.let { readErrorMessage("Business overview refresh failed.", it) } ?: "Business overview refresh failed.")
        }

        val now = System.currentTimeMillis()
        // Staff without a tenant slug share the "default" owner key, which
        // getCachedBusinessOverview derives the same way.
        val ownerKey = tenantSlug ?: "default"
        val scopeKey = buildCacheKey(ownerKey, startDate, endDate)
        // Cached copy is fresh for 5 minutes and kept for 24 hours.
        localDatabase.saveDomainSnapshot(
            "business_overview",
            ownerKey,
            scopeKey,
            secureStore.encrypt(rawBody),
            now,
            now + 5 * 60L * 1000L,
            now + 24 * 60L * 60L * 1000L,
        )

        // Source "network" and a false stale flag mark a just-fetched copy.
        return NativeInventorySnapshot(
            JSONObject(rawBody),
            now,
            false,
            "network",
        )
    }

    /**
     * Returns null instead of throwing when there is no session, no cached row, decryption yields
     * null or the payload is not a JSON object.
     */
    fun getCachedBusinessOverview(startDate: String, endDate: String): NativeInventorySnapshot? {
        val session = getStaffSession() ?: return null
        val ownerKey = session.tenantSlug ?: "default"
        val scopeKey = buildCacheKey(ownerKey, startDate, endDate)
        val cached = localDatabase.loadDomainSnapshot("business_overview", ownerKey, scopeKey) ?: return null
        val payload = secureStore.decrypt(cached.payload) ?: return null
        // The stale flag compares the current time with the record's expiresAt; a stale copy is
        // still returned, flagged, so the caller can decide whether to show it.
        return runCatching {
            NativeInventorySnapshot(
                JSONObject(payload),
                cached.savedAt,
                System.currentTimeMillis() > cached.expiresAt,
                "local",
            )
        }.getOrNull()
    }

    fun getCustomerSession(): NativeCustomerSession? {
        val sessionText = secureStore.get("ubz.customer.session.current") ?: return null
        return try {
            val session = JSONObject(sessionText)
            // Prefers "token" over "access_token"; with neither, the customer session counts as
            // absent.
            val token = session.optString("token").takeIf { value -> value.isNotBlank() }
                ?: session.optString("access_token").takeIf { value -> value.isNotBlank() }
                ?: return null
            val account = session.optJSONObject("account")
            // Joins only the non-blank name parts: first "Ana" with an empty last name gives
            // "Ana", and two blank parts give a null name.
            val name = listOf(account?.optString("first_name").orEmpty(), account?.optString("last_name").orEmpty())
                .filter { value -> value.isNotBlank() }
                .joinToString(" ")
                .takeIf { value -> value.isNotBlank() }
            NativeCustomerSession(token, name, account?.optString("email")?.takeIf { value -> value.isNotBlank() })
        } catch (_: Throwable) {
            null
        }
    }

    fun getCachedCustomerOverview(): NativeInventorySnapshot? {
        val session = getCustomerSession() ?: return null
        // The owner key must match refreshCustomerOverview: the account email, or "customer" when
        // the session has none.
        val ownerKey = session.email ?: "customer"
        val cached = localDatabase.loadDomainSnapshot("customer_overview", ownerKey, "current") ?: return null
        val payload = secureStore.decrypt(cached.payload) ?: return null
        return runCatching {
            NativeInventorySnapshot(
                JSONObject(payload),
                cached.savedAt,
                System.currentTimeMillis() > cached.expiresAt,
                "local",
            )
        }.getOrNull()
    }

    /**
     * Both delegate to requestCustomerJson and inherit its path mapping and its single retry after
     * a 401.
     */
    fun getCustomerJson(path: String): JSONObject {
        return requestCustomerJson("GET", path, null)
    }

    fun postCustomerJson(path: String, body: JSONObject): JSONObject {
        return requestCustomerJson("POST", path, body)
    }

    fun refreshCustomerOverview(): NativeInventorySnapshot {
        val session = getCustomerSession() ?: throw IllegalStateException("Customer session is unavailable.")
        // Customer calls send no tenant headers; unlike requestCustomerJson, a 401 here is not
        // retried.
        val result = sendHttpRequest(
            method = "GET",
            path = "/api/v1/customer/native/overview",
            body = null,
            accessToken = session.accessToken,
            tenantSlug = null,
        )
        val rawBody = result.body
        if (result.code !in 200..299) {
            val json = runCatching { JSONObject(rawBody) }.getOrNull()
            throw IllegalStateException(json?.let { readErrorMessage("Customer overview refresh failed.", it) } ?: "Customer overview refresh failed.")
        }
        val now = System.currentTimeMillis()
        val ownerKey = session.email ?: "customer"
        // Cached under the fixed scope "current", so each owner key has one customer overview
        // entry.
        localDatabase.saveDomainSnapshot("customer_overview", ownerKey, "current", secureStore.encrypt(rawBody), now, now + 5 * 60L * 1000L, now + 24 * 60L * 60L * 1000L)
        return NativeInventorySnapshot(JSONObject(rawBody), now, false, "network")
    }

    fun requestCustomerJson(method: String, path: String, body: JSONObject?): JSONObject {
        val session = getCustomerSession() ?: throw IllegalStateException("Customer session is unavailable.")
        // "/api/..." is kept, "/customer/orders" becomes "/api/v1/customer/orders", and "orders"
        // or "/orders" also becomes "/api/v1/customer/orders".
        val apiPath = when {
            path.startsWith("/api/") -> path
            path.startsWith("/customer/") -> "/api/v1$path"
            else -> "/api/v1/customer/${path.trimStart('/')}"
        }

        // A local helper, so the retry reuses the same method, path and body with a different
        // token.
        fun sendWith(token: String): HttpResult = sendHttpRequest(
            method = method,
            path = apiPath,
            body = body?.toString(),
            accessToken = token,
            tenantSlug = null,
        )

        var result = sendWith(session.accessToken)
        // On an expired customer token, reopen the customer session from the staff session and retry once.
        if (result.code == 401 && getStaffSession() != null && openCustomerExperience() is NativeLoginResult.CustomerSuccess) {
            val refreshed = getCustomerSession()
            if (refreshed != null) result = sendWith(refreshed.accessToken)
        }

        val json = runCatching { JSONObject(result.body.ifBlank { "{}" }) }.getOrElse {
            throw IllegalStateException("The server returned an unreadable customer response.")
        }
        if (result.code !in 200..299) {
            // A 401 that remains after the retry removes the stored customer session, so
            // getCustomerSession returns null until a new one is saved; readErrorMessage still
            // prefers a server message over the fixed expiry text.
            if (result.code == 401) secureStore.remove("ubz.customer.session.current")
            throw IllegalStateException(readErrorMessage(if (result.code == 401) "Your Personal Profile session expired. Please sign in again." else "Unable to complete this customer action.", json))
        }
        return json
    }

    fun openCustomerExperience(): NativeLoginResult {
        // Exchanges the staff session for a customer session, sending an empty JSON object with
        // the staff token and tenant.
        val session = getStaffSession() ?: return NativeLoginResult.Failure("Staff session is unavailable.")
        return try {
            val result = sendHttpRequest(
                method = "POST",
                path = "/api/v1/customer/from-staff",
                body = "{}",
                accessToken = session.accessToken,
                tenantSlug = session.tenantSlug,
            )
            val json = JSONObject(result.body.ifBlank { "{}" })
            // A 2xx reply without a non-blank "token" is a failure, so a stored customer session
            // always carries the key getCustomerSession reads first.
            if (result.code !in 200..299 || json.optString("token").isBlank()) {
                NativeLoginResult.Failure(readErrorMessage("Unable to open the customer experience.", json))
            } else {
                secureStore.put("ubz.customer.session.current", json.toString())
                NativeLoginResult.CustomerSuccess(json)
            }
        } catch (throwable: Throwable) {
            NativeLoginResult.Failure(throwable.message ?: "Unable to open the customer experience.")
        }
    }

    /**
     * Follows refreshBusinessOverview under the inventory_overview domain with the same owner and
     * scope keys, so the two domains cache separately for the same tenant and dates.
     */
    fun refreshInventoryOverview(startDate: String, endDate: String): NativeInventorySnapshot {
        val session = getStaffSession() ?: throw IllegalStateException("Staff session is unavailable.")
        val tenantSlug = session.tenantSlug
        val path = "/api/v1/mobile/staff/inventory/overview?start_date=${urlEncode(startDate)}&end_date=${urlEncode(endDate)}"
        val result = sendHttpRequest(
            method = "GET",
            path = path,
            body = null,
            accessToken = session.accessToken,
            tenantSlug = tenantSlug,
        )
        val rawBody = result.body
        if (result.code !in 200..299) {
            val json = runCatching { JSONObject(rawBody) }.getOrNull()
            throw IllegalStateException(json?.let { readErrorMessage("Inventory refresh failed.", it) } ?: "Inventory refresh failed.")
        }

        val now = System.currentTimeMillis()
        val ownerKey = tenantSlug ?: "default"
        val scopeKey = buildCacheKey(ownerKey, startDate, endDate)
        localDatabase.saveDomainSnapshot(
            "inventory_overview",
            ownerKey,
            scopeKey,
            secureStore.encrypt(rawBody),
            now,
            now + 5 * 60L * 1000L,
            now + 24 * 60L * 60L * 1000L,
        )

        return NativeInventorySnapshot(
            JSONObject(rawBody),
            now,
            false,
            "network",
        )
    }

    /**
     * Status code and response text; the text is empty when the connection offers no stream.
     */
    data class HttpResult(@JvmField val code: Int, @JvmField val body: String)

    companion object {
        /**
         * Joins the parts with colons, so owner "north" with dates S and E gives "north:S:E".
         */
        @JvmStatic fun buildCacheKey(ownerKey: String, startDate: String, endDate: String): String {
            return "$ownerKey:$startDate:$endDate"
        }

        /**
         * Form encoding in UTF-8: "a b&c" becomes "a+b%26c".
         */
        fun urlEncode(value: String): String = URLEncoder.encode(value, StandardCharsets.UTF_8.name())

        @JvmStatic fun sendHttpRequest(method: String, path: String, body: String?, accessToken: String?, tenantSlug: String?): HttpResult {
            // The base URL comes from a system property with a built-in default, and path is
            // appended as is, so it must begin with "/"; I/O errors from the steps below propagate
            // to the caller.
            val connection = URL(System.getProperty("cyravel.backend.url", "https://health-portal.example") + path).openConnection() as HttpURLConnection
            return try {
                connection.requestMethod = method
                connection.connectTimeout = 12000
                connection.readTimeout = 16000
                connection.useCaches = false
                connection.setRequestProperty("Accept", "application/json")
                connection.setRequestProperty("Content-Type", "application/json")
                connection.setRequestProperty("X-Ubuzima-Client", "android-native-stage6")
                // A blank token or slug sends no header at all; the slug goes out under two header
                // names.
                accessToken?.takeIf { it.isNotBlank() }?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
                tenantSlug?.takeIf { it.isNotBlank() }?.let {
                    connection.setRequestProperty("X-Tenant-Slug", it)
                    connection.setRequestProperty("X-Tenant", it)
                }

                // Output is enabled only when there is a body, so a null body sends nothing; the
                // stream is closed before the response code is read.
                if (body != null) {
                    connection.doOutput = true
                    connection.outputStream.use { output -> output.write(body.toByteArray(Charsets.UTF_8)) }
                }

                val code = connection.responseCode
                // 2xx and 3xx are read from the input stream and other codes from the error
                // stream, which can be null and then gives an empty body.
                val stream = if (code in 200..399) connection.inputStream else connection.errorStream
                HttpResult(code = code, body = stream?.bufferedReader()?.use { reader -> reader.readText() }.orEmpty())
            } finally {
                // Disconnect runs even when writing or reading throws.
                connection.disconnect()
            }
        }

        /**
         * Unauthenticated: no token or tenant headers are sent.
         */
        @JvmStatic fun fetchPublicProducts(query: String = ""): JSONObject {
            val limit = 40.coerceIn(1, 80)
            val path = buildString {
                append("/api/v1/customer/products?experience=personal_health&limit=")
                append(limit)
                append("&offset=")
                append(0)
                val normalizedQuery = query.trim()
                // The query is trimmed and q is left out when blank, so the default "" lists
                // without a filter.
                if (normalizedQuery.isNotBlank()) {
                    append("&q=")
                    append(urlEncode(normalizedQuery))
                }
            }
            val result = sendHttpRequest("GET", path, null, null, null)
            if (result.code !in 200..299) {
                throw IllegalStateException("Unable to load the public product catalogue.")
            }
            return JSONObject(result.body)
        }

        @JvmStatic fun readErrorMessage(fallback: String, json: JSONObject): String {
            // A non-blank top-level "message" wins; otherwise the first "errors" entry whose array
            // has a non-blank first element is used, e.g. {"errors":{"email":["Taken"]}} gives
            // "Taken"; key order follows JSONObject iteration, and with neither the fallback is
            // returned.
            json.optString("message").takeIf { value -> value.isNotBlank() }?.let { return it }
            val errors = json.optJSONObject("errors") ?: return fallback
            val keys = errors.keys()
            while (keys.hasNext()) {
                val value = errors.optJSONArray(keys.next())?.optString(0)
                if (!value.isNullOrBlank()) return value
            }
            return fallback
        }
    }
}
