package app.zentalin.db

/**
 * Realm schema version; raise it whenever a stored model class changes.
 */
private const val DATABASE_VERSION = 4L
