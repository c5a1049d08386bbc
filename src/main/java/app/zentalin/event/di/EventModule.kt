/*
 * Interface listing the event feature's dependencies (DAO, repositories, calendar utility) as
 * read-only properties that implementers supply.
 */
package app.zentalin.event.di

import app.zentalin.common.utils.CalUtil
import app.zentalin.event.data.db.EventDao
import app.zentalin.event.domain.AndroidEventRepository
import app.zentalin.event.domain.ZentalinEventRepository

interface EventModule {

    val eventDao: EventDao

    val zentalinEventRepository: ZentalinEventRepository
    val androidEventRepository: AndroidEventRepository
    /**
     * Same type as androidEventRepository but declared as a separate property for widget use.
     */
    val androidEventRepositoryForWidget: AndroidEventRepository

    val calUtil: CalUtil
}
