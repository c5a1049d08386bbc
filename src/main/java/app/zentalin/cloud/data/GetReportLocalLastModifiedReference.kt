/*
 * Wraps CloudSyncDao.getReportLocalLastModified as a two-argument function reference bound to a
 * DAO instance. invoke runs the suspend query with the caller's continuation and returns either
 * the Double? result or the coroutine suspension marker.
 */
package app.zentalin.cloud.data

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 2 counts the String argument plus the continuation; the signature string is the JVM
 * descriptor of the suspend method.
 */
private class GetReportLocalLastModifiedReference(receiver: Any) : FunctionReferenceImpl(
    2,
    receiver,
    CloudSyncDao::class.java,
    "getReportLocalLastModified",
    "getReportLocalLastModified(Ljava/lang/String;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
    0
), Function2<String, Continuation<in Double?>, Any?> {
    override fun invoke(p1: String, p2: Continuation<in Double?>): Any? {
        return suspend { (receiver as CloudSyncDao).getReportLocalLastModified(p1) }.startCoroutineUninterceptedOrReturn(p2)
    }
}
