/*
 * Stand-in for the app's backend (README, "Stand-ins"): accounts, logins (devices) and tokens, the app's
 * configuration and the purchase check. No mail is sent: the log says what would go out; an account can log in
 * without verifying its address. Google sign-in and the old Parse session exchange can't be had here, and no
 * purchase is ever confirmed (the app stays unpaid).
 */
package app.zentalin.backend

import java.util.UUID

private val ok = mapOf("result" to "ok")

internal fun Backend.accountRoutes() {
    route("POST", "createAccount", false) { call ->
        val username = call.string("username")
        if (store.accountByUsername(username) != null) throw ApiError(409, "username.exists", "$username already has an account")
        val account = Account(UUID.randomUUID().toString(), username, call.string("password"), call.string("firstName"),
            call.string("lastName"), call.optString("locale").orEmpty().substringAfter('_', ""))
        store.accounts[account.id] = account
        createDefaultCalendars(account, call)
        log("account ${account.id} created for $username; mail to $username: please confirm your address (not sent)")
        ok
    }

    route("POST", "login", false) { call ->
        val account = store.accountByUsername(call.string("username"))?.takeIf { it.password == call.string("password") }
            ?: throw ApiError(400, "invalid.credentials", "Wrong email address or password")
        val device = store.newDevice(account, call.body.deepCopy().apply { remove("password") })
        log("${account.username} logged in on device ${device.id}")
        store.tokens(device) + mapOf("userId" to account.id, "deviceId" to device.id, "firstName" to account.firstName,
            "lastName" to account.lastName, "country" to account.country, "hasPro" to false, "username" to account.username)
    }

    route("POST", "socialLogin", false) {
        throw ApiError(400, "social.login.unavailable", "Google sign-in is not available on this server")
    }

    route("POST", "parseTokenExchange", false) {
        throw ApiError(401, "unauthorized", "No Parse server here: the session cannot be exchanged")
    }

    route("POST", "refreshToken", false) { call ->
        val device = store.devices[call.request.getHeader("X-Device-Id")]
            ?.takeIf { it.userId == call.request.getHeader("X-User-Id") && it.refreshToken == call.string("refreshToken") }
            ?: throw ApiError(401, "unauthorized", "The refresh token is not valid")
        store.newTokens(device)
        store.tokens(device)
    }

    route("POST", "requestPasswordReset", false) { call ->
        val username = call.string("username")
        log(if (store.accountByUsername(username) != null) "mail to $username: link to reset the password (not sent)" else "password reset for $username: no such account, no mail")
        ok
    }

    route("POST", "resendVerificationEmail", false) { call ->
        log("mail to ${call.string("username")}: please confirm your address (not sent)")
        ok
    }

    route("GET", "user", true) { call ->
        call.account.run { mapOf("firstName" to firstName, "lastName" to lastName, "username" to username, "hasPro" to false) }
    }

    route("POST", "updateName", true) { call ->
        call.optString("firstName")?.let { call.account.firstName = it }
        call.optString("lastName")?.let { call.account.lastName = it }
        ok
    }

    route("POST", "updateUsername", true) { call ->
        val account = call.account
        checkPassword(account, call.string("password"))
        val username = call.string("username")
        if (store.accountByUsername(username)?.let { it !== account } == true) throw ApiError(409, "username.exists", "$username already has an account")
        log("account ${account.id}: email ${account.username} -> $username; mail to $username: please confirm your address (not sent)")
        account.username = username
        ok
    }

    route("POST", "updatePassword", true) { call ->
        val account = call.account
        checkPassword(account, call.string("currentPassword"))
        account.password = call.string("newPassword")
        // the account's other logins end; this device goes on with new tokens
        store.devices.values.filter { it.userId == account.id && it !== call.device }.forEach(store::removeDevice)
        store.newTokens(call.device)
        store.tokens(call.device)
    }

    route("POST", "updateDevice", true) { call ->
        call.body.entrySet().forEach { (name, value) -> call.device.settings.add(name, value) }
        ok
    }

    route("POST", "logout", true) { call ->
        store.removeDevice(call.device)
        ok
    }

    route("POST", "deleteAccount", true) { call ->
        tellSharesEnd(call.account)
        store.deleteAccount(call.account)
        log("account ${call.account.id} (${call.account.username}) deleted with its data")
        ok
    }

    route("POST", "appConfig", false) {
        mapOf("ads" to "never", "externalAdsPercentage" to 0)
    }

    for ((path, authenticated) in listOf("validatePurchase" to false, "validateAndLinkPurchase" to true)) {
        route("POST", path, authenticated) { call ->
            log("$path ${call.optString("productId")}: no store to verify the purchase with, answered invalid")
            mapOf("result" to "invalid")
        }
    }
}

private fun checkPassword(account: Account, password: String) {
    if (account.password != password) throw ApiError(400, "invalid.password", "The password is not correct")
}
