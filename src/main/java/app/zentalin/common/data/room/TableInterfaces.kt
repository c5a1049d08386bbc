package app.zentalin.common.data.room

import app.zentalin.common.utils.CloudId

/** Local changes have not been synced to the server yet */
val CloudSyncedTable.isLocalDirty get() = !cloudInSync && cloudId != CloudId.notOnServer
