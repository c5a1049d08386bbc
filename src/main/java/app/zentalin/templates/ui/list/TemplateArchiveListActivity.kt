/*
 * Hosts the template archive screen in an activity that draws edge to edge and sets
 * TemplateArchiveScreen as its content.
 */
package app.zentalin.templates.ui.list

import android.os.Bundle
import androidx.activity.compose.setContent
import app.zentalin.common.ui.base.BaseActivity
import app.zentalin.common.ui.transparentEdgeToEdge

class TemplateArchiveListActivity : BaseActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    // Runs before super.onCreate, so the edge-to-edge setup comes before the rest of creation.
    transparentEdgeToEdge()
    super.onCreate(savedInstanceState)
    setContent { TemplateArchiveScreen() }
  }
}
