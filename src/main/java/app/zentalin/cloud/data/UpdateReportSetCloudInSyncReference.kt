/*
 * Wraps CloudSyncDao.updateReportSetCloudInSync as a three-argument function reference bound to a
 * DAO instance. invoke passes the String and Boolean through and starts the suspend update,
 * returning Unit or the suspension marker.
 */
package app.zentalin.cloud.data

import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.FunctionReferenceImpl

private class UpdateReportSetCloudInSyncReference(receiver: Any) : FunctionReferenceImpl(
    3,
    receiver,
    CloudSyncDao::class.java,
    "updateReportSetCloudInSync",
    "updateReportSetCloudInSync(Ljava/lang/String;ZLkotlin/coroutines/Continuation;)Ljava/lang/Object;",
    0
), Function3<String, Boolean, Continuation<in Unit>, Any?> {
    override fun invoke(p1: String, p2: Boolean, p3: Continuation<in Unit>): Any? {
        // The receiver is typed Any, so it is cast here; any other receiver type throws
        // ClassCastException.
        val dao = receiver as CloudSyncDao
        val call: suspend () -> Unit = { dao.updateReportSetCloudInSync(p1, p2) }
        return call.startCoroutineUninterceptedOrReturn(p3)
    }
}
