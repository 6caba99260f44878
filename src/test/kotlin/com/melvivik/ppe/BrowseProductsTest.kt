/*
 * Walks the products tab against the server from ServerTest, using helpers imported from Screens:
 * start the main screen, open a series or a level, go back, and read the texts shown. The tests
 * check what opening a level stores: the level JSON under filesDir, the version and tracker name
 * in ProductRepository, and the "seriesData" string in the "pref" preferences. They also check
 * that a level is fetched again only for a newer version, and that the app shows what it stored
 * once offline. `stored` turns the repository's callbacks into plain return values.
 */
package com.melvivik.ppe

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Parcel
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.melvivik.ppe.database.ProductRepository
import com.melvivik.ppe.database.ProductsDetailsEntity
import com.melvivik.ppe.environment.SharedUserDetails
import com.melvivik.ppe.Screens.back
import com.melvivik.ppe.Screens.idle
import com.melvivik.ppe.Screens.open
import com.melvivik.ppe.Screens.openLevel
import com.melvivik.ppe.Screens.shown
import com.melvivik.ppe.Screens.start
import com.melvivik.ppe.Screens.tap
import com.melvivik.ppe.Screens.until
import com.melvivik.ppe.ui.productsDetail.ProductItemAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CompletableFuture

/** Products tab: series from the manifest, their levels, a level's units and lessons, online and offline. */
@RunWith(RobolectricTestRunner::class)
class BrowseProductsTest : ServerTest() {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so the File is rebuilt on every access; the path is relative to the app's files
     * directory.
     */
    private val levelFile get() = File(app.filesDir, "PEMOB/P-EVERYDAY-1.json")

    @Test
    fun openingASeriesListsItsLevelsWithNamesAndIcons() {
        val main = start()
        open(main.get(), "Everyday English") { "Everyday English 2" in shown(main.get()) }

        val shown = shown(main.get())
        assertTrue(shown.toString(), shown.containsAll(listOf("Everyday English 1", "Greetings, numbers and daily routines",
            "Everyday English 2", "Travel, shopping and directions")))
        // Waits until every icon holds a loaded bitmap; the next line then needs exactly one icon
        // per level, two in all.
        assertTrue(until { icons(main.get()).all { it.drawable is BitmapDrawable } })
        assertEquals(2, icons(main.get()).size)

        // the level list is kept in the saved state, which Android writes to a Parcel
        val state = Bundle().also { main.saveInstanceState(it) }
        // The data position must be reset to 0 after writing, or readBundle would start at the end
        // of the parcel.
        val parcel = Parcel.obtain().apply { writeBundle(state); setDataPosition(0) }
        // readBundle is given the test's class loader so the saved level list can be unmarshalled
        // when the activity is restored.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup(parcel.readBundle(javaClass.classLoader)).get()
        idle()
        assertTrue(shown(again).contains("Everyday English 2"))
    }

    @Test
    fun openingALevelSavesItsTreeAndListsUnitsTheFirstFreeTheOthersLocked() {
        val main = start()
        openLevel(main.get())

        val shown = shown(main.get())
        assertTrue(shown.toString(), shown.containsAll(listOf("Greetings", "Hello and goodbye", "Introductions", "Numbers")))
        val units = main.get().findViewById<RecyclerView>(R.id.rv_item)
        // The level's adapter has three items: a SCAN_ITEM row between two PRODUCT_ITEM rows.
        assertEquals(listOf(ProductItemAdapter.PRODUCT_ITEM, ProductItemAdapter.SCAN_ITEM, ProductItemAdapter.PRODUCT_ITEM),
            (0 until units.adapter!!.itemCount).map { units.adapter!!.getItemViewType(it) })
        val icons = (0 until units.childCount).mapNotNull { units.getChildAt(it).findViewById<ImageView>(R.id.downloadIcon) }
        // The tag stored under R.drawable.cloud_downloaded holds the drawable id shown: the first
        // unit is downloaded and the second locked. mapNotNull skips rows with no downloadIcon,
        // such as the scan row.
        assertEquals(listOf(R.drawable.cloud_downloaded, R.drawable.lock_icon), icons.map { it.getTag(R.drawable.cloud_downloaded) })

        assertTrue(levelFile.readText().contains("\"id\":\"C-EVERYDAY-1-U2-L1-A1\""))
        // The repository answers through a callback; `stored` waits for it and returns the
        // version, which must be "1.0" after the first fetch.
        assertEquals("1.0", stored { ProductRepository(app).getVersionData("C-EVERYDAY-1") { v -> it.complete(v?.version) } })
        assertEquals(listOf("PPE Everyday English 1"), stored { f -> ProductRepository(app).getAllDBData(listOf("C-EVERYDAY-1"),
            object : ProductRepository.ProductDataCallback { override fun getData(products: List<ProductsDetailsEntity>?) { f.complete(products!!.map { it.trackerName }) } }) })
        assertTrue(app.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("seriesData", "")!!
            .contains("\"id\":\"P-EVERYDAY-1\",\"seriesChildren\":{"))
    }

    @Test
    fun aLevelIsFetchedAgainOnlyWhenTheServerHasANewerVersion() {
        val main = start()
        openLevel(main.get())

        // Publishes a new version for the level, so the next open must fetch and save it again.
        server.contentVersions["C-EVERYDAY-1"] = "1.10"
        back(main.get())
        openLevel(main.get())
        assertTrue(levelFile.readText().contains("\"version\":\"1.10\""))
        // the stored series data holds the level's children once: the new ones
        val seriesData = app.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("seriesData", "")!!
        // Splitting on the key gives 2 parts only when "seriesChildren" occurs exactly once, so
        // the old children were replaced rather than added to.
        assertEquals(2, seriesData.split("\"seriesChildren\":").size)
        assertTrue(seriesData.contains(levelFile.readText()))

        // Marks the file with a known timestamp; if it is still 1000 after reopening, the
        // unchanged version did not rewrite the file.
        levelFile.setLastModified(1000)
        back(main.get())
        openLevel(main.get())
        assertEquals(1000, levelFile.lastModified())
    }

    @Test
    fun offlineTheAppShowsWhatItFetched() {
        // Opens a level online and then tears the activity down, so what it stored is all the
        // offline start below has to go on.
        start().apply { openLevel(get()) }.pause().stop().destroy()
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)

        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        idle(2)
        // Follows the chain of screens by feeding each activity's next started intent to the next
        // one: splash, then offline screen, then main screen.
        val offline = Robolectric.buildActivity(OfflineScreen::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        offline.findViewById<View>(R.id.offline_continue).performClick()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(offline).nextStartedActivity).setup().get()
        idle()
        // the last level opened comes back first
        assertTrue(shown(main).contains("Hello and goodbye"))

        back(main)
        tap(main, "Business English")
        idle()
        assertTrue("a series never fetched stays closed", shown(main).contains("Business English"))
        open(main, "Everyday English") { "Everyday English 2" in shown(main) }
        // Edits the saved level file, so the text shown on reopening can only come from disk.
        levelFile.writeText(levelFile.readText().replace("Hello and goodbye", "Hello (saved)"))
        open(main, "Everyday English 1") { "Hello (saved)" in shown(main) }
    }

    @Test
    fun aDefaultLevelClearedForAFetchThatNeverCameBackIsNotReopenedAtTheNextStart() {
        start().apply { openLevel(get()) }.pause().stop().destroy()
        // tapping another level clears the default level before fetching it; that fetch fails
        SharedUserDetails.clearDefaultCourse()

        val main = start()
        // The main screen must show the series list rather than reopening the cleared level.
        assertTrue(shown(main.get()).toString(), shown(main.get()).containsAll(listOf("Everyday English", "Business English")))
    }

    @After
    fun unpublish() = server.contentVersions.clear()

    /**
     * Blocks the test thread on get() until the callback completes the future with its value.
     */
    private fun <T> stored(query: (CompletableFuture<T>) -> Unit): T = CompletableFuture<T>().also(query).get()

    /**
     * Reads each row's R.id.tvName view as an ImageView, after calling shown on the activity.
     */
    private fun icons(main: MainActivity): List<ImageView> {
        shown(main)
        val list = main.findViewById<RecyclerView>(R.id.recycler_view)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById(R.id.tvName) }
    }
}
