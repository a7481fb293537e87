// Starts the app the way its host starts it here: the backend replacement, then the launcher activity
// under Robolectric, on to the main screen. Saves a PNG of each screen to target/screens and prints
// its visible texts. Run with `mvn -B test -Pstart`.
package run

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
import com.zalrono.wow2.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private var shots = 0

    private fun settle(ms: Long = 1500) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun show(activity: Activity, name: String) {
        settle()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/%02d-%s.png".format(++shots, name))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = ArrayList<String>()
        fun collect(v: View) {
            if (!v.isShown || !v.getGlobalVisibleRect(Rect())) return
            if (v is TextView && v.text.isNotBlank()) texts.add(v.text.toString().replace('\n', ' '))
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(root)
        println("== ${file.path}: ${activity.javaClass.simpleName}\n   " + texts.joinToString(" | "))
    }

    private fun next(from: Activity): Intent {
        while (!from.isFinishing) settle(100)
        return shadowOf(from).nextStartedActivity
    }

    @Test
    fun start() {
        val server = BackendServer.start()
        System.setProperty("wow.base_url", server.baseUrl)
        println("backend replacement at ${server.baseUrl}")
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(Class.forName("com.zalrono.wow2.module.splash.view.SplashActivity")
            .asSubclass(Activity::class.java), launcher).setup().get()
        show(splash, "splash")
        var intent = next(splash)
        while (true) {
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className)
                .asSubclass(Activity::class.java), intent).setup().get()
            val pager = activity.findViewById<ViewPager?>(R.id.vp_welcome)
            if (pager == null) {
                show(activity, "main")
                break
            }
            for (page in 0 until pager.adapter!!.count) {
                pager.setCurrentItem(page, false)
                show(activity, "guide${page + 1}")
            }
            (activity as FragmentActivity).supportFragmentManager.fragments.first { it.isResumed }
                .requireView().findViewById<View>(R.id.tv_next_page).performClick()
            intent = next(activity)
        }
        server.stop()
    }
}
