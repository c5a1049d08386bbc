/*
 * Converts a domain Report to a ReportTable row and back, copying each field under the same name
 * except uuid, which the table stores as reportUuid. The row id is not part of Report, so toData
 * takes it as a parameter.
 */
package app.zentalin.reports.data.db

import app.zentalin.common.utils.Constants
import app.zentalin.reports.domain.Report

// ── Core ↔ DB ─────────────────────────────────────────────────────────────────

fun Report.toData(id: Long): ReportTable = ReportTable(
    id                = id,
    reportUuid        = uuid,
    cloudId           = cloudId,
    cloudInSync       = cloudInSync,
    deleted           = deleted,
    localLastModified = localLastModified,
    cloudLastModified = cloudLastModified,
    title             = title,
    skipTemplates     = skipTemplates,
    jobs              = jobs,
    config            = config,
    sortOrder         = sortOrder,
    type              = type,
    autoCreated       = autoCreated,
)

fun ReportTable.toDomain(): Report = Report(
    uuid              = reportUuid,
    cloudId           = cloudId,
    cloudInSync       = cloudInSync,
    localLastModified = localLastModified,
    cloudLastModified = cloudLastModified,
    deleted           = deleted,
    title             = title,
    skipTemplates     = skipTemplates,
    jobs              = jobs,
    config            = config,
    sortOrder         = sortOrder,
    type              = type,
    autoCreated       = autoCreated,
)
