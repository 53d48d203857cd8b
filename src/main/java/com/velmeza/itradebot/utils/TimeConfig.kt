package com.velmeza.itradebot.utils

import android.content.Context
import android.content.SharedPreferences

object TimeConfig {
    private const val PREFS_NAME = "TimeConfig"
    private const val KEY_HOUR_OFFSET = "hour_offset"
    private const val DEFAULT_HOUR_OFFSET = 7 // +7 heures par défaut

    // Instance de SharedPreferences, null tant que init() n'a pas été appelée
    private var prefs: SharedPreferences? = null

    /**
     * Initialise TimeConfig avec une instance de SharedPreferences.
     */
    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Retourne l'heure de décalage horaire configurée.
     * @return L'heure de décalage (ex: 7 pour +7 heures).
     */
    fun getHourOffset(): Int {
        // Returns 7 both before init and when no value has been stored.
        return prefs?.getInt(KEY_HOUR_OFFSET, DEFAULT_HOUR_OFFSET) ?: DEFAULT_HOUR_OFFSET
    }

    /**
     * Définit l'heure de décalage horaire.
     * @param hours L'heure de décalage à appliquer.
     */
    fun setHourOffset(hours: Int) {
        // Before init the safe-call chain drops the write, so resetToDefault and disableCorrection
        // have no effect then either.
        prefs?.edit()?.putInt(KEY_HOUR_OFFSET, hours)?.apply()
    }

    /**
     * Réinitialise le décalage horaire à la valeur par défaut (+7 heures).
     */
    fun resetToDefault() {
        setHourOffset(DEFAULT_HOUR_OFFSET)
    }

    /**
     * Désactive le décalage horaire (met à 0).
     */
    fun disableCorrection() {
        setHourOffset(0)
    }

    /**
     * Vérifie si un décalage horaire est activé.
     * @return True si le décalage horaire est différent de zéro.
     */
    fun isCorrectionEnabled(): Boolean {
        return getHourOffset() != 0
    }

    /**
     * Applique le décalage horaire configuré à un timestamp donné.
     * @param timestampMillis Le timestamp en millisecondes à corriger.
     * @return Le timestamp corrigé.
     */
    fun applyOffset(timestampMillis: Long): Long {
        // 60L forces Long arithmetic, so 7 hours adds 25,200,000 ms. A negative offset subtracts.
        return timestampMillis + (getHourOffset() * 60L * 60 * 1000)
    }

    /**
     * Retourne une description textuelle de l'offset horaire actuel.
     * @return Une chaîne décrivant l'offset (ex: "Adding 7 hours to server time").
     */
    fun getOffsetDescription(): String {
        val offset = getHourOffset()
        return when {
            offset == 0 -> "No timezone correction"
            // The singular "hour" is used only for 1 and -1.
            offset > 0 -> "Adding $offset hour${if (offset == 1) "" else "s"} to server time"
            else -> "Subtracting ${-offset} hour${if (offset == -1) "" else "s"} from server time"
        }
    }
}
