/*
 * Realm-stored rotation day whose getters expose the persisted day number and template id list
 * through the TemplateRotationDay interface.
 */
package app.zentalin.db

import io.realm.RealmList
import io.realm.RealmObject

open class TemplateRotationDayRealm : RealmObject(), TemplateRotationDay {

    var dayRealm: Int = 0
    var templateIdsRealm: RealmList<String?> = RealmList()

    override fun day(): Int {
        return dayRealm
    }

    @Suppress("UNCHECKED_CAST")
    override fun templateIds(): RealmList<String>
    {
        // The cast changes only the static element type; no element is checked or converted.
        return templateIdsRealm as RealmList<String>
    }
}
