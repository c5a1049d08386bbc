package app.zentalin.common.data.room

import androidx.room.migration.Migration
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import javax.`annotation`.processing.Generated

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ZentalinDatabase_AutoMigration_3_4_Impl :
    Migration(3, 4) {
  public override fun migrate(connection: SQLiteConnection) {
    connection.execSQL("ALTER TABLE `device` ADD COLUMN `loginType` TEXT NOT NULL DEFAULT 'email'")
  }
}
