package com.zalrono.wow2.browse

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.stx.xhb.androidx.XBanner
import com.zalrono.wow2.AppTest
import com.zalrono.wow2.R
import com.zalrono.wow2.module.main.view.NewMainActivity
import me.yokeyword.fragmentation.SupportFragment
import org.robolectric.Shadows.shadowOf

/** Drives the app's screens: the shown screen, its views, its lists. */
abstract class Browse : AppTest() {
    lateinit var main: NewMainActivity

    fun open(signedIn: Boolean = true) {
        if (signedIn) signIn()
        main = startMain()
    }

    /** The screen the user sees: the innermost shown app screen (not the map inside one). */
    val screen: Fragment get() = top(main.supportFragmentManager)!!

    private fun top(fm: FragmentManager): Fragment? = fm.fragments
        .lastOrNull { it is SupportFragment && it.isResumed && !it.isHidden }?.let { top(it.childFragmentManager) ?: it }

    inline fun <reified T : Fragment> shows(): T {
        waitFor(T::class.java.simpleName) { screen is T }
        return screen as T
    }

    /** The screen's own view [id], not one of its list rows or banner pages. */
    @Suppress("UNCHECKED_CAST")
    fun <V : View> view(id: Int): V = tree(screen.view!!).first { it.id == id } as V

    private fun tree(v: View): Sequence<View> = sequenceOf(v) +
        ((v as? ViewGroup)?.takeUnless { it is RecyclerView || it is XBanner }?.children?.flatMap { tree(it) } ?: emptySequence())

    fun tap(id: Int) = view<View>(id).performClick()

    fun text(id: Int) = view<TextView>(id).text.toString()

    /** The list [id] once it holds [n] rows. */
    fun list(id: Int, n: Int): RecyclerView {
        val rv = view<RecyclerView>(id)
        waitFor("$n rows") { rv.adapter!!.itemCount == n }
        return rv
    }

    fun row(rv: RecyclerView, pos: Int): View {
        rv.scrollToPosition(pos)
        waitFor("row $pos") { rv.findViewHolderForAdapterPosition(pos) != null }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    fun rowText(rv: RecyclerView, pos: Int, id: Int) = row(rv, pos).findViewById<TextView>(id).text.toString()

    /** The drawable resource the image view [id] shows. */
    fun icon(id: Int) = shadowOf(view<ImageView>(id).drawable).createdFromResId

    /** Swipes the banner to the page showing [name]. */
    fun bannerPage(name: String): View {
        val pager = view<XBanner>(R.id.xb_banner).getChildAt(0) as ViewPager
        for (i in 0 until pager.adapter!!.count) {
            pager.currentItem = i
            waitFor { true }
            pager.children.firstOrNull { p -> ArrayList<View>().also { p.findViewsWithText(it, name, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty() }
                ?.let { return it }
        }
        throw AssertionError("no banner page $name")
    }

    /** Taps the pager tab [i] of the screen's parent (home or favourites). */
    fun tab(i: Int) = screen.parentFragment!!.view!!.findViewById<View>(if (i == 0) R.id.tv_tab_0 else R.id.tv_tab_1).performClick()

    fun back() {
        main.onBackPressed()
        waitFor { true }
    }
}
