/*
 * Starts the app in the user's chosen language and puts a single button on screen that opens the
 * language sheet. It then loads the configuration, creates the notification channel and starts the
 * tracking sync service. When launched with an article as JSON, it opens that article's screen on
 * top of the button.
 */
package fr.zenberel.app

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import com.google.gson.Gson
import fr.zenberel.app.kiosk.KioskLanguageDialog
import fr.zenberel.modules.common.SettingsManager_
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.model.item.Article
import fr.zenberel.skiplus.modules.tracking.core.services.TrackingSyncService

/**
 * The app's start: shows its texts in the language picked in the language sheet, opens that sheet
 * from its button, starts the Ski+ sync and shows the article that it was started for (EXTRA_ITEM,
 * as JSON).
 */
class MainActivity : AppCompatActivity() {

    override fun attachBaseContext(base: Context) {
        // Null until a language has been picked, in which case the copied configuration keeps the
        // device's locale.
        val locale = SettingsManager_.getInstance_(base).selectedLocale
        // Copied so the base context's own configuration is not changed; only the wrapped context
        // carries the chosen locale.
        val configuration = Configuration(base.resources.configuration)
        locale?.let { configuration.setLocale(it) }
        // This runs before onCreate, so every string this activity resolves, such as
        // R.string.language, comes from the chosen locale.
        super.attachBaseContext(base.createConfigurationContext(configuration))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val language = Button(this)
        language.setText(R.string.language)
        language.setOnClickListener { KioskLanguageDialog.newInstance().show(supportFragmentManager, null) }
        setContentView(language, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        // Must come before getDataModelUi and showUi below, which are called on the same
        // singleton.
        Config.getInstance().load(this)
        // Re-creating a channel with an existing id only refreshes its name, so calling this on
        // each start is harmless.
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder("FOREGROUND_CHANNEL_ID", NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(getString(R.string.app_name)).build()
        )
        // Assigned before startService, so the static is already set when the service is created.
        TrackingSyncService.mainActivity = MainActivity::class.java
        startService(Intent(this, TrackingSyncService::class.java))

        val item = intent.getStringExtra(EXTRA_ITEM)
        // On recreation the FragmentManager restores the article screen from its back stack, so it
        // is added only on a fresh start to avoid stacking a second copy.
        if (item != null && savedInstanceState == null) {
            val article = Gson().fromJson(item, Article::class.java)
            // getDataModelUi returns an ArticleFragment for an Article, and showUi adds it over
            // android.R.id.content, covering the button.
            Config.showUi(this, Config.getInstance().getDataModelUi(this, article, null))
        }
    }

    companion object {
        const val EXTRA_ITEM = "item"
    }
}
