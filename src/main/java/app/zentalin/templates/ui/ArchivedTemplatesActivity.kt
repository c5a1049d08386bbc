/*
 * Shows the templates list in archive mode inside this activity's content container, with the
 * archived-shifts string as headline. onCreate sets the layout first, because the fragment
 * transaction targets the container id from that layout.
 */
package app.zentalin.templates.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.FrameLayout

import app.zentalin.R
import app.zentalin.common.ui.base.BaseActivity
import app.zentalin.common.ui.theme.handleBackPresses

class ArchivedTemplatesActivity : BaseActivity() {

    override fun headline(): String {
        return applicationContext.getString(R.string.archived_shifts)
    }

    @SuppressLint("CommitTransaction")
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.archived_templates_view)

        val contentContainer = findViewById<FrameLayout>(R.id.content_container)

        // Back presses play the slide-out transition.
        onBackPressedDispatcher.handleBackPresses(this, {
            overridePendingTransition(
                R.anim.activity_slide_out_enter,
                R.anim.activity_slide_out_exit
            )
        })

        // fragment
        val fragment = TemplatesFragment().apply {
            // Set before the transaction commits, so the fragment is already in archive mode when
            // it is attached.
            archiveMode = true
        }

        // Replace swaps out any fragment already in the container, so a recreated activity shows a
        // fresh archive-mode fragment.
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_container, fragment)
            .commit()
    }
}
