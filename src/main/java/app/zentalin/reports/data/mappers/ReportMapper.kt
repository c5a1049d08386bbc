/*
 * Converts reports between the database row, the domain model and the REST payload, with the
 * domain Report sitting between the other two forms. Job and skip-template lists stay lists in the
 * row and the domain, but travel as JSON string arrays in ReportJson. Encoding turns empty lists
 * into null, and decoding in ReportJson turns null or empty text back into empty lists.
 */
package app.zentalin.reports.data.mappers

import app.zentalin.cloud.data.rest.cloudLastModified
import app.zentalin.cloud.data.rest.localLastModified
import app.zentalin.reports.data.db.ReportTable
import app.zentalin.reports.data.rest.ReportJson
import app.zentalin.reports.domain.Report
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * The row's own id is dropped here, so callers must keep it if they later write the report back
 * with toData.
 */
fun ReportTable.toDomain(): Report = Report(
    uuid = reportUuid,
    cloudId = cloudId,
    cloudInSync = cloudInSync,
    localLastModified = localLastModified,
    cloudLastModified = cloudLastModified,
    deleted = deleted,
    title = title,
    skipTemplates = skipTemplates,
    jobs = jobs,
    config = config,
    sortOrder = sortOrder,
    type = type,
    autoCreated = autoCreated
)

/**
 * The domain model carries no row id, so the caller supplies it, for example the id of the
 * existing row when updating.
 */
fun Report.toData(reportId: Long): ReportTable = ReportTable(
    id = reportId,
    reportUuid = uuid,
    cloudId = cloudId,
    cloudInSync = cloudInSync,
    deleted = deleted,
    localLastModified = localLastModified,
    cloudLastModified = cloudLastModified,
    title = title,
    skipTemplates = skipTemplates,
    jobs = jobs,
    config = config,
    sortOrder = sortOrder,
    type = type,
    autoCreated = autoCreated
)

/**
 * An empty list yields null rather than "[]", so the REST payload omits the field.
 * ReportJson.jobs() reads that null back as an empty list.
 */
fun Report.jobsToJson(): String? =
    if (jobs.isNotEmpty()) {
        Json { encodeDefaults = true }.encodeToString(ListSerializer(String.serializer()), jobs)
    } else {
        null
    }

fun Report.skipTemplatesToJson(): String? =
    if (skipTemplates.isNotEmpty()) {
        Json { encodeDefaults = true }.encodeToString(
            ListSerializer(String.serializer()),
            skipTemplates
        )
    } else {
        null
    }

/**
 * Reports read from the REST payload are treated as stored in the cloud and in sync. Null title
 * and type become "", and null config becomes "{}".
 */
fun ReportJson.toDomain(): Report = Report(
    uuid = uuid,
    cloudId = "1",
    cloudInSync = true,
    localLastModified = localLastModified(),
    cloudLastModified = cloudLastModified(),
    deleted = deleted,
    title = title ?: "",
    skipTemplates = skipTemplates(),
    jobs = jobs(),
    config = config ?: "{}",
    sortOrder = sortOrder,
    type = type ?: "",
    autoCreated = autoCreated
)

/**
 * The list fields are serialized through the helpers above, and updatedAt is left null.
 */
fun Report.toJson(): ReportJson = ReportJson(
    uuid = uuid,
    updatedAt = null,
    deleted = deleted,
    title = title,
    skipTemplates = skipTemplatesToJson(),
    config = config,
    sortOrder = sortOrder,
    autoCreated = autoCreated,
    type = type,
    jobs = jobsToJson()
)
