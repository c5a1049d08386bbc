/*
 * Shows the cloud-sync start screen as a fixed list of four rows: a header image, a sign-in
 * button, a create-account button and a privacy note. rebuildList fills the rows with cell type
 * ids. onCreateViewHolder maps those ids to holders, and onBindSettingsViewHolder sets up each row
 * by type and position. Both the sign-in and sign-up screens are started for a result. When either
 * reports a successful sign-in, the result is passed back to the caller and this screen closes.
 */
package app.zentalin.cloud

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.Constants
import app.zentalin.R
import app.zentalin.inflate
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType
import app.zentalin.util.BaseTableCell

class CloudStartActivity : BaseSettingsActivity() {

    private var setupMode = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rebuildList()
    }

    fun rebuildList() {
        list.clear()
        // Each cell's first argument is the list size before it is added, so the rows are numbered
        // 0 to 3 in order. The two CUSTOM_1 rows are identical here and are told apart only when
        // they are bound.
        list.add(BaseTableCell(list.size, BaseSettingsCellType.CUSTOM_2.id))
        list.add(BaseTableCell(list.size, BaseSettingsCellType.CUSTOM_1.id))
        list.add(BaseTableCell(list.size, BaseSettingsCellType.CUSTOM_1.id))
        list.add(BaseTableCell(list.size, BaseSettingsCellType.CUSTOM_3.id))
        adapter.notifyDataSetChanged()
    }

    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindSettingsViewHolder(holder, position)
        if(holder is ButtonHolder) {
            // The button at position 1 becomes Sign In. Every other button row, which is only
            // position 2 in this list, becomes Create Account.
            if(position == 1) {
                holder.button.text = getString(R.string.sign_in)
                holder.button.setOnClickListener{
                    startSlideActivityForResult(Intent(applicationContext, CloudEmailSignInActivity::class.java), CloudBaseFormActivity.SIGN_IN_REQUEST_CODE)
                }
            } else {
                holder.button.text = getString(R.string.create_account)
                holder.button.setOnClickListener {
                    startSlideActivityForResult(Intent(applicationContext, CloudSignUpActivity::class.java), CloudBaseFormActivity.SIGN_UP_REQUEST_CODE)
                }
            }
        } else if(holder is TextHolder) {
            // The privacy phrase replaces %s, and the underline covers that phrase from where it
            // first appears. For example, "See %s." with "privacy" gives "See privacy.",
            // underlined from 4 to 11.
            val string: String = getString(R.string.register_info).replace("%s", getString(R.string.register_info_privacy))
            val spannable = SpannableString(string)
            spannable.setSpan(UnderlineSpan(), string.indexOf(getString(R.string.register_info_privacy)), string.indexOf(getString(R.string.register_info_privacy))+getString(R.string.register_info_privacy).length, 0)
            holder.text.setLineSpacing(0.0f, 1.0f)
            holder.text.text = spannable
            // The click handler is on the whole text view, so tapping anywhere on the note opens
            // the privacy page.
            holder.text.setOnClickListener {
                // Only a preferred language of "de" gets the German page. Every other language
                // gets the English one.
                val privacyURL = "https://vendor.example/privacy_" + (if(viewUtil().preferredLanguage() == "de") "de" else "en")  + ".html"
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(privacyURL)));
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if(viewType == BaseSettingsCellType.CUSTOM_1.id) {
            return ButtonHolder(parent.inflate(R.layout.cloud_sync_button_cell, false))
        } else if(viewType == BaseSettingsCellType.CUSTOM_2.id) {
            // The header is built in code rather than inflated. Its minimum height of 300dp is
            // converted to pixels.
            val image = ImageView(applicationContext)
            image.setImageDrawable(getDrawable(R.drawable.cloud_image))
            image.scaleType = ImageView.ScaleType.CENTER
            image.minimumHeight = viewUtil().dpToPx(300f)
            image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return HeaderHolder(image)
        } else if(viewType == BaseSettingsCellType.CUSTOM_3.id) {
            return TextHolder(parent.inflate(R.layout.cloud_sync_text_cell, false))
        }

        // Any other view type is left to the base settings activity.
        return super.onCreateViewHolder(parent, viewType)
    }

    class ButtonHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var button : Button

        init {
            // Removes any click listener on the row itself. The button's own listener is set when
            // the row is bound.
            itemView.setOnClickListener(null)
            button = itemView.findViewById(R.id.cloud_sync_setup_button_cell)
        }
    }

    class TextHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var text : TextView

        init {
            itemView.setOnClickListener(null)
            text = itemView.findViewById(R.id.cloud_sync_text_cell)
        }
    }

    /**
     * The header only shows an image, so it keeps no view references.
     */
    class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    override fun headline(): String {
        return applicationContext.getString(R.string.cloud_sync)
    }

    override fun onActivityResult(requestCode : Int, resultCode : Int, data : Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == Activity.RESULT_OK && data != null) {
            if(data.getBooleanExtra(Constants.CLOUD_SIGN_IN_SUCCESS, false)) {
                val resultIntent = Intent()
                resultIntent.putExtra(Constants.CLOUD_SIGN_IN_SUCCESS, true)
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
                overridePendingTransition()
            }
        }
    }

    /**
     * Returns true for every position, whatever row it is.
     */
    override fun isHeaderOrFooter(position: Int): Boolean {
        return true
    }

}
