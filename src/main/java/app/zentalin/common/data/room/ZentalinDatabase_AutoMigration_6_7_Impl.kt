package app.zentalin.common.data.room

import androidx.room.migration.Migration
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import javax.`annotation`.processing.Generated

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ZentalinDatabase_AutoMigration_6_7_Impl :
    Migration(6, 7) {
  public override fun migrate(connection: SQLiteConnection) {
    connection.execSQL("ALTER TABLE `device` ADD COLUMN `profession` TEXT DEFAULT NULL")
  }
}
