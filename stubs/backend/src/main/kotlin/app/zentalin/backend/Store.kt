/*
 * Stand-in for the app's backend (README, "Stand-ins"): what the server keeps while it runs, in memory only.
 * Accounts, their devices (each login is a device with its own tokens), each user's data, invites and shares, and the
 * open web sockets.
 * Callers hold the Backend's lock, so nothing here synchronizes on its own.
 */
package app.zentalin.backend

import com.google.gson.JsonObject
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.UUID
import okhttp3.WebSocket

class Account(
    val id: String,
    var username: String,
    var password: String,
    var firstName: String,
    var lastName: String,
    /** From the sign-up locale ("de_DE" -> "DE"). */
    val country: String,
)

/** One login of an account: the device's settings from login/updateDevice and its current tokens. */
class Device(val id: String, val userId: String, var settings: JsonObject) {
    var accessToken = ""
    var accessExpiresAt = 0L
    var refreshToken = ""
}

/** What a user keeps on the server besides the account (sync): objects by kind and uuid, as sent. Goes with the account. */
class UserData {
    val objects = mutableMapOf<String, MutableMap<String, JsonObject>>()
    private var clock = 0L

    fun of(kind: String) = objects.getOrPut(kind) { mutableMapOf() }

    /** The time now, to the millisecond, but later than any stamp before: a change's updatedAt and a sync's lastSync. */
    fun stamp(): Instant = Instant.ofEpochMilli(maxOf(clock + 1, System.currentTimeMillis()).also { clock = it })
}

class Store(private val accessExpiresIn: Long) {
    val accounts = mutableMapOf<String, Account>()
    val devices = mutableMapOf<String, Device>()
    private val data = mutableMapOf<String, UserData>()
    val sockets = Sockets()
    /** Invites by token, and who reads whose calendars (Sharing.kt). */
    val invites = mutableMapOf<String, Invite>()
    val shares = mutableListOf<Share>()
    private val random = SecureRandom()

    fun accountByUsername(username: String) = accounts.values.find { it.username.equals(username, ignoreCase = true) }

    fun data(userId: String) = data.getOrPut(userId) { UserData() }

    fun newDevice(account: Account, settings: JsonObject) =
        Device(UUID.randomUUID().toString(), account.id, settings).also { devices[it.id] = it; newTokens(it) }

    /** New access and refresh tokens for [device]; the old ones stop working. */
    fun newTokens(device: Device) {
        device.accessToken = token()
        device.refreshToken = token()
        device.accessExpiresAt = System.currentTimeMillis() + accessExpiresIn
    }

    /** The token answer of login, refreshToken and updatePassword; accessExpiresIn in milliseconds, as the app reads it. */
    fun tokens(device: Device) = mapOf("accessToken" to device.accessToken, "refreshToken" to device.refreshToken,
        "accessExpiresIn" to device.accessExpiresAt - System.currentTimeMillis())

    /** The device whose unexpired access token this is, or null. */
    fun deviceFor(accessToken: String?, deviceId: String?) =
        devices[deviceId]?.takeIf { it.accessToken == accessToken && it.accessExpiresAt > System.currentTimeMillis() }

    fun removeDevice(device: Device) {
        devices.remove(device.id)
        sockets.close(device.userId, device.id)
    }

    /** The account goes, with its devices, its data, its invites and shares and its sockets. */
    fun deleteAccount(account: Account) {
        accounts.remove(account.id)
        devices.values.filter { it.userId == account.id }.forEach(::removeDevice)
        data.remove(account.id)
        invites.values.removeAll { it.ownerId == account.id }
        shares.removeAll { it.ownerId == account.id || it.userId == account.id }
    }

    fun token(): String = ByteArray(32).also(random::nextBytes).let(Base64.getUrlEncoder().withoutPadding()::encodeToString)
}

/** The subscribed web sockets, by user and device: messages to a user reach each of the user's devices. */
class Sockets {
    private val byUser = mutableMapOf<String, MutableMap<String, WebSocket>>()

    fun add(userId: String, deviceId: String, socket: WebSocket) {
        byUser.getOrPut(userId) { mutableMapOf() }.put(deviceId, socket)?.takeIf { it !== socket }?.close(1000, "replaced")
    }

    /** The devices of [userId] with a subscribed socket. */
    fun devices(userId: String): Set<String> = byUser[userId]?.keys?.toSet().orEmpty()

    fun remove(socket: WebSocket) = byUser.values.forEach { devices -> devices.values.removeIf { it === socket } }

    /** Sends [message] to each open socket of [userId] but the one of [exceptDevice]. */
    fun send(userId: String, message: String, exceptDevice: String? = null) =
        byUser[userId].orEmpty().filterKeys { it != exceptDevice }.values.forEach { it.send(message) }

    fun close(userId: String, deviceId: String) {
        byUser[userId]?.remove(deviceId)?.close(1000, "logged out")
    }
}
