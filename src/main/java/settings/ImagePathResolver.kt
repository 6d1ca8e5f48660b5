package settings

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import ru.evvaro.audiobars.android.R
import java.io.File

/**
 * Checks a picked image and copies it to the local file "wall", where the wallpaper's WallRenderer
 * reads the custom background (Gdx.files.local("wall") is the app's files directory).
 */
object ImagePathResolver {
    private const val WALL_FILE = "wall"

    /**
     * 0 when the image can be opened and decoded; otherwise onError gets the message and the
     * message id comes back.
     */
    fun checkImage(uri: Uri?, context: Context, onError: (Int) -> Unit): Int {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        val error = try {
            context.contentResolver.openInputStream(uri ?: throw java.io.FileNotFoundException())
                .use { BitmapFactory.decodeStream(it, null, options) }
            if (options.outWidth > 0 && options.outHeight > 0) 0 else R.string.str_img_bad
        } catch (e: Exception) {
            R.string.str_img_not_found
        }
        if (error != 0) onError(error)
        return error
    }

    /**
     * Copies the image to the "wall" file and gives its path, or "" after reporting the failure.
     */
    fun getImagePath(context: Context, uri: Uri, onError: (Int) -> Unit): String {
        val wall = File(context.filesDir, WALL_FILE)
        return try {
            context.contentResolver.openInputStream(uri)!!.use { input ->
                wall.outputStream().use { input.copyTo(it) }
            }
            wall.path
        } catch (e: Exception) {
            onError(R.string.str_img_not_found)
            ""
        }
    }
}
