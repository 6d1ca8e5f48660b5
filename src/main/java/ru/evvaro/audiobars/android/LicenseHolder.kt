package ru.evvaro.audiobars.android

import java.io.File

/**
 * The licence file "installation" in the app's files dir holds HashHelper.hash(licenseKey()); it
 * is written only after a verified purchase.
 */
object LicenseHolder {
    private const val LICENSE_FILE = "installation"

    fun licenseKey(): String = "ru.evvaro.audiobars.android.premium"

    fun isLicensed(filesDir: File): Boolean {
        val file = File(filesDir, LICENSE_FILE)
        return file.isFile && file.readText() == HashHelper.hash(licenseKey())
    }
}
