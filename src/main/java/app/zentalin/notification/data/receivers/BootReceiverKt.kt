/*
 * Broadcast actions that BootReceiver accepts: boot completed and this app's own package replaced.
 */
@file:JvmName("BootReceiverKt")

package app.zentalin.notification.data.receivers

internal val ValidActions = setOf("android.intent.action.BOOT_COMPLETED", "android.intent.action.MY_PACKAGE_REPLACED")
