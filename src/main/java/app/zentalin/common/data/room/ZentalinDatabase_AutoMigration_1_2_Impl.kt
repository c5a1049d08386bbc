package app.zentalin.common.data.room

import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import javax.`annotation`.processing.Generated

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ZentalinDatabase_AutoMigration_1_2_Impl :
    Migration(1, 2) {
  private val callback: AutoMigrationSpec = Migrations.AutoMigration1to2()
  public override fun migrate(connection: SQLiteConnection) {
    connection.execSQL("ALTER TABLE `template` ADD COLUMN `ownerUserId` TEXT DEFAULT NULL")
    connection.execSQL("ALTER TABLE `event` ADD COLUMN `calendarId` INTEGER DEFAULT 1")
    connection.execSQL("ALTER TABLE `event` ADD COLUMN `ownerUserId` TEXT DEFAULT NULL")
    connection.execSQL("CREATE TABLE IF NOT EXISTS `invite` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `token` TEXT NOT NULL, `inviteUrl` TEXT NOT NULL, `downloadUrl` TEXT NOT NULL, `tokenExpiresAt` INTEGER NOT NULL, `accepted` TEXT NOT NULL, `readPermissions` TEXT NOT NULL)")
    connection.execSQL("CREATE TABLE IF NOT EXISTS `authorized_user` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL, `firstName` TEXT NOT NULL, `lastName` TEXT NOT NULL, `unread` INTEGER NOT NULL, `readPermissions` TEXT NOT NULL)")
    connection.execSQL("CREATE TABLE IF NOT EXISTS `_new_calendar` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 1, `syncStatus` TEXT NOT NULL DEFAULT 'not_active', `lastSyncDate` TEXT, `name` TEXT NOT NULL DEFAULT 'Zentalin', `color` TEXT NOT NULL DEFAULT 'bababa', `ownerUserId` TEXT, `selected` INTEGER NOT NULL DEFAULT true, `selectedEventTypes` TEXT NOT NULL DEFAULT '0,1', `reSyncDate` TEXT)")
    connection.execSQL("INSERT INTO `_new_calendar` (`id`,`syncStatus`,`lastSyncDate`) SELECT `id`,`syncStatus`,`lastSyncDate` FROM `sync_info`")
    connection.execSQL("DROP TABLE `sync_info`")
    connection.execSQL("ALTER TABLE `_new_calendar` RENAME TO `calendar`")
    connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_calendar_ownerUserId` ON `calendar` (`ownerUserId`)")
    connection.execSQL("CREATE TABLE IF NOT EXISTS `_new_device` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deviceId` TEXT NOT NULL, `pushToken` TEXT, `locale` TEXT NOT NULL, `appVersion` TEXT NOT NULL, `sharedCalendarSelection` TEXT NOT NULL DEFAULT '')")
    connection.execSQL("INSERT INTO `_new_device` (`id`,`deviceId`,`pushToken`,`locale`,`appVersion`) SELECT `id`,`deviceId`,`pushToken`,`locale`,`appVersion` FROM `device`")
    connection.execSQL("DROP TABLE `device`")
    connection.execSQL("ALTER TABLE `_new_device` RENAME TO `device`")
    callback.onPostMigrate(connection)
  }
}
