package app.zentalin

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.ImageView
import androidx.startup.AppInitializer
import app.rive.runtime.kotlin.RiveInitializer
import app.zentalin.util.ViewUtil
import app.zentalin.util.updateMarginBottom
import app.zentalin.util.updateMarginTop

//
// IntroActivity
//
//
// This Activity serves as a welcoming screen that is first shown to users when opening the app
// It displays the Super Shift logo
// It also initializes some components during onCreate
// The user can move on by clicking on any part of the screen
//
class IntroActivity : BaseActivity() {

    // Called when activity is created
    override fun onCreate(savedInstanceState: Bundle?) {

        // Initialize the Rive runtime using the application context
        AppInitializer.getInstance(applicationContext).initializeComponent(RiveInitializer::class.java)

        // Rive is initialized before super.onCreate and setContentView, so it is ready before the
        // layout is inflated.
        super.onCreate(savedInstanceState)
        // Takes the XML file into an activity
        setContentView(R.layout.intro)
        // Shows the Super Shift logo in white
        var introText = findViewById<ImageView>(R.id.intro_text_image)
        ViewUtil.colorImage(introText, R.drawable.zentalin_big, Color.WHITE, this)

        // Goes to next screen when the frame or the next button is clicked
        val mainFrame: View = findViewById(R.id.intro_frame)
        // Keeps the content clear of the navigation bar and the status bar.
        mainFrame.updateMarginBottom(viewUtil().getNaviBarHeight(this))
        mainFrame.updateMarginTop(viewUtil().getStatusBarHeight())
        mainFrame.setOnClickListener {
            startNext()
        }
        val buttonNext: Button = findViewById(R.id.intro_next_button)
        buttonNext.setOnClickListener {
            startNext()
        }

        // Screen slowly fades in
        val alphaAnimation = AlphaAnimation(0f, 1f)
        alphaAnimation.duration = 1000
        mainFrame.startAnimation(alphaAnimation)
    }

    // Go to next intro activity
    private fun startNext() {
        // Request code 99 must match the check in onActivityResult.
        startActivityForResult(Intent(this, IntroViewModeActivity::class.java), 99)
        overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
    }

    // After response from IntroViewModeActivity, close intro activity
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The intro only closes when the view mode screen reports RESULT_OK. Going back from that
        // screen returns here.
        if (requestCode == 99) {
            if (resultCode == Activity.RESULT_OK) {
                finish()
            }
        }
    }

    /**
     * The intro uses the dark style even when the light theme is active.
     */
    override fun lightThemeStyle(): Int {
        return R.style.AppTheme29_Dark
    }

}
