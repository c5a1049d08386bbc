/*
 * A settings screen whose list holds one full-height delete-account button; tapping it opens a
 * confirm dialog, and confirming deletes the remote account, logs the user out, wipes local Realm
 * data, clears the stored sync account and finishes with a sign-out result for the caller. The
 * list is built only after the recycler has a measured size, because the button cell takes the
 * recycler's height. A successful sign-in result can also start migrateToCloud, which decides
 * whether local data must be deleted before activateCloudAccount updates the account, requests a
 * sync and connects the live query.
 */
package app.zentalin.cloud

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.ConfirmationDialog
import app.zentalin.ConfirmationDialogCallback
import app.zentalin.Constants
import app.zentalin.R
import app.zentalin.db.RealmDatabase
import app.zentalin.inflate
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType
import app.zentalin.util.BaseTableCell

class CloudSyncDeleteAccountActivity : BaseSettingsActivity() {

    /**
     * The list is not built here; a global layout listener waits until the recycler's width and
     * height are both positive, then builds it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = recyclerView
        val vto = view.viewTreeObserver
        if (vto.isAlive) {
            vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                        // The listener is removed before rebuildList, so later layout passes,
                        // including the one caused by notifyDataSetChanged, do not rebuild the
                        // list again.
                        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        rebuildList()
                    }
                }
            })
        }
    }

    /**
     * With no local data, activation happens at once. Otherwise the cloud is asked whether it
     * holds data. An error only shows a message. If the cloud has data or removeLocalData is true,
     * the user must confirm twice, first in a message dialog and then in a confirmation card,
     * before local data is deleted. If neither holds, the account is activated and local data is
     * kept. The non-null assertions assume a signed-in user, which onActivityResult checks before
     * calling.
     */
    fun migrateToCloud(removeLocalData: Boolean,) {
        val rdb = app.zentalin.db.RealmDatabase(applicationContext)
        if (!rdb.hasLocalData()) {
            val user: app.zentalin.db.User =
                (app.zentalin.db.ParseCloudService.get(applicationContext))
                    .authenticatedUser()!!
            activateCloudAccount(user)
        } else {
            (app.zentalin.db.ParseCloudService.get(applicationContext)).hasCloudData { hasData, errorMessage ->
                if (errorMessage != null) {
                    showErrorMessage(errorMessage)
                } else if (hasData || removeLocalData) {
                    val user: app.zentalin.db.User =
                        (app.zentalin.db.ParseCloudService.get(applicationContext))
                            .authenticatedUser()!!
                    val text = getString(R.string.cloud_delete_local_message)
                    // Each literal "%s" in the message is replaced with the user's email, matched
                    // case-sensitively.
                    val title = text.replace("%s", user.email(), false)

                    val dialog = app.zentalin.MessageDialogFragment()
                    dialog.setTitle(getString(R.string.cloud_delete_local_data))
                    dialog.setMessage(title)
                    dialog.setButton1Text(getString(R.string.cloud_delete_local_data))
                    dialog.setButton2Text(getString(R.string.Cancel))
                    dialog.setButton1Background(getDrawable(R.drawable.round_button_delete_selector))
                    dialog.setButton2Background(getDrawable(R.drawable.round_button_negative_selector))
                    dialog.setButton2TextColor(getColor(R.color.text_primary))

                    dialog.setButton1callback(object : app.zentalin.MessageDialogCallback {
                        override fun onButtonClick() {
                            val cardDialog = ConfirmationDialog()
                            cardDialog.setConfirmButtonText(
                                applicationContext.resources.getString(R.string.cloud_delete_local_data)
                            )
                            cardDialog.setCallback(object : ConfirmationDialogCallback {
                                override fun onConfirmButtonClick() {
                                    // Local data is deleted before activateCloudAccount, so it is
                                    // gone before the sync that activation requests.
                                    RealmDatabase(applicationContext).deleteLocalData()
                                    activateCloudAccount(
                                        user,
                                    )
                                }
                                // Closing the card does nothing else, and the message dialog is
                                // already dismissed by then, so the migration is simply dropped.
                                override fun onCloseView() { }
                            })
                            showCard(cardDialog)
                            dialog.dismiss()
                        }
                    })
                    dialog.setButton2callback(object : app.zentalin.MessageDialogCallback {
                        override fun onButtonClick() {
                            dialog.dismiss()
                        }
                    })
                    dialog.show(supportFragmentManager, "MessageDialog")
                } else {
                    val user: app.zentalin.db.User =
                        (app.zentalin.db.ParseCloudService.get(applicationContext))
                            .authenticatedUser()!!
                    activateCloudAccount(user)
                }
            }
        }
    }

    /**
     * The order is: store the sync account, rebuild the list, request a sync, connect the live
     * query, then show a success message with the OK status icon.
     */
    fun activateCloudAccount(user: app.zentalin.db.User) {
        (app.zentalin.db.ParseCloudService.get(applicationContext))
            .updateCloudSyncAccount(user)
        rebuildList()
        (app.zentalin.db.ParseCloudService.get(applicationContext))
            .requestSync(
                true,
                true,
                )
        (app.zentalin.db.ParseCloudService.get(applicationContext)).connectLiveQuery()

        val title = getString(R.string.cloud_sync)
        val info = getString(R.string.cloud_sync_has_been_activated)
        showMessage(title, info, getDrawable(R.drawable.cloud_status_ok), null)
    }

    fun rebuildList() {
        list.clear()
        // The list is cleared first, so the single cell gets index 0. Its CUSTOM_1 type is what
        // onCreateViewHolder maps to the button cell.
        list.add(BaseTableCell(list.size, BaseSettingsCellType.CUSTOM_1.id))
        adapter.notifyDataSetChanged()
    }

    /**
     * The dialog stays open while this runs. A failed remote delete stops the button animation and
     * shows the error, leaving the dialog open for another try. After a successful delete, the
     * logout callback deletes local data and clears the stored sync account whatever the logout
     * result is. Only result code 0 closes the screen; any other code shows the returned message,
     * or the generic cloud error if there is none.
     */
    fun deleteAccountRemote(dialog: app.zentalin.MessageDialogFragment,) {
        (app.zentalin.db.ParseCloudService.get(applicationContext)).deleteAccount { error ->
            if (error != null) {
                dialog.stopAnimatingButton1()
                showErrorMessage(error)
            } else {
                (app.zentalin.db.ParseCloudService.get(applicationContext))
                    .logoutCurrentUser { resultCode, errorMessage ->
                        app.zentalin.db.RealmDatabase(applicationContext).deleteLocalData()
                        app.zentalin.db.RealmDatabase(applicationContext)
                            .updateCloudSyncAccount(null)
                        dialog.stopAnimatingButton1()
                        // A logout result code of 0 means success
                        if (resultCode == 0) {
                            dialog.dismiss()
                            val returnIntent = Intent()
                            returnIntent.putExtra(Constants.CLOUD_SIGN_OUT_SUCCESS, true)
                            setResult(RESULT_OK, returnIntent)
                            finish()
                            // Passing 0 for both animations closes the screen with no transition.
                            overridePendingTransition(0, 0)
                        } else {
                            showErrorMessage(errorMessage ?: getString(R.string.cloud_error))
                        }
                    }
            }
        }
    }

    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindSettingsViewHolder(holder, position)
        if (holder is CloudSyncButtonHolder) {
            // The minimum height equals the recycler's height, so the one cell fills the screen.
            // This is why the list waits for a measured recycler.
            holder.itemView.minimumHeight = recyclerView.height
            holder.button.text = getString(R.string.cloud_delete_accout)
            holder.button.background = getDrawable(R.drawable.round_button_delete_selector)
            val activity = this
            holder.button.setOnClickListener {
                val dialog = app.zentalin.MessageDialogFragment()
                dialog.setTitle(activity.getString(R.string.cloud_delete_accout))
                val message = activity.getString(R.string.cloud_delete_account_message)
                dialog.setMessage(message)
                dialog.setButton1Text(activity.getString(R.string.delete_account))
                dialog.setButton1Background(activity.getDrawable(R.drawable.round_button_delete_selector))

                dialog.setButton1callback(object : app.zentalin.MessageDialogCallback {
                    override fun onButtonClick() {
                        // The animation starts before the remote call. Each outcome path in
                        // deleteAccountRemote stops it again.
                        dialog.startAnimatingButton1()
                        activity.deleteAccountRemote(dialog)
                    }
                })
                dialog.setButton2Text(activity.getString(R.string.Cancel))
                dialog.setButton2Background(activity.getDrawable(R.drawable.round_button_negative_selector))
                dialog.setButton2TextColor(activity.getColor(R.color.text_primary))
                dialog.setButton2callback(object : app.zentalin.MessageDialogCallback {
                    override fun onButtonClick() {
                        dialog.dismiss()
                    }
                })
                dialog.show(activity.supportFragmentManager, "MessageDialog")
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        // Only CUSTOM_1 gets the button layout; every other view type falls back to the base
        // class.
        if (viewType == BaseSettingsCellType.CUSTOM_1.id) {
            val view = parent.inflate(R.layout.cloud_sync_button_cell, false)
            return CloudSyncButtonHolder(view)
        }
        return super.onCreateViewHolder(parent, viewType)
    }

    override fun headline(): String {
        return applicationContext.getString(R.string.delete_account)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The screen acts only on RESULT_OK with data whose sign-in flag is true. Migration runs
        // only when a user is authenticated and no cloud sync user id is stored yet. Passing false
        // means local data is offered for deletion only when the cloud already holds data.
        if (resultCode == RESULT_OK && data != null) {
            val success = data.getBooleanExtra(Constants.CLOUD_SIGN_IN_SUCCESS, false)
            if (success) {
                if ((app.zentalin.db.ParseCloudService.get(applicationContext)).authenticatedUser() != null) {
                    if ((app.zentalin.db.ParseCloudService.get(applicationContext)).cloudSyncUserId() == null) {
                        // Frisch eingeloggt -> Migration triggern
                        migrateToCloud(false,)
                    }
                }
            }
        }
    }

    /**
     * Every position is reported as a header or footer, including the single button cell.
     */
    override fun isHeaderOrFooter(position: Int): Boolean {
        return true
    }

    /**
     * The holder clears the cell's own click listener and looks up the button once by id; the
     * button's click handler is attached in onBindSettingsViewHolder.
     */
    class CloudSyncButtonHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var button: Button
        init {
            view.setOnClickListener(null)
            this.button = view.findViewById(R.id.cloud_sync_setup_button_cell)
        }
    }
}
