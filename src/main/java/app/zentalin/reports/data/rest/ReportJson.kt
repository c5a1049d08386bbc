/*
 * Holds the REST form of a report and decodes its JSON-encoded list fields back into lists. A null
 * or empty string decodes to an empty list, and malformed text makes decodeFromString throw.
 */
package app.zentalin.reports.data.rest

import app.zentalin.cloud.data.rest.CloudObjectJson
import java.util.Date
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

data class ReportJson(
	override val uuid: String,
	override val updatedAt: Date?,
	override val deleted: Boolean,
	var title: String? = null,
	var skipTemplates: String? = null,
	var config: String? = null,
	var sortOrder: Int = 0,
	var autoCreated: Boolean = false,
	var type: String? = null,
	var jobs: String? = null
) : CloudObjectJson {

	/**
	 * Builds a fresh mutable list on each call, so callers never share state with the stored
	 * string.
	 */
	fun jobs(): List<String> {
		val jobs: MutableList<String> = mutableListOf()
		this.jobs?.takeIf { it.isNotEmpty() }?.let {
			jobs += Json.decodeFromString(ListSerializer(String.serializer()), it)
		}
		return jobs
	}

	/**
	 * Mirrors jobs() for skipTemplates; for example "[\"a\",\"b\"]" yields ["a", "b"].
	 */
	fun skipTemplates(): List<String> {
		val skips: MutableList<String> = mutableListOf()
		skipTemplates?.takeIf { it.isNotEmpty() }?.let {
			skips += Json.decodeFromString(ListSerializer(String.serializer()), it)
		}
		return skips
	}
}
