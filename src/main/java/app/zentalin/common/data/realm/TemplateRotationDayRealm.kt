package app.zentalin.common.data.realm

import io.realm.RealmList
import io.realm.RealmObject

/**
 * One day inside a rotation, with the ids of the templates assigned to it.
 */
open class TemplateRotationDayRealm : RealmObject() {
    var dayRealm: Int = 0

    var templateIdsRealm: RealmList<String>

    /**
     * A new day starts with no templates and never with a null list.
     */
    init {
        templateIdsRealm = RealmList()
    }
}
