/*
 * Shows a cloud sync settings screen whose list always holds one cell. When sync is off, that cell
 * is a sign-in button. When sync is on, it is an account cell with status, last sync time,
 * sign-out and delete-account controls. onCreate decides whether sign-in is needed and builds the
 * list once the RecyclerView has a real size, and onResume then opens the sign-in flow after a
 * short delay. Sign-in results return through onActivityResult, which either finishes an
 * invalid-session sign-in or calls migrateToCloud, and that may ask to delete local data before
 * activateCloudAccount turns sync on. Sign-out runs through signOutRemote, guarded by
 * requestInProgress.
 */
package app.zentalin.cloud

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.Constants
import app.zentalin.ConfirmationDialog
import app.zentalin.ConfirmationDialogCallback
import app.zentalin.MessageDialogCallback
import app.zentalin.MessageDialogFragment
import app.zentalin.R
import app.zentalin.db.ParseCloudService
import app.zentalin.db.RealmDatabase
import app.zentalin.db.User
import app.zentalin.inflate
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType
import app.zentalin.util.BaseTableCell
import app.zentalin.util.Preferences
import app.zentalin.util.calUtil
import app.zentalin.view.ImageViewButton
import app.zentalin.view.TextViewButton
import java.util.Date

class CloudSyncActivity : BaseSettingsActivity() {
    /**
     * Guard set by signOutRemote and cleared in its logout callback; while true, further sign-out
     * taps are ignored, so local data is not cleared a second time before logout returns.
     */
    private var requestInProgress = false
    /**
     * Set in onCreate and consumed once in onResume. onRestoreInstanceState runs between those two
     * and clears it, so a recreated activity does not open the sign-in flow again.
     */
    private var showLoginView = false
    /**
     * Request code used when opening CloudSyncDeleteAccountActivity from the account cell.
     */
    private var DELETE_ACCOUNT_REQUESET_CODE = 1432;

    /**
     * Called from the logout callback in signOutRemote to release the guard once the remote call
     * has answered.
     */
    fun setRequestInProgress(requestInProgress: Boolean) {
        this.requestInProgress = requestInProgress
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Sign-in is required in two cases: no user is authenticated, or a user exists but the
        // session is flagged invalid. Only then is showLoginView set.
        if(ParseCloudService.get(applicationContext).authenticatedUser() != null){
            if(ParseCloudService.get(applicationContext).sessionIsInvalid){ //sign in required
                showLoginView = true
            }
        }else{
            showLoginView = true
        }

        // Building is deferred until layout gives the RecyclerView a non-zero size, because both
        // cells size themselves from its height (full height, or 70%). Binding earlier would
        // compute with a height of 0.
        val recyclerView = recyclerView
        if (recyclerView.viewTreeObserver.isAlive) {
            recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (recyclerView.measuredWidth > 0 && recyclerView.measuredHeight > 0) {
                        // The listener removes itself after the first pass with a real size, so
                        // later layouts do not rebuild the list again.
                        recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        rebuildList()
                    }
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        if(showLoginView){
            showLoginView = false
            // The 500 ms delay on the main looper lets this screen appear before the modal sign-in
            // activity opens. The flag was cleared just before, so returning from that activity
            // does not open it twice.
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({ showLoginView() }, 500)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        showLoginView = false
    }

    //remote login activated
    fun migrateToCloud(removeLocalData: Boolean){
        // With no local data, sync is activated at once. Otherwise the server is asked whether the
        // account already has data. If that check fails, the error is shown and nothing changes.
        // If the cloud has data, or removeLocalData is true, the user must agree to delete local
        // data in two steps: this dialog, then a confirmation. Cancelling at either step logs the
        // user out. In the remaining case local data is kept and sync is activated. An
        // authenticated user is required here, since the !! throws without one.
        if(!RealmDatabase(applicationContext).hasLocalData()){ //no local data -> just update user and enable sync
            val user = ParseCloudService.get(applicationContext).authenticatedUser()!!
            activateCloudAccount(user)
        }else{
            ParseCloudService.get(applicationContext).hasCloudData { hasData: Boolean, errorMessage: String? ->
                if (errorMessage != null) {
                    showErrorMessage(errorMessage)
                } else if (hasData || removeLocalData) {
                    val user = ParseCloudService.get(applicationContext).authenticatedUser()!!
                    //show dialog to deactivate local data
                    var message: String = getString(R.string.cloud_delete_local_message)
                    // Every "%s" in the resource text is replaced by the account email, matched
                    // case-sensitively.
                    message = message.replace("%s", user.email(), false)
                    val fragment = MessageDialogFragment()
                    fragment.setTitle(getString(R.string.cloud_delete_local_data))
                    fragment.setMessage(message)
                    fragment.setButton1Text(getString(R.string.cloud_delete_local_data))
                    fragment.setButton2Text(getString(R.string.Cancel))
                    fragment.setButton1Background(getDrawable(R.drawable.round_button_delete_selector))
                    fragment.setButton2Background(getDrawable(R.drawable.round_button_negative_selector))
                    fragment.setButton2TextColor(getColor(R.color.text_primary))
                    fragment.setButton1callback(object : MessageDialogCallback {
                        override fun onButtonClick() {
                            //show confirmation dialog
                            val dialog = ConfirmationDialog()
                            dialog.setConfirmButtonText(applicationContext.getResources().getString(R.string.cloud_delete_local_data))
                            dialog.setCallback(object : ConfirmationDialogCallback {
                                override fun onConfirmButtonClick() {
                                    RealmDatabase(applicationContext).deleteLocalData()
                                    activateCloudAccount(user)
                                }

                                override fun onCancelButtonClick() {
                                    ParseCloudService.get(applicationContext).logoutCurrentUser { _, _ -> }
                                }
                            })
                            // Local data is deleted only after this second confirmation. The
                            // confirmation card is shown before the first dialog is dismissed.
                            showCard(dialog)
                            fragment.dismiss()
                        }
                    })
                    fragment.setButton2callback(object : MessageDialogCallback {
                        override fun onButtonClick() {
                            //do not allow user to login without allowing local data deletion
                            ParseCloudService.get(applicationContext).logoutCurrentUser { _, _ -> }
                            fragment.dismiss()
                        }
                    })
                    fragment.show(getSupportFragmentManager(), "MessageDialog")
                }else{
                    val user = ParseCloudService.get(applicationContext).authenticatedUser()!!
                    activateCloudAccount(user)
                }
            }
        }
    }

    /**
     * The sync account is recorded first, because rebuildList reads isCloudSyncEnabled to choose
     * the cell. Only after that are a sync requested and the live query for remote changes
     * started, and the success message is shown last.
     */
    fun activateCloudAccount(user: User){
        ParseCloudService.get(applicationContext).updateCloudSyncAccount(user)
        rebuildList()
        ParseCloudService.get(applicationContext).requestSync(true, true)
        //let's start the listener for remote changes
        ParseCloudService.get(applicationContext).connectLiveQuery()
        //display status in dialog
        val title: String = getString(R.string.cloud_sync)
        val message: String = getString(R.string.cloud_sync_has_been_activated)
        this.showMessage(title, message, getDrawable(R.drawable.cloud_status_ok), null)
    }

    //rebuild list with data account credentials
    fun rebuildList(){
        (getList()).clear()
        // After clear the size is 0, so the single cell always gets position 0. Its type picks the
        // holder in onCreateViewHolder: CUSTOM_1 gives CloudSyncButtonHolder, and CUSTOM_2 gives
        // CloudSyncAccountHolder.
        if (!ParseCloudService.isCloudSyncEnabled(applicationContext)) {
            //add sign in button cell
            (getList()).add(BaseTableCell((getList()).size, BaseSettingsCellType.CUSTOM_1.id))
        } else {
            //add account cell
            (getList()).add(BaseTableCell((getList()).size, BaseSettingsCellType.CUSTOM_2.id))
        }
        // A full refresh is used because the only cell may have switched type.
        getAdapter().notifyDataSetChanged()
    }

    /**
     * With a stored sync email and an invalid session, this opens CloudEmailSignInActivity
     * prefilled with that email and flagged with cloudSyncAuthFailed, under the invalid-session
     * request code. Every other case opens CloudStartActivity with SIGN_IN_REQUEST_CODE.
     * onActivityResult branches on these two codes.
     */
    fun showLoginView(){
        //check if we have an email from an invalid user stored, and go directly to password dialog
        if(applicationContext != null){
            if (RealmDatabase(applicationContext).cloudSyncAccountEmail()!=null) {
                if(ParseCloudService.get(applicationContext).sessionIsInvalid) { //only if session is invalid
                    val intent = Intent(applicationContext, CloudEmailSignInActivity::class.java)
                    intent.putExtra("email", RealmDatabase(applicationContext).cloudSyncAccountEmail())
                    intent.putExtra("cloudSyncAuthFailed", true)
                    this.startModalActivityForResult(intent, CloudBaseFormActivity.INVALID_SESSION_TOKEN_SIGN_IN_REQUEST_CODE)
                    return
                }
            }
        }
        this.startModalActivityForResult(Intent(applicationContext, CloudStartActivity::class.java), CloudBaseFormActivity.SIGN_IN_REQUEST_CODE)
    }

    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindSettingsViewHolder(holder, position)
        // The cell heights depend on recyclerView height, which is why rebuildList waits for the
        // first real layout.
        if (holder is CloudSyncButtonHolder) {
            //set minimumheight to full recyclerview height
            holder.itemView.setMinimumHeight(this.recyclerView.getHeight())
            holder.button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    showLoginView()
                }
            })
        }else if(holder is CloudSyncAccountHolder) {
            //set height to 70% of full recyclerview height
            val layoutParams = holder.itemView.getLayoutParams()
            // For example, a list 1000 px tall gives an account cell height of (1000*0.7).toInt()
            // = 700 px.
            layoutParams.height = (recyclerView.height*0.7).toInt()
            holder.itemView.setLayoutParams(layoutParams)

            holder.deleteAccountButton.setOnClickListener {
                startSlideActivityForResult(Intent(applicationContext, CloudSyncDeleteAccountActivity::class.java), DELETE_ACCOUNT_REQUESET_CODE)
            }

            //status icon
            val lastError = ParseCloudService.get(applicationContext).lastErrorMessage
            if (lastError != null) {
                holder.image.setImageResource(R.drawable.cloud_status_error)
                holder.image.setEnabled(true)
                holder.image.setOnClickListener { showErrorMessage(lastError) }
            } else {
                holder.image.setImageResource(R.drawable.cloud_status_ok)
                holder.image.setEnabled(false)
            }
            // Without an authenticated user, the name reads "Error" and the email falls back to
            // the sync account email stored in the local database, which may be null.
            val user = ParseCloudService.get(applicationContext).authenticatedUser()
            if (user != null) {
                holder.accountName.setText(user.firstName() + " " + user.lastName())
                holder.email.setText(user.email())
            } else {
                holder.accountName.setText("Error")
                holder.email.setText(RealmDatabase(applicationContext).cloudSyncAccountEmail())
            }
            val lastSyncDate: Date? = Preferences.get(applicationContext).lastSyncLocalDate
            // The status line joins the label and one word, based on the same lastErrorMessage
            // check as the icon: for example, "<sync_status> <Active>" when no error is recorded,
            // and "<sync_status> <Error>" otherwise.
            var status: String = getString(R.string.sync_status) + " "
            if (ParseCloudService.get(applicationContext).lastErrorMessage == null) {
                status += getString(R.string.Active)
            } else {
                status += getString(R.string.Error)
            }
            holder.status.setText(status)
            // INVISIBLE, unlike GONE, keeps the label's space, so the rest of the cell does not
            // shift when no sync has happened yet.
            if (lastSyncDate == null) {
                //hide label
                holder.lastSync.setVisibility(View.INVISIBLE)
            } else {
                holder.lastSync.setVisibility(View.VISIBLE)
                holder.lastSync.setText(getString(R.string.last_sync) + " " + calUtil(this).formatShortDateAndTime(lastSyncDate))
            }
            //sign out cloud sync
            holder.signOutButton.setOnClickListener {
                // Three choices are offered. Remove local data calls signOutRemote(false), keep
                // data calls signOutRemote(true), and cancel only dismisses the dialog. The tapped
                // button animates until the logout callback dismisses the dialog.
                val fragment = MessageDialogFragment()
                fragment.setTitle(getString(R.string.sign_out))
                val message = getString(R.string.would_you_like_to_remove_your_shifts_and_other_data_of_your_cloud_account_from_this_device)
                fragment.setMessage(message)
                fragment.setButton1Text(getString(R.string.remove_local_data))
                fragment.setButton1Background(getDrawable(R.drawable.round_button_delete_selector))
                fragment.setButton1callback(object : MessageDialogCallback {
                    override fun onButtonClick() {
                        fragment.startAnimatingButton1()
                        signOutRemote(false, fragment)
                    }
                })
                fragment.setButton2Text(getString(R.string.keep_data_on_device))
                fragment.setButton2Background(getDrawable(R.drawable.round_button_positive_selector))
                fragment.setButton2callback(object : MessageDialogCallback {
                    override fun onButtonClick() {
                        fragment.startAnimatingButton2()
                        signOutRemote(true, fragment)
                    }
                })
                fragment.setButton3Text(getString(R.string.Cancel))
                fragment.setButton3TextColor(getColor(R.color.text_primary))
                fragment.setButton3Background(getDrawable(R.drawable.round_button_negative_selector))
                fragment.setButton3callback(object : MessageDialogCallback {
                    override fun onButtonClick() {
                        fragment.dismiss()
                    }
                })
                fragment.show(getSupportFragmentManager(), "MessageDialog")
            }
        }
    }

    /**
     * Local changes happen before the remote logout and are not rolled back if it fails. keepData
     * true removes only cloud sync data and keeps local records, while false deletes local data.
     * In both cases the sync account is cleared. On success the list is rebuilt and the screen
     * closes. On failure the error is shown and the list rebuilt, staying on this screen.
     */
    fun signOutRemote(keepData: Boolean, dialog: MessageDialogFragment) {
        if (!requestInProgress) {
            requestInProgress = true

            if(keepData){ //delete only cloud data and continue in local mode, keep local data
                RealmDatabase(applicationContext).removeCloudSyncData()
            }else{ //delete local data
                RealmDatabase(applicationContext).deleteLocalData()
            }
            //Remove email from database -> this disables cloud sync
            RealmDatabase(applicationContext).updateCloudSyncAccount(null)

            //logout user
            ParseCloudService.get(applicationContext).logoutCurrentUser { errorCode: Int, message: String? ->
                setRequestInProgress(false)
                dialog.dismiss()
                // An errorCode of 0 is treated as success; any other value takes the error branch.
                if (errorCode == 0) {  //success
                    rebuildList()
                    finish()
                    overridePendingTransition()
                } else { //error
                    var errorMessage = message
                    if (errorMessage == null) {
                        // When the service gives no message, the generic cloud_error text is shown
                        // instead.
                        errorMessage = getString(R.string.cloud_error)
                    }
                    showErrorMessage(errorMessage)
                    rebuildList()
                }
            }
        }

    }

    /**
     * The two custom view types map to the cloud cell layouts; any other type is left to the base
     * class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == BaseSettingsCellType.CUSTOM_1.id) {
            val view: View = parent.inflate(R.layout.cloud_sync_button_cell, false)
            return CloudSyncButtonHolder(view)
        }else if (viewType == BaseSettingsCellType.CUSTOM_2.id) {
            val view: View = parent.inflate(R.layout.cloud_sync_account_cell, false)
            return CloudSyncAccountHolder(view)
        }
        return super.onCreateViewHolder(parent, viewType)
    }

    override fun headline(): String {
        return applicationContext.getString(R.string.cloud_sync)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled. A sign-in from the invalid-session flow refreshes the session
        // state and the list. A normal sign-in calls migrateToCloud(false) only when a user is
        // authenticated and no cloud sync user id is stored, so an already linked account is not
        // migrated again. A sign-out success extra closes this screen.
        if (resultCode == RESULT_OK) {
            if (data != null && data.getBooleanExtra(Constants.CLOUD_SIGN_IN_SUCCESS, false)) {
                if(requestCode == CloudBaseFormActivity.INVALID_SESSION_TOKEN_SIGN_IN_REQUEST_CODE){
                    this.handleInvalidSessionLoginResult()
                    rebuildList()
                }else if (ParseCloudService.get(applicationContext).authenticatedUser() != null) {
                    if(ParseCloudService.get(applicationContext).cloudSyncUserId() == null){
                        migrateToCloud(false)
                    }
                }
            }else if (data != null && data.getBooleanExtra(Constants.CLOUD_SIGN_OUT_SUCCESS, false)) {
                //exit cloud selector again
                finish();
                overridePendingTransition();
            }
        }
    }

    /**
     * Reports every position, including the single cloud cell, as a header or footer to the base
     * class.
     */
    override fun isHeaderOrFooter(position: Int): Boolean {
        return true
    }

    /**
     * Holder for the sign-in button cell. The row's own click listener is cleared, so taps are
     * handled by the button wired in onBindSettingsViewHolder.
     */
    class CloudSyncButtonHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var button: Button

        init {
            itemView.setOnClickListener(null)
            button = itemView.findViewById(R.id.cloud_sync_setup_button_cell)
        }
    }

    /**
     * Holder for the account cell. Its views are looked up once here and filled on every bind in
     * onBindSettingsViewHolder.
     */
    class CloudSyncAccountHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var signOutButton: Button
        lateinit var deleteAccountButton: TextViewButton
        lateinit var status: TextView
        lateinit var lastSync: TextView
        lateinit var accountName: TextView
        lateinit var email: TextView
        lateinit var image: ImageViewButton

        init {
            itemView.setOnClickListener(null)
            signOutButton = itemView.findViewById(R.id.cloud_sync_account_button_sign_out)
            deleteAccountButton = itemView.findViewById(R.id.cloud_sync_account_button_delete)
            status = itemView.findViewById(R.id.cloud_sync_account_status)
            lastSync = itemView.findViewById(R.id.cloud_sync_account_last_sync)
            accountName = itemView.findViewById(R.id.cloud_sync_account_name)
            email = itemView.findViewById(R.id.cloud_sync_account_email)
            image = itemView.findViewById(R.id.cloud_sync_account_image)
        }
    }
}
