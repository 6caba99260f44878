/*
 * Downloads a JSON array of languages, shows each native name in a searchable list, and hands the
 * picked name and code back to the calling activity. onCreate styles the search field, then
 * enqueues an OkHttp request; the response is parsed on the UI thread into the parallel lists
 * languageList and languageCode plus a name-to-code map. Tapping a row saves the name and code in
 * the "pref" shared preferences and, if its tick was hidden, returns them as RESULT_OK extras and
 * finishes. The toolbar back button hides the keyboard and finishes without setting a result.
 */
package com.melvivik.ppe

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.melvivik.ppe.adapters.LanguageAdapter
import com.melvivik.ppe.environment.PPEEnvironmentProvider
import com.melvivik.ppe.providers.AnalyticsProvider
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import java.io.IOException

class NativeLanguage : AppCompatActivity() {

    private val client = OkHttpClient()

    /**
     * Index i here and in languageCode both come from the i-th JSON element, so the two lists must
     * be appended together.
     */
    var languageList : ArrayList<String> = ArrayList()
    private var languageCode : ArrayList<String> = ArrayList()
    /**
     * One map per row, keyed "lang", which is the row shape LanguageAdapter is built from.
     */
    val langList = ArrayList<HashMap<String, String>>()

    private val ADD_TASK_REQUEST = 1

    lateinit var searchIcon : ImageView
    lateinit var searchEditText : EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.native_lang)

        val listView = findViewById<ListView>(R.id.listView)
        val searchView : SearchView = findViewById(R.id.searchView)

        // Reaches into SearchView's own inner views to restyle its query text and magnifier icon.
        searchEditText = searchView.findViewById<EditText>(R.id.search_src_text)
        val myfont = Typeface.createFromAsset(assets, "fonts/OpenSans-Regular.ttf")
        searchEditText.setTypeface(myfont)
        searchEditText.setTextColor(resources.getColor(R.color.search_text_color))
        searchIcon = searchView.findViewById<ImageView>(R.id.search_mag_icon)

        searchIcon.setColorFilter(resources.getColor(R.color.search_icon), PorterDuff.Mode.SRC_IN)

        // Only recolours the icon; once the list loads, this listener is replaced by the filtering
        // one further down.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {

                Log.d("not ",newText)
                if (newText.length > 0) {
                    searchIcon.setColorFilter(resources.getColor(R.color.search_icon), PorterDuff.Mode.SRC_IN)
                }
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                searchIcon.setColorFilter(resources.getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN)
                return true
            }
        })

        // Mode 0 is Context.MODE_PRIVATE; this editor is captured by the row click handler and
        // committed on each tap.
        val pref = getSharedPreferences("pref", 0)
        val editor = pref.edit()

        // fetch language list
        val request = Request.Builder().url(PPEEnvironmentProvider.sharedInstance()!!.languageUrl).build()

        // enqueue calls back on an OkHttp worker thread, so all view work is posted with
        // runOnUiThread; on failure only a log line is written and the list stays empty.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.d("network isue","network error")
            }
            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                val myResponse = response.body?.string()

                runOnUiThread {
                    try {
                        // A malformed array, or a missing "nativeName" or "code" key, throws
                        // JSONException and jumps to the catch, skipping the adapter setup, so no
                        // rows appear.
                        val jsonarray = JSONArray(myResponse)
                        println(jsonarray)

                        // language name => language code
                        val languageCodeList = HashMap<String?, String>()
                        var item: HashMap<String, String>

                        var nativeName: String
                        var code: String

                        for (i in 0 until jsonarray.length()) {
                            val insideObj = jsonarray.getJSONObject(i)
                            nativeName = insideObj.getString("nativeName")
                            code = insideObj.getString("code")

                            // Adding to HashMap key => value
                            languageList.add(nativeName)
                            languageCode.add(code)

                            // Re-puts every pair collected so far; if two entries share a native
                            // name, say "X" with codes "a" then "b", the map ends with "X" mapped
                            // to "b".
                            for (j in 0..(languageList.size-1)) {
                                languageCodeList.put(languageList.get(j), languageCode.get(j))
                            }

                            val result = nativeName + code
                            println(result)

                        }

                        item = HashMap()
                        Log.d("lang size", languageList.size.toString())
                        // A new adapter, click listener and search listener are made for each
                        // appended row; only those from the last pass, built over the full
                        // langList, stay attached.
                        for (i in 0..(languageList.size-1)) {
                            item = HashMap()
                            item.put("lang", languageList.get(i))
                            langList.add(item)

                            // Customized List Adapter
                            val adapter = LanguageAdapter(this@NativeLanguage,langList)
                            listView.adapter = adapter

                            // Selecting item in listview on click
                            listView.onItemClickListener = AdapterView.OnItemClickListener { _, view, position, _ ->
                                // Getting selected item from listview
                                val selectedItem = adapter.getItem(position) as HashMap<String, String>
                                // The row's name is mapped back to its code; the !! throws if the
                                // name is not in the map.
                                val selectedLang = selectedItem.get("lang");
                                var languageCode = languageCodeList.get(selectedLang)!!;

                                editor.putString("nativeLang", selectedItem.get("lang"))
                                Log.d("Language code",languageCode);
                                editor.putString("nativeCode", languageCode)

                                editor.commit()

                                val firstPosition = listView.firstVisiblePosition
                                // getChildAt counts only visible children, so the absolute
                                // position is offset by the first visible one: position 12 with
                                // firstVisiblePosition 9 gives child 3.
                                val wantedChild = position - firstPosition
                                // A hidden tick means a new choice: show it, return the values and
                                // close; a shown tick is hidden and the screen stays open, though
                                // the preferences were already committed above.
                                if (listView.getChildAt(wantedChild).findViewById<ImageButton>(R.id.tick_img).visibility == View.INVISIBLE){
                                    listView.getChildAt(wantedChild).findViewById<ImageButton>(R.id.tick_img).setVisibility(View.VISIBLE)
                                    val data = Intent()
                                    data.putExtra("nativeLang", selectedItem.get("lang"))
                                    data.putExtra("nativeCode", languageCode)
                                    setResult(RESULT_OK, data)
                                    val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                    // Hides the soft keyboard before closing so it does not linger
                                    // over the caller.
                                    inputManager.hideSoftInputFromWindow(view.windowToken, 0)
                                    finish()

                                } else {
                                    listView.getChildAt(wantedChild).findViewById<ImageButton>(R.id.tick_img).setVisibility(View.INVISIBLE)
                                }

                                listView.getChildAt(wantedChild).setSelected(true)

                            }

                            // Forwards each query change to adapter.filter; returning false lets
                            // SearchView apply its default handling.
                            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                                override fun onQueryTextChange(newText: String): Boolean {
                                adapter.filter(newText);
                                return false;
                            }
                                override fun onQueryTextSubmit(query: String): Boolean {
                                    return false;
                                }
                            })
                        }

                        Log.d("language size", langList.size.toString())

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // Safe calls because the layout may not contain a toolbar.
        toolbar?.navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_action_name)

        toolbar?.navigationContentDescription = "Back"
        toolbar?.setNavigationOnClickListener(){
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(it.windowToken, 0)
            finish()
        }

    }

    override fun onResume() {
        super.onResume()
        // Sends the screen view each time the activity comes to the foreground, not only on first
        // creation.
        AnalyticsProvider.sendCommonScreenView("RegistrationSelectLanguage")
    }

}
