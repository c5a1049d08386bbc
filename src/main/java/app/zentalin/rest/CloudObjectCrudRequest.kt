/*
 * Collects one object type's sync changes into four lazily created lists: create, update and
 * upsert hold CloudObjectJson, and delete holds uuid strings.
 */
package app.zentalin.rest

import app.zentalin.db.CloudObjectJson

class CloudObjectCrudRequest {
    var create: MutableList<CloudObjectJson>? = null
    var update: MutableList<CloudObjectJson>? = null
    var upsert: MutableList<CloudObjectJson>? = null
    var delete: MutableList<String>? = null

    /**
     * Each list stays null until its first add, so operations never used remain null fields
     * instead of empty lists.
     */
    fun addCreate(jsonObject: CloudObjectJson) {
        if (create == null) {
            create = ArrayList<CloudObjectJson>()
        }
        create!!.add(jsonObject)
    }

    fun addUpdate(jsonObject: CloudObjectJson) {
        if (update == null) {
            update = ArrayList<CloudObjectJson>()
        }
        update!!.add(jsonObject)
    }

    fun addUpsert(jsonObject: CloudObjectJson) {
        if (upsert == null) {
            upsert = ArrayList<CloudObjectJson>()
        }
        upsert!!.add(jsonObject)
    }

    fun addDelete(uuid: String) {
        if (delete == null) {
            delete = ArrayList<String>()
        }
        delete!!.add(uuid)
    }

    /**
     * True when at least one list has an entry; orEmpty treats a list that was never created as
     * empty.
     */
    fun hasChanges(): Boolean {
        return !(create.orEmpty().isEmpty()
                && upsert.orEmpty().isEmpty()
                && update.orEmpty().isEmpty()
                && delete.orEmpty().isEmpty())
    }
}
