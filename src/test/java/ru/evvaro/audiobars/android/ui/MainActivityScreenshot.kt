package ru.evvaro.audiobars.android.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.preference.CheckBoxPreference
import android.preference.Preference
import android.preference.PreferenceCategory
import android.preference.PreferenceFragment
import android.preference.PreferenceGroup
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.evvaro.audiobars.android.R
import ru.evvaro.audiobars.android.view.RadioButtonPreference

/**
 * Start command for a look at the settings screen: opens MainActivity on a first run, writes what it draws to
 * target/main-activity.png and prints the rows it shows (into the build's
 * surefire-reports/ru.evvaro.audiobars.android.ui.MainActivityScreenshot-output.txt).
 * `mvn test -Dtest=MainActivityScreenshot -Dtests.outputToFile=false -Drobolectric.graphicsMode=NATIVE`; Robolectric's
 * native graphics are built for x86_64 alone: elsewhere leave the last option out (the PNG stays blank).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1420dp-mdpi")
class MainActivityScreenshot {
    @Test
    fun screenshot() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.fragmentManager.findFragmentById(R.id.settings) as PreferenceFragment
        print(fragment.preferenceScreen, "")

        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File("target/main-activity.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("written: ${file.absolutePath}")
    }

    private fun print(group: PreferenceGroup, indent: String) {
        for (i in 0 until group.preferenceCount) {
            val p: Preference = group.getPreference(i)
            if (p is PreferenceCategory) {
                println("$indent${p.title}")
                print(p, "$indent  ")
                continue
            }
            val state = when (p) {
                is CheckBoxPreference -> if (p.isChecked) " [x]" else " [ ]"
                is RadioButtonPreference -> if (p.isChecked) " (o)" else " ( )"
                else -> ""
            }
            println("$indent${p.title ?: "(${p.key}: caution row)"}$state${p.summary?.let { " | $it" } ?: ""}${if (p.isEnabled) "" else " [disabled]"}")
        }
    }
}
