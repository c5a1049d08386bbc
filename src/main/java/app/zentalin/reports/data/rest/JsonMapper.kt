package app.zentalin.reports.data.rest

import app.zentalin.reports.domain.Report

/**
 * A missing title or type becomes an empty string, so the domain model never holds null for them.
 */
fun ReportJson.toDomain(): Report = Report(
    uuid              = uuid,
    cloudId           = cloudId(),
    cloudInSync       = cloudInSync,
    localLastModified = localLastModified(),
    cloudLastModified = cloudLastModified(),
    cloudClassName    = cloudClassName(),
    deleted           = deleted,
    title             = title ?: "",
    skipTemplates     = skipTemplates(),
    config            = config(),
    sortOrder         = sortOrder,
    type              = type ?: "",
    autoCreated       = autoCreated,
)
