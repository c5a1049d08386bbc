/*
 * First onboarding screen. It initializes the Rive runtime and shows a white-tinted image in a
 * frame kept clear of the status and navigation bars. The frame fades in over one second. Tapping
 * the frame or the next button opens IntroViewModeActivity for a result under request code 99.
 * Only an OK result for that code closes this screen as well, so backing out of the next screen
 * returns here.
 */
package app.zentalin.onboarding.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.ImageView

import androidx.annotation.StyleRes
import androidx.startup.AppInitializer

import app.rive.runtime.kotlin.RiveInitializer
import app.zentalin.R
import app.zentalin.common.ui.base.BaseActivity
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.updateMarginBottom
import app.zentalin.common.utils.updateMarginTop

class IntroActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        //initialize rive animations
        AppInitializer.getInstance(this.applicationContext).initializeComponent(RiveInitializer::class.java)

        super.onCreate(savedInstanceState)

        setContentView(R.layout.intro)

        //colorize image
        val textImageView = findViewById<ImageView>(R.id.intro_text_image)
        ViewUtil.colorImage(textImageView, R.drawable.zentalin_big, Color.WHITE, this)

        //fix margins
        val container = findViewById<View>(R.id.intro_frame)
        // The bottom margin equals the navigation bar height and the top margin the status bar
        // height, keeping the frame between the system bars.
        container.updateMarginBottom(viewUtil().getNaviBarHeight(this))
        container.updateMarginTop(viewUtil().getStatusBarHeight())

        //go to the next screen on touch
        container.setOnClickListener {
            startNext()
        }
        findViewById<Button>(R.id.intro_next_button).setOnClickListener {
            startNext()
        }

        //fade in animation
        val fadeIn = AlphaAnimation(0.0f, 1.0f)
        fadeIn.setDuration(1000)
        container.startAnimation(fadeIn)

    }

    private fun startNext() {
        val intent = Intent(this, IntroViewModeActivity::class.java)

        // Request code 99 must match the check in onActivityResult.
        startActivityForResult(intent, 99)

        overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled result, such as pressing back on the next screen, leaves this screen open.
        if (requestCode == 99 && resultCode == RESULT_OK) {
            finish()
        }

    }

    /**
     * Returns a dark style even for the light theme.
     */
    @StyleRes override fun lightThemeStyle(): Int {
        return R.style.AppTheme29_Dark
    }

}
