package app.zentalin.common.data.room

import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import javax.`annotation`.processing.Generated

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ZentalinDatabase_AutoMigration_4_5_Impl :
    Migration(4, 5) {
  private val callback: AutoMigrationSpec = Migrations.AutoMigration4to5()
  public override fun migrate(connection: SQLiteConnection) {
    connection.execSQL("CREATE TABLE IF NOT EXISTS `alarm_request` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `triggerTime` INTEGER NOT NULL, `notificationUuid` TEXT NOT NULL, `title` TEXT, `body` TEXT, `eventUuid` TEXT NOT NULL, `recurrenceInstanceDateInt` INTEGER, PRIMARY KEY(`id`))")
    callback.onPostMigrate(connection)
  }
}
