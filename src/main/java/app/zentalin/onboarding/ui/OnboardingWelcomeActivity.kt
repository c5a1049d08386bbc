/*
 * Shows the first onboarding screen and closes itself once onboarding moves past it. Tapping next
 * starts OnboardingCardsActivity with request code 99. A RESULT_OK for that code finishes this
 * activity, and any other result leaves it open. While the activity is at least started, it also
 * listens to the injected NotificationCenter and finishes when an invite arrives.
 */
package app.zentalin.onboarding.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.startup.AppInitializer
import app.rive.runtime.kotlin.RiveInitializer
import app.zentalin.common.domain.notificationcenter.NotificationCenter
import app.zentalin.common.domain.notificationcenter.NotificationMessage
import app.zentalin.common.ui.theme.startSlideActivityForResult
import app.zentalin.common.ui.transparentEdgeToEdge
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import kotlinx.coroutines.launch

class OnboardingWelcomeActivity : ComponentActivity() {
    /**
     * Set by inject, which onCreate calls before the collector below reads it, because reading a
     * lateinit before assignment throws.
     */
    lateinit var notificationCenter: NotificationCenter

    override fun onCreate(savedInstanceState: Bundle?) {
        transparentEdgeToEdge()
        inject(appModuleInstance)

        // Initialize Rive eagerly, before the first Rive file is loaded
        AppInitializer.getInstance(applicationContext).initializeComponent(RiveInitializer::class.java)

        super.onCreate(savedInstanceState)

        // Don't allow going back past onboarding
        onBackPressedDispatcher.addCallback(this) {
            setResult(RESULT_CANCELED)
            // finishAffinity also finishes the activities beneath this one in the task that share
            // its affinity, so back leaves onboarding entirely.
            finishAffinity()
        }

        lifecycleScope.launch {
            // Collection is cancelled whenever the activity drops below STARTED and begins again
            // each time it returns to STARTED.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                notificationCenter.notifications.collect { notification ->
                    when (notification) {
                        is NotificationMessage.InviteReceived -> {
                            finish()
                        }
                        else -> {}
                    }
                }
            }
        }

        setContent {
            OnboardingWelcomeScreen(
                onContinue = {
                    startSlideActivityForResult(Intent(this, OnboardingCardsActivity::class.java), 99)
                },
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 99 matches the request code that onContinue passes; results for other codes only reach
        // super.
        if (requestCode == 99) {
            if (resultCode == RESULT_OK) {
                finish()
            }
        }
    }

    fun inject(appModule: AppModule) {
        this.notificationCenter = appModule.notificationCenter
    }
}
