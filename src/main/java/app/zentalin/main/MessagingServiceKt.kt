/*
 * Classifies a Firebase message as silent when it has no notification payload.
 */
@file:JvmName("MessagingServiceKt")

package app.zentalin.main

import com.google.firebase.messaging.RemoteMessage

fun RemoteMessage.isSilentPush() = notification == null
