/*
 * Shows one row per locale, each with the locale's flag and its language name, and hands the
 * tapped Locale to the OnLocaleSelected listener given at construction. The list is fixed when the
 * adapter is built, and every row is bound from its position in that list.
 */
package fr.zenberel.app.kiosk

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fr.zenberel.app.R
import fr.zenberel.modules.common.language.LanguageHelper
import fr.zenberel.modules.common.utils.StringUtils
import java.util.Locale

class KioskLanguageAdapter(
    private val locales: List<Locale>,
    private val onLocaleSelected: OnLocaleSelected
) :
    RecyclerView.Adapter<KioskLanguageAdapter.ViewHolder>() {

    override fun getItemCount(): Int = locales.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches each row itself.
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.lp_app_kiosk_language_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val locale = locales[position]
        holder.flag.setImageDrawable(
            LanguageHelper.getFlagDrawable(holder.flag.getContext(), locale)
        )
        // Passing the locale as its own display locale names each language in that language, so
        // Locale.FRENCH yields "français" rather than the device-language name.
        val languageName = locale.getDisplayLanguage(locale)
        holder.languageName.text = StringUtils.toUpperCaseFirstLetter(languageName)

        // The listener is set again on every bind and captures this position's locale, so a
        // recycled row reports the locale it now shows.
        holder.itemView.setOnClickListener {
            onLocaleSelected.onLocaleSelected(locale)
        }
    }

    interface OnLocaleSelected {
        fun onLocaleSelected(locale: Locale)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val flag: ImageView = view.findViewById(R.id.flag)
        val languageName: TextView = view.findViewById(R.id.language_name)
    }
}
