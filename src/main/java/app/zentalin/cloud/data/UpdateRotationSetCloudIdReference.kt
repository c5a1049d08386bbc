/*
 * Wraps CloudSyncDao.updateRotationSetCloudId as a three-argument function reference bound to a
 * DAO instance. invoke forwards both Strings in order and starts the suspend update with the
 * caller's continuation, returning Unit or the suspension marker.
 */
package app.zentalin.cloud.data

import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 3 counts both String arguments plus the continuation.
 */
private class UpdateRotationSetCloudIdReference(receiver: Any) : FunctionReferenceImpl(
    3,
    receiver,
    CloudSyncDao::class.java,
    "updateRotationSetCloudId",
    "updateRotationSetCloudId(Ljava/lang/String;Ljava/lang/String;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
    0
), Function3<String, String, Continuation<in Unit>, Any?> {
    override fun invoke(p1: String, p2: String, p3: Continuation<in Unit>): Any? {
        val dao = receiver as CloudSyncDao
        val call: suspend () -> Unit = { dao.updateRotationSetCloudId(p1, p2) }
        return call.startCoroutineUninterceptedOrReturn(p3)
    }
}
