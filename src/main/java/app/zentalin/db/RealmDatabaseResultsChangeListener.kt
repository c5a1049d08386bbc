/*
 * Change listener with no logic of its own: each Realm callback becomes one call to
 * RealmDatabase.onResultsChanged with the ten values captured at construction, followed by the
 * delivered results and change set. Any state carried from one callback to the next lives in the
 * Ref.ObjectRef holders, whose element the receiver can replace.
 */
package app.zentalin.db

import app.zentalin.model.CalendarDay
import io.realm.OrderedCollectionChangeSet
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmResults
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Ref

// Forwards changes of observed RealmResults, together with the captured state, to RealmDatabase
class RealmDatabaseResultsChangeListener(
    val ref0: Ref.ObjectRef<*>,
    val ref1: Ref.ObjectRef<*>,
    val ref2: Ref.ObjectRef<*>,
    val database: RealmDatabase,
    val results: RealmResults<*>,
    val list: List<*>,
    val day: CalendarDay,
    val otherDay: CalendarDay,
    val ref3: Ref.ObjectRef<*>,
    val function: Function4<*, *, *, *, *>
) : OrderedRealmCollectionChangeListener<RealmResults<*>> {
    override fun onChange(
        realmResults: RealmResults<*>,
        orderedCollectionChangeSet: OrderedCollectionChangeSet
    ) {
        // Arguments are positional: the captured values come first, then the delivered pair.
        RealmDatabase.onResultsChanged(
            this.ref0,
            this.ref1,
            this.ref2,
            this.database,
            this.results,
            this.list,
            this.day,
            this.otherDay,
            this.ref3,
            this.function,
            realmResults,
            orderedCollectionChangeSet
        )
    }
}
