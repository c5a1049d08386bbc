/*
 * Builds a domain Report from a ReportJson and marks it as in sync with cloudId "1". A missing
 * title or type becomes "" and a missing config becomes "{}". The timestamps, skipTemplates and
 * jobs come from the JSON type's helper functions.
 */
package app.zentalin.reports.data.rest

import app.zentalin.cloud.data.rest.cloudLastModified
import app.zentalin.cloud.data.rest.localLastModified
import app.zentalin.reports.domain.Report

fun ReportJson.toDomain(): Report = Report(
    uuid              = uuid,
    cloudId           = "1",
    cloudInSync       = true,
    localLastModified = localLastModified(),
    cloudLastModified = cloudLastModified(),
    deleted           = deleted,
    title             = title ?: "",
    skipTemplates     = skipTemplates(),
    jobs              = jobs(),
    config            = config ?: "{}",
    sortOrder         = sortOrder,
    type              = type ?: "",
    autoCreated       = autoCreated,
)
