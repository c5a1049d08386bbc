/*
 * Base class that gives dummy objects the CloudObject sync fields. The no-argument constructor
 * keeps the fixed defaults: no cloud id, not in sync, zero timestamps and not deleted. The other
 * constructor copies all six fields from an existing CloudObject.
 */
package app.zentalin.common.data.dummy

import app.zentalin.common.domain.model.CloudObject

abstract class CloudObjectDummy : CloudObject {

    override var uuid = "00000000-0000-0000-0000-000000000000"
    override var cloudId: String? = null
    override var cloudInSync = false
    override var localLastModified = 0.0
    override var cloudLastModified = 0.0
    override var deleted = false

    constructor()

    constructor(cloudObject: CloudObject){
        this.uuid = cloudObject.uuid
        this.cloudId = cloudObject.cloudId
        this.cloudInSync = cloudObject.cloudInSync
        this.localLastModified = cloudObject.localLastModified
        this.cloudLastModified = cloudObject.cloudLastModified
        this.deleted = cloudObject.deleted
    }
}
