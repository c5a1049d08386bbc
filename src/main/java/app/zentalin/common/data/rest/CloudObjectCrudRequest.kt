/*
 * Collects cloud objects into four operation lists (create, update, upsert, delete) for one
 * request body. Each list stays null until its add method first runs, so operations never used
 * stay null rather than empty.
 */
package app.zentalin.common.data.rest

import app.zentalin.cloud.data.rest.CloudObjectJson

class CloudObjectCrudRequest {

    var create: MutableList<CloudObjectJson>? = null
    var update: MutableList<CloudObjectJson>? = null
    var upsert: MutableList<CloudObjectJson>? = null
    var delete: MutableList<CloudObjectJson>? = null

    fun addCreate(jsonObject: CloudObjectJson) {
        if (create == null) {
            create = mutableListOf()
        }
        create!!.add(jsonObject)
    }

    fun addUpdate(jsonObject: CloudObjectJson) {
        if (update == null) {
            update = mutableListOf()
        }
        update!!.add(jsonObject)
    }

    fun addUpsert(jsonObject: CloudObjectJson) {
        if (upsert == null) {
            upsert = mutableListOf()
        }
        upsert!!.add(jsonObject)
    }

    fun addDelete(jsonObject: CloudObjectJson) {
        if (delete == null) {
            delete = mutableListOf()
        }
        delete!!.add(jsonObject)
    }

    fun hasChanges(): Boolean {
        // Null and empty lists count the same, so this is false only when all four hold nothing;
        // one queued delete alone makes it true.
        return !(create.orEmpty().isEmpty()
                && upsert.orEmpty().isEmpty()
                && update.orEmpty().isEmpty()
                && delete.orEmpty().isEmpty())
    }
}
