/*
 * Holds one report as a cloud-synced record. Only sortOrder is mutable, so reports can be
 * reordered in place, while any other change needs a copy.
 */
package app.zentalin.reports.domain

import app.zentalin.common.domain.model.CloudObject

data class Report(
    override val uuid: String,
    override val cloudId: String?,
    override val cloudInSync: Boolean,
    override val localLastModified: Double,
    override val cloudLastModified: Double,
    override val deleted: Boolean,
    val title: String,
    val skipTemplates: List<String>,
    val jobs: List<String>,
    val config: String,
    var sortOrder: Int,
    val type: String,
    val autoCreated: Boolean
) : CloudObject
