/*
 * Shows RealmMigrationScreen as this activity's whole Compose content, set once in onCreate after
 * the superclass call.
 */
package app.zentalin.common.ui.realmmigration

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class RealmMigrationActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            RealmMigrationScreen()
        }
    }
}
