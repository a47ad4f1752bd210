/*
 * Shows a bottom sheet listing the available locales; picking one saves it in SettingsManager and
 * relaunches the app's launch activity so the new locale takes effect. onCreateView inflates the
 * layout and finds the list. onViewCreated then sets settingsManager and attaches the adapter with
 * this dialog as its listener. Because onLocaleSelected uses the lateinit settingsManager, it
 * relies on onViewCreated having run first, which holds because taps only come from the adapter
 * created there.
 */
package fr.zenberel.app.kiosk

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import fr.zenberel.app.R
import fr.zenberel.modules.common.SettingsManager
import fr.zenberel.modules.common.SettingsManager_
import fr.zenberel.modules.common.language.LanguageHelper
import java.util.Locale

class KioskLanguageDialog : BottomSheetDialogFragment(), KioskLanguageAdapter.OnLocaleSelected {
    private lateinit var languages: RecyclerView
    private lateinit var settingsManager: SettingsManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view: View = inflater.inflate(R.layout.lp_app_kiosk_language_dialog, container, false)
        languages = view.findViewById(R.id.languages)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This assignment must come before the adapter is set, since any row tap reaches
        // onLocaleSelected, which reads settingsManager.
        settingsManager = SettingsManager_.getInstance_(activity)

        val availableLocales = LanguageHelper.getAvailableLocales(resources)

        languages.setLayoutManager(LinearLayoutManager(context))
        languages.setAdapter(KioskLanguageAdapter(availableLocales, this))
    }

    override fun onLocaleSelected(locale: Locale) {
        settingsManager.setSelectedLocale(locale)
        // Relaunch the app so the newly selected locale is applied
        val activity: FragmentActivity? = getActivity()
        val context: Context? = activity?.getBaseContext()
        val packageManager = context?.getPackageManager()
        // If the fragment is detached or no launch intent exists, intent stays null and nothing
        // restarts, though the locale has already been saved.
        val intent: Intent? = if (activity == null || context == null || packageManager == null)
            null
        else packageManager.getLaunchIntentForPackage(
            requireActivity().getBaseContext().getPackageName()
        )
        if (intent != null) {
            // The flags ask Android to clear the existing task and any activities above the
            // target, so the launch activity starts fresh under the saved locale.
            intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
            requireActivity().startActivity(intent)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): KioskLanguageDialog {
            return KioskLanguageDialog()
        }
    }
}
