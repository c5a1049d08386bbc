package app.zentalin.templates

import android.os.Bundle
import android.widget.FrameLayout
import app.zentalin.BaseActivity
import app.zentalin.R

/**
 * The activity that shows all templates that were archived.
 */
class ArchivedTemplatesActivity : BaseActivity() {

    override fun headline(): String {
        return applicationContext.getString(R.string.archived_shifts)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // start the UI
        setContentView(R.layout.archived_templates_view)

        val container = findViewById<FrameLayout>(R.id.content_container)

        // prepare the template fragment to show all archived templates
        val templatesFragment = TemplatesFragment().apply {
            // Set before the fragment is committed, so it lists archived templates from the start.
            setArchiveMode(true)
        }

        // add the fragment and run it
        supportFragmentManager.beginTransaction().replace(
            R.id.content_container, templatesFragment
        ).commit()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Called after super.onBackPressed() finishes the activity, so these slide-out animations
        // replace the default exit transition.
        overridePendingTransition(
            R.anim.activity_slide_out_enter,
            R.anim.activity_slide_out_exit
        )
    }

}
