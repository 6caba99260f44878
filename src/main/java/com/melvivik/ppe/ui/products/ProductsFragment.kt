/*
 * Shows the downloaded product series as a vertical list, and moves on to a default course or a
 * QR-scanned lesson when stored flags ask for it. onCreateView looks for manifest.json under the
 * app's files directory plus the environment's download path. It reads the file through
 * readManifest, parses it with Gson, caches the raw JSON in the "pref" preferences and maps each
 * series and its levels into ProductsListItem and ProductsLevelItem rows for SeriesAdapter.
 * onViewCreated then reads one-shot flags from the "access" and "qrValid" preferences, clears
 * them, and either navigates or shows a snack bar. The PPEApplication default-course flag is
 * shared state: this fragment turns it off before navigating away and back on in onDestroy.
 */
package com.melvivik.ppe.ui.products

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.melvivik.ppe.PPEApplication
import com.melvivik.ppe.R
import com.melvivik.ppe.SeriesAdapter
import com.melvivik.ppe.environment.PPEEnvironmentProvider
import com.melvivik.ppe.environment.SharedUserDetails
import com.melvivik.ppe.providers.AnalyticsProvider
import com.melvivik.ppe.ui.lessonDetail.LessonDetailDTO
import com.melvivik.ppe.utility.ManifestData
import com.melvivik.ppe.utility.UiUtil
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import org.json.JSONArray
import org.json.JSONObject

class ProductsFragment : Fragment() {

    private lateinit var productsViewModel: ProductsViewModel
    /**
     * Set in onAttach, so it is ready before onCreateView and onViewCreated use it; reading it
     * before attachment throws.
     */
    private lateinit var mContext: Context
    val products = ArrayList<String>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        productsViewModel =
                ViewModelProviders.of(this).get(ProductsViewModel::class.java)

        context?.getSharedPreferences("PREFERENCE_NAME", Context.MODE_PRIVATE)
        val v = inflater.inflate(R.layout.recycler_view_series, container, false)
        var editor: SharedPreferences.Editor? = null
        var baseDownloadPath = ""
        // The path is the files directory text followed directly by downloadPath with no separator
        // added, so any separator has to come from downloadPath itself.
        baseDownloadPath =
            context?.filesDir.toString() + PPEEnvironmentProvider.sharedInstance()!!.downloadPath
        val file = File(baseDownloadPath)
        // With no manifest there is nothing to list, so no view is returned; onViewCreated then
        // does not run, and the access and QR flags are not handled either.
        if ((File(file, "manifest.json").exists()) == false) return null
        else {
            val strJson = readManifest()
            val gson = Gson()
            // Gson maps the manifest onto ManifestData; malformed JSON throws here and the screen
            // is not built.
            val targetObject: ManifestData = gson.fromJson(strJson,ManifestData::class.java)
            JSONObject(strJson)
            val series = targetObject.series
            val pref = context?.getSharedPreferences("pref", Context.MODE_PRIVATE)
            editor = pref?.edit()
            editor?.putString("seriesData", strJson.toString())
            // commit writes synchronously, so the cached series JSON is stored before the adapter
            // is created.
            editor?.commit()
            val productsListData = ArrayList<ProductsListItem>()
            // Each series becomes one list row holding its levels in manifest order; a series with
            // no levels gets an empty level list.
            for(i in series.indices) {
                val seriesName = series.get(i).name
                val seriesImage = series.get(i).icon
                val levels = series.get(i).levels
                val productLevelData = ArrayList<ProductsLevelItem>()
                JSONArray()
                for (j in levels.indices) {
                    val levelId = levels.get(j).id
                    val levelDesc = levels.get(j).description
                    val levelname = levels.get(j).name
                    // Arguments are positional, and the third, sixth and seventh slots (levelIcon,
                    // version, trackerName) are left as empty strings.
                    productLevelData.add(
                            ProductsLevelItem(
                                    levelId,
                                    levelname,
                                    "",
                                    levelDesc,
                                    levels.get(j).contentId, "", ""
                            )
                    )
                }
                productsListData.add(
                        ProductsListItem(
                                seriesName,
                                seriesImage,
                                productLevelData
                        )
                )
            }
            val recyclerview: RecyclerView = v.findViewById(R.id.recycler_view)

            // Setting the Adapter with the recyclerview
            recyclerview.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

            // This will pass the ArrayList to our Adapter
            val adapter = SeriesAdapter(productsListData, container!!.context)

            recyclerview.adapter = adapter

            return v
        }
    }

    /**
     * Reads the same manifest.json path as onCreateView and returns its text with line breaks
     * dropped: the lines {, "a":1 and } come back as {"a":1}. JSON stays valid because its strings
     * cannot hold raw line breaks. A missing or unreadable file raises IOException to the caller.
     */
    @Throws(IOException::class)
    fun readManifest(): String {
        var json = ""
        var baseDownloadPath = ""
        baseDownloadPath =
            context?.filesDir.toString() + PPEEnvironmentProvider.sharedInstance()!!.downloadPath
        val file = File(baseDownloadPath)
        val file1 = File(file, "manifest.json")

        val inputStream: InputStream = file1.inputStream()
        val finalData: String

        val bufferedReader = BufferedReader(InputStreamReader(inputStream))
        val stringBuilder = StringBuilder()
        // use closes the reader and the underlying file stream even if readLine throws.
        bufferedReader.use {
            var line: String? = bufferedReader.readLine()
            while (line != null) {
                stringBuilder.append(line)
                line = bufferedReader.readLine()
            }
        }
        finalData = stringBuilder.toString()
        json = finalData;
        return json
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
       // Both preference files act as one-shot requests: each is cleared after it is acted on, so
       // returning to this screen does not repeat it.
       val sharedPref = mContext.getSharedPreferences("access", Context.MODE_PRIVATE)
       val qrCodeValid = mContext.getSharedPreferences("qrValid", Context.MODE_PRIVATE)
       val editorQrCode = qrCodeValid.edit()
       val editor = sharedPref.edit()
       val checkAcessCodeTab = sharedPref.getString("Products","nothing")
       val checkActivity = sharedPref.getBoolean("activity", false)
       // clear removes every key in "access", not just Products, and apply writes the change in
       // the background.
       if (checkAcessCodeTab == "productsPage") {
            editor.clear()
            editor.apply()
            UiUtil.commonSnackBar(
                mContext, view, getString(R.string.access_code_snackbar_text),
                R.drawable.snack_bar_confirmation
            )
        }
        // Resetting the flag before navigating keeps the default course from reopening on the next
        // view creation; onDestroy sets it back to true. A course cleared to "nothing" (a level
        // tap whose fetch did not finish) is not opened.
        if (SharedUserDetails.isDefaultCourseSet() && SharedUserDetails.getDefaultCourse() != "nothing" && PPEApplication.isDefaultCourse()) {
            PPEApplication.setDefaultCourse(false)
            findNavController().navigate(R.id.action_product_to_productsListDetailFragment)
        }
        // A pending QR lesson is rebuilt from stored values; missing isLocked and
        // isUnitDownloading values both default to true.
        if (qrCodeValid.getString("lesson",null) == "lessonPage") {
            // Turning the default course off keeps the default-course redirect above from firing
            // on later view creations.
            PPEApplication.setDefaultCourse(false)
            val lessonDetailDTO = qrCodeValid.getString("lessonDetail",null)
            val gson = Gson()
            // lessonDetail must hold the lesson as JSON; if it is absent, Gson returns null and
            // the cast to LessonDetailDTO throws.
            val targetLessonObject = gson.fromJson(lessonDetailDTO,LessonDetailDTO::class.java) as LessonDetailDTO
            val downloadPathFromSharedPref =qrCodeValid.getString("downloadPath",null)
            val contentIdFromSharedPref = qrCodeValid.getString("contentId",null)
            val  isUnitDownloadingFromSharedPref = qrCodeValid.getBoolean("isUnitDownloading",true)
            val title = qrCodeValid.getString("UnitName",null)
            val description = qrCodeValid.getString("UnitDesc",null)
            val bundle = bundleOf("isLockedItem" to qrCodeValid.getBoolean("isLocked",true),
                "title" to title, "description" to description)
            bundle.putParcelable("childList", targetLessonObject)
            bundle.putString("downloadPath", downloadPathFromSharedPref)
            bundle.putString("contentId", contentIdFromSharedPref)
            bundle.putBoolean("isUnitDownloading", isUnitDownloadingFromSharedPref)
            // The QR request is cleared before navigating, so coming back to this list does not
            // open the lesson again.
            editorQrCode.clear()
            editorQrCode.apply()
            findNavController().navigate(R.id.action_product_to_lessonDetailFragment,bundle)
        }

    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume, so returning from a detail screen counts as another view of the
        // list.
        AnalyticsProvider.sendCommonScreenView("SeriesList")
    }

    override fun onDestroy() {
        super.onDestroy()
        // The flag is re-armed only when the fragment instance is destroyed; navigating to a
        // detail screen destroys only its view, so the flag stays off while the fragment sits on
        // the back stack.
        PPEApplication.setDefaultCourse(true)
    }

}
