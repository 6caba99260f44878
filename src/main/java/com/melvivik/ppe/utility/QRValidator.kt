/*
 * Resolves scanned QR links against the series list cached in shared preferences and opens the
 * matching downloaded content. Each link's query values are read in order as level content id,
 * unit key, lesson key and activity key. activityRedirection walks all four keys to launch an
 * audio, video or HTML player, while lessonRedirection uses the first three to open MainActivity
 * on a lesson page. Level trees are read from <levelId>.json under the download folder, and
 * lessonRedirection fetches them from the server first when that file is absent. getUnlockedData
 * blocks its caller until the unlock repository answers, and the shared invalidCode flag records
 * whether lessonRedirection matched any level.
 */
package com.melvivik.ppe.utility

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

import com.google.gson.Gson
import com.melvivik.ppe.ActivityPlayer
import com.melvivik.ppe.AudioPlayer
import com.melvivik.ppe.MainActivity
import com.melvivik.ppe.R
import com.melvivik.ppe.ScanActivity
import com.melvivik.ppe.VideoPlayer
import com.melvivik.ppe.database.ProductUnlockRepository
import com.melvivik.ppe.database.ProductUnlocked
import com.melvivik.ppe.environment.PPEEnvironmentProvider
import com.melvivik.ppe.environment.SharedUserDetails
import com.melvivik.ppe.servercommunication.ServerCommunication
import com.melvivik.ppe.servercommunication.serieslist.model.SeriesListResponse
import com.melvivik.ppe.ui.lessonDetail.LessonDetailDTO

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.util.concurrent.CountDownLatch

import okhttp3.Response

import org.json.JSONArray
import org.json.JSONObject

/**
 * As a Kotlin object there is a single instance, so invalidCode is shared by every caller. Each
 * redirection call resets it before its loops run.
 */
object QRValidator {


    /**
     * Stays true until lessonRedirection finds a level whose contentId equals the link's first
     * value. It is read once after those loops to decide whether to report an invalid code.
     * activityRedirection resets it to true but never reads it.
     */
    private var invalidCode : Boolean = true
    /**
     * Opens the activity named by a link such as ...?l=L&u=U&m=M&a=A, where only the order of the
     * values matters, not their keys. For every level whose contentId equals L, it checks the
     * series folder, the level JSON, and then the unit, lesson and activity folders in turn. The
     * first file in the activity folder ending in .mp3, .mp4 or .html picks AudioPlayer,
     * VideoPlayer or ActivityPlayer. A missing folder or an empty activity folder ends in prevPage
     * for an unlocked product, otherwise in an unlock popup.
     */
    fun activityRedirection (activityContent: String?, context: Activity, fromSource: String?) {

        invalidCode = true
        // This throws if the link has no '?' or a pair has no '='. With fewer than four values,
        // the url[1..3] lookups below throw once they are reached.
        val url = getURLString(activityContent)
        val sharedPreferences =
            context.getSharedPreferences("pref", Context.MODE_PRIVATE)

        // The parse on the next line needs seriesList to have been stored already; no null check
        // is made here.
        val series = sharedPreferences.getString("seriesList", null)
        val parent = JSONObject(series)
        // The series array is read as a string with getString and parsed again into a JSONArray.
        // Each level list below is handled the same way.
        val child = parent.getString("series")

        val seriesArray = JSONArray(child)

        // Read once and reused for every unlock check in the loops.
        val userID = SharedUserDetails.userId
        // Every series and every level is scanned with no early exit, so each level sharing the
        // link's contentId is processed in turn.
        for (i in 0 until seriesArray.length()) {
            val levels = seriesArray.getJSONObject(i)
            val levelArray = levels.getString("levels")
            val levelMainArray = JSONArray(levelArray)
            for (j in 0 until levelMainArray.length()) {
                if (url[0] == levelMainArray.getJSONObject(j).getString("contentId")) {
                    val levelId = levelMainArray.getJSONObject(j).getString("id")
                    val seriesName = levels.getString("name")

                    // Blocks until the unlock repository answers. The result only chooses between
                    // the download prompt and the unlock popup on the failure branches below.
                    val unlockedData = getUnlockedData(context, userID, levelId)

                    // Downloads are stored under the series name with all whitespace removed. For
                    // example, "Everyday English" becomes "EverydayEnglish".
                    val str = Regex("\\s").replace(seriesName, "")
                    // The download root is filesDir joined with the environment's downloadPath;
                    // sharedInstance() is asserted non-null.
                    val file =
                        File(context.filesDir.toString() + PPEEnvironmentProvider.sharedInstance()!!.downloadPath)

                    // The series folder sits under the download root, and the level JSON sits
                    // beside it at the root, not inside it.
                    if (File(file, str).exists()) {
                        if (File(file, "$levelId.json").exists()) {
                            ScanActivity.isLevelsUnlocked = false

                            val levelFile = File(file, "$levelId.json")
                            if (levelFile.exists()) {

                                // Reads the same <levelId>.json whose presence was just checked,
                                // with its line breaks removed.
                                val longText = readFromFile(context, levelId)
                                val series = JSONObject(longText)
                                val units = series.getJSONArray("children")

                                for (a in 0 until units.length()) {
                                    val unit = units.getJSONObject(a)
                                    // A unit is matched by the last path segment of its uid. For
                                    // example, a uid of node/unit/U7 matches a url[1] of U7.
                                    if (getLaunchString(unit.getString("uid")) == url[1]) {
                                        val unitId = unit.getString("id")
                                        // Content folders nest as
                                        // <series>/<unitId>/<moduleId>/<activityId>. The names use
                                        // ids from the JSON, not the uid keys carried in the link.
                                        if (File(file, "$str/$unitId").exists()) {
                                            val modules = unit.getJSONArray("children")

                                            for (b in 0 until modules.length()) {
                                                val module = modules.getJSONObject(b)
                                                // Lessons are matched against url[2] in the same way
                                                // as units.
                                                if (getLaunchString(module.getString("uid")) == url[2]) {

                                                    val moduleId = module.getString("id")
                                                    if (File(
                                                            file,
                                                            "$str/$unitId/$moduleId"
                                                        ).exists()
                                                    ) {

                                                        val activityData =
                                                            module.getJSONArray("children")
                                                        for (c in 0 until activityData.length()) {

                                                            val activity =
                                                                activityData.getJSONObject(c)
                                                            // Activities are matched against url[3], the fourth
                                                            // query value.
                                                            if (getLaunchString(activity.getString("uid")) == url[3]) {
                                                                val activityId =
                                                                    activity.getString("id")
                                                                // Every matched activity needs an English title
                                                                // under name.en_EN; getJSONObject and getString
                                                                // throw if it is absent.
                                                                val activityTitle =
                                                                    activity.getJSONObject("name").getString(
                                                                        "en_EN"
                                                                    )
                                                                val activityFiles =
                                                                    File(
                                                                        file,
                                                                        "$str/$unitId/$moduleId/$activityId"
                                                                    )
                                                                // Only this innermost folder is listed. Each missing
                                                                // folder above leads to the same prevPage-or-popup
                                                                // choice.
                                                                if (activityFiles.exists()) {
                                                                    val content_Data =
                                                                        activityFiles.listFiles()
                                                                    // Files are tried in the order listFiles returns
                                                                    // them, which is not sorted. Each launch branch
                                                                    // breaks out of the loop, so at most one player
                                                                    // starts per matched activity.
                                                                    if (content_Data.isNotEmpty()) {
                                                                        for (d in content_Data.indices) {
                                                                            if (content_Data[d].name.contains(
                                                                                    "."
                                                                                )
                                                                            ) {
                                                                                // The extension is taken from the last dot, so
                                                                                // lesson.v2.mp4 gives .mp4. The comparisons below
                                                                                // are case-sensitive, so a file ending in .MP3
                                                                                // matches no branch.
                                                                                val fileName =
                                                                                    content_Data[d].name.substring(
                                                                                        content_Data[d].name.lastIndexOf(
                                                                                            "."
                                                                                        )
                                                                                    )
                                                                                // The audio player gets the file path along with the
                                                                                // activity, lesson, unit and product ids.
                                                                                if (fileName == ".mp3") {
                                                                                    UiUtil.dismissLoadingDialog()
                                                                                    val file =
                                                                                        activityFiles.toString() + "/" + content_Data[d].name
                                                                                    val intent =
                                                                                        Intent(
                                                                                            context,
                                                                                            AudioPlayer::class.java
                                                                                        )
                                                                                    intent.putExtra(
                                                                                        "path",
                                                                                        file
                                                                                    )
                                                                                    intent.putExtra("activityId", activityId)
                                                                                    intent.putExtra("title", activityTitle)
                                                                                    intent.putExtra("lessonId", moduleId)
                                                                                    intent.putExtra("unitId", unitId)
                                                                                    intent.putExtra("productId", levelId)
                                                                                    context.startActivity(
                                                                                        intent
                                                                                    )
                                                                                    break
                                                                                } else if (fileName == ".mp4") {
                                                                                    UiUtil.dismissLoadingDialog()
                                                                                    val file =
                                                                                        activityFiles.toString() + "/" + content_Data[d].name
                                                                                    val intent =
                                                                                        Intent(
                                                                                            context,
                                                                                            VideoPlayer::class.java
                                                                                        )
                                                                                    intent.putExtra(
                                                                                        "path",
                                                                                        file
                                                                                    )
                                                                                    intent.putExtra("activityId", activityId)
                                                                                    intent.putExtra("title", activityTitle)
                                                                                    intent.putExtra("lessonId", moduleId)
                                                                                    intent.putExtra("unitId", unitId)
                                                                                    intent.putExtra("productId", levelId)
                                                                                    context.startActivity(
                                                                                        intent
                                                                                    )
                                                                                    break
                                                                                } else if (fileName == ".html") {
                                                                                    UiUtil.dismissLoadingDialog()
                                                                                    val file =
                                                                                        activityFiles.toString() + "/" + content_Data[d].name
                                                                                    val intent =
                                                                                        Intent(
                                                                                            context,
                                                                                            ActivityPlayer::class.java
                                                                                        )
                                                                                    intent.putExtra(
                                                                                        "path",
                                                                                        file
                                                                                    )
                                                                                    intent.putExtra(
                                                                                        "activityId",
                                                                                        activityId
                                                                                    )
                                                                                    intent.putExtra(
                                                                                        "title",
                                                                                        activityTitle
                                                                                    )
                                                                                    context.startActivity(
                                                                                        intent
                                                                                    )
                                                                                    break

                                                                                }
                                                                            }
                                                                        }
                                                                    } else {
                                                                        // Reached when the activity folder exists but holds
                                                                        // no files.
                                                                        UiUtil.dismissLoadingDialog()
                                                                        if (unlockedData) {
                                                                            prevPage(
                                                                                context,
                                                                                fromSource
                                                                            )
                                                                        } else {
                                                                            UiUtil.dismissLoadingDialog()
                                                                            UiUtil.unlockPopup(
                                                                                "Unlock the product and scan again",
                                                                                context
                                                                            )
                                                                        }
                                                                    }
                                                                } else {
                                                                    // Reached when the activity folder is missing.
                                                                    UiUtil.dismissLoadingDialog()
                                                                    if (unlockedData) {
                                                                        prevPage(
                                                                            context,
                                                                            fromSource
                                                                        )
                                                                    } else {
                                                                        UiUtil.dismissLoadingDialog()
                                                                        UiUtil.unlockPopup(
                                                                            "Unlock the product and scan again",
                                                                            context
                                                                        )
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        // Reached when the lesson folder is missing.
                                                        UiUtil.dismissLoadingDialog()
                                                        if (unlockedData) {
                                                            prevPage(context, fromSource)
                                                        } else {
                                                            UiUtil.dismissLoadingDialog()
                                                            UiUtil.unlockPopup(
                                                                "Unlock the product and scan again",
                                                                context
                                                            )
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            // Reached when the unit folder is missing.
                                            UiUtil.dismissLoadingDialog()
                                            if (unlockedData) {
                                                prevPage(context, fromSource)
                                            } else {
                                                UiUtil.dismissLoadingDialog()
                                                UiUtil.unlockPopup(
                                                    "Unlock the product and scan again",
                                                    context
                                                )
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    } else {
                        // Reached when the series folder itself is missing.
                        UiUtil.dismissLoadingDialog()
                        if (unlockedData) {
                            prevPage(context, fromSource)
                        } else {
                            UiUtil.dismissLoadingDialog()
                            UiUtil.unlockPopup("Unlock the product and scan again", context)
                        }
                    }
                }
            }
        }

    }

    /**
     * Opens the lesson named by the first three link values. If the level JSON is on disk, it goes
     * straight to lessonQRRedirection. Otherwise, when online, it fetches the product to get its
     * contentId and version, fetches that content tree, stores it with writeLevel and then
     * redirects. When offline, it shows a snackbar and returns to MainActivity after one second.
     */
    fun lessonRedirection(lessonContent: String?, context: Activity, fromSource:String?, isCodeValid: ScanActivity.InvalidCode) {
        val url = getURLString(lessonContent)
        // Reset on each call because the object keeps the flag between scans.
        invalidCode = true
        val sharedPreferences =
            context.getSharedPreferences("pref", Context.MODE_PRIVATE)

        val series = sharedPreferences.getString("seriesList", null)
        val parent = JSONObject(series)
        val child = parent.getString("series")

        val seriesArray = JSONArray(child)

        val userID = SharedUserDetails.userId

        for (i in 0 until seriesArray.length()) {
            val levels = seriesArray.getJSONObject(i)
            val levelArray = levels.getString("levels")
            val levelMainArray = JSONArray(levelArray)
            for (j in 0 until levelMainArray.length()) {
                if (url[0] == levelMainArray.getJSONObject(j).getString("contentId")) {
                    // Any contentId match counts as a valid code, even if the content later fails
                    // to load.
                    invalidCode = false
                    val levelId = levelMainArray.getJSONObject(j).getString("id")
                    val seriesFolder = Regex("\\s").replace(levels.getString("name"), "")

                    getUnlockedData(context, userID, levelId)

                    val file =
                        File(context.filesDir.toString() + PPEEnvironmentProvider.sharedInstance()!!.downloadPath)
                    if (File(file, "$levelId.json").exists()) {
                        ScanActivity.isLevelsUnlocked = false
                        // Only the unit and lesson keys are passed on; a fourth link value, if
                        // present, plays no part on this path.
                        lessonQRRedirection(context, levelId, url[1], url[2], userID, seriesFolder)
                    } else {
                        val userId = SharedUserDetails.userId
                        // The product endpoint's result carries the contentId and version that
                        // address the level's content tree.
                        val s = "/v1/product/" + levelId
                        // The dialog is shown before the network check, so the offline branch
                        // below also has to close it.
                        UiUtil.loadingCommonDialog(context, context.getString(R.string.validating), R.drawable.validation)
                        if (UiUtil.isNetworkAvailable(context)) {
                            // The callbacks run later, so the invalidCode check at the end of this
                            // method does not wait for them. It depends only on whether a
                            // contentId matched.
                            ServerCommunication.makeAPICall(
                                s, 1, null,
                                object : ServerCommunication.ResponseCallBack {
                                    override fun onSuccess(response: Response) {
                                        try {
                                            val product = response.body?.string()
                                            // The "status" field in the body is compared with the
                                            // string "200", separately from the HTTP status. Any
                                            // parse error or missing field falls into the catch,
                                            // which closes the loading dialog.
                                            if (JSONObject(product).getString("status") == "200") {
                                                val result = JSONObject(product).getJSONObject("result")
                                                val contentId = result.getString("contentId")
                                                val version = result.getString("version")
                                                // Fetch the level's content tree for the product's current version
                                                val descendantsPath =
                                                    "/content/v1/node/{contentId}/{version}/descendants/level/10?type=unit,lesson,activity,resource,resource_group"
                                                        .replace("{contentId}", contentId)
                                                        .replace("{version}", version)
                                                // For example, contentId C1 with version 3 gives
                                                // /content/v1/node/C1/3/descendants/level/10?type=unit,lesson,activity,resource,resource_group.
                                                ServerCommunication.makeAPICall(
                                                    descendantsPath, 1, null,
                                                    object : ServerCommunication.ResponseCallBack {
                                                        override fun onSuccess(response: Response) {
                                                            UiUtil.dismissLoadingDialog()
                                                            // A non-successful HTTP reply only closes the
                                                            // dialog; nothing is written and nothing is opened.
                                                            if (response.isSuccessful) {
                                                                UiUtil.dismissLoadingDialog()
                                                                val data = response.body?.string()
                                                                // writeLevel receives the body and levelId, and
                                                                // lessonQRRedirection then reads <levelId>.json
                                                                // through readFromFile. The two must agree on where
                                                                // the file lives.
                                                                UiUtil.writeLevel(data, context, levelId)
                                                                lessonQRRedirection(
                                                                    context,
                                                                    levelId,
                                                                    url[1],
                                                                    url[2],
                                                                    userId,
                                                                    seriesFolder
                                                                )

                                                            }

                                                        }

                                                        // A failed tree request closes the dialog without
                                                        // showing a message.
                                                        override fun onFailure(e: Exception) {
                                                            UiUtil.dismissLoadingDialog()

                                                        }
                                                    })
                                            }
                                        } catch (e: Exception) {
                                            // Covers a missing body, a non-JSON body and missing
                                            // status, result, contentId or version fields.
                                            UiUtil.dismissLoadingDialog()
                                        }
                                    }

                                    // A failed product request also closes the dialog silently.
                                    override fun onFailure(e: Exception) {
                                        UiUtil.dismissLoadingDialog()

                                    }
                                })
                        } else {
                            UiUtil.dismissLoadingDialog()
                            UiUtil.commonSnackbarActivity(
                                context,
                                context.window.decorView.rootView,
                                context.getString(R.string.you_are_offline),
                                R.drawable.offline_snack
                            )
                            // MainActivity is started one second later, after the offline snackbar
                            // has been shown; the current activity is not finished here.
                            Handler(Looper.getMainLooper()).postDelayed({
                                val intent = Intent(context, MainActivity::class.java)
                                context.startActivity(intent)
                            }, 1000)
                        }

                    }
                }
            }
        }
        // True only when no level in the cached list had the link's contentId.
        if (invalidCode) {
            isCodeValid.invalid()
        }

    }

    /**
     * Starts MainActivity on the lesson whose uid tail equals lessonId, inside the unit whose uid
     * tail equals unitGetId. The level JSON is parsed with Gson into SeriesListResponse. The lock
     * state comes from getUnlockedData, and an empty userId always counts as locked. If no unit or
     * lesson matches, nothing is started.
     */
    fun lessonQRRedirection(
        context: Activity,
        levelId: String,
        unitGetId: String?,
        lessonId: String?,
        userId: String?,
        seriesFolder: String?
    ) {
        var isLocked = true
        // Throws FileNotFoundException if <levelId>.json is absent. Callers only reach this point
        // after checking for the file or writing it.
        val longText = readFromFile(context, levelId)
        val json = Gson().fromJson(longText, SeriesListResponse::class.java) as SeriesListResponse
        val series = JSONObject(longText)
        val units = series.getJSONArray("children")

        // The lock state is worked out once per unit, although it depends only on userId and
        // levelId, so the repository is queried once for each unit.
        for (k in json.children!!.indices) {
            val latch: CountDownLatch? = CountDownLatch(1)
            // An empty userId is treated as locked without a query, while a null userId still goes
            // to the repository.
            if (userId == "") {
                isLocked = true
                latch!!.countDown()
            } else
                isLocked = !getUnlockedData(context, userId, levelId)
            latch!!.countDown()
            latch.await()

            // Units and lessons are matched by the last path segment of their uid, just as in
            // activityRedirection.
            if (getLaunchString(json.children!![k].uid) == unitGetId) {
                val unitId = json.children!![k].id
                for (moduleCount in json.children!![k].children!!.indices) {
                    if (getLaunchString(json.children!![k].children!![moduleCount].uid) == lessonId) {
                        // Names fall back to "" when missing; the unitDesc extra further down uses
                        // the same fallback.
                        val unitTitle =
                            json.children!![k].children!![moduleCount].name?.en_EN ?: ""
                        val unitDesc =
                            json.children!![k].children!![moduleCount].description?.en_EN ?: ""
                        // A lesson without a children list fails this non-null assertion.
                        val childList = json.children!![k].children!![moduleCount].children!!
                        // The student cover may be null, and it is passed to the DTO as it is.
                        val value =
                            json.children!![k].children!![moduleCount].value?.cover?.student

                        val childData = LessonDetailDTO(
                            unitTitle,
                            unitDesc,
                            isLocked,
                            "",
                            childList,
                            value
                        )
                        // Relative to the download folder, as the lesson list builds it: the
                        // series folder, then the unit and lesson ids.
                        val downloadPath = seriesFolder + "/" + unitId + "/" + json.children!![k].children!![moduleCount].id
                        // The unit name is asserted present but the lesson name is not. A unit
                        // "Unit 1" with lesson "Greetings" gives "Unit 1 ,Greetings", and a
                        // missing lesson name gives "Unit 1 ,null".
                        val unitName: String =
                            json.children!![k].name!!.en_EN + " ," + json.children!![k].children!![moduleCount].name?.en_EN
                        val intent = Intent(context, MainActivity::class.java)
                        intent.putExtra("unitName", unitName)
                        intent.putExtra(
                            "unitDesc",
                            unitDesc
                        )
                        intent.putExtra("isLocked", isLocked)
                        // The contentId extra below carries the lesson's id, not the level's
                        // content id.
                        intent.putExtra("lessonPage", true)
                        intent.putExtra("childList", childData)
                        intent.putExtra("downloadPath", downloadPath)
                        intent.putExtra(
                            "contentId",
                            json.children!![k].children!![moduleCount].id
                        )
                        intent.putExtra("isUnitDownloading", false)
                        // An intent is started for every matching lesson, because the loops keep
                        // running afterward.
                        context.startActivity(intent)

                    }

                }
            }
        }


    }

    fun getURLString(url: String?): ArrayList<String> {
        val levels = arrayListOf<String>()
        val details = url!!.split("?")
        val moduleId = details[1].split("&")
        for (ids in moduleId) {
            val values = ids.split("=")
            levels.add(values[1])
        }
        return levels
    }

    /**
     * Returns the text after the last '/', or the whole string when there is none. For example,
     * node/unit/U2 gives U2, and a null argument throws at the assertion.
     */
    fun getLaunchString(url: String?): String {
        val levels = arrayListOf<String>()
        val details = url!!.split("/")
        return details[details.size - 1]
    }

    /**
     * Reads <filesDir><downloadPath>/<levelId>.json with line breaks removed. This does not change
     * the JSON's meaning. The reader is closed after reading, and a missing file throws
     * FileNotFoundException.
     */
    fun readFromFile(context: Context, levelId: String): String {
        val file =
            File(context.filesDir.toString() + PPEEnvironmentProvider.sharedInstance()!!.downloadPath)

        val application = File(file, levelId + ".json")

        val inputStream: InputStream = FileInputStream(application)

        //create a buffered reader
        val bufferedReader = BufferedReader(InputStreamReader(inputStream))

        //use a stringBuilder to build a long text
        val stringBuilder = StringBuilder()

        //read functions to read line by line
        bufferedReader.use {
            var line = bufferedReader.readLine()
            while (line != null) {
                stringBuilder.append(line)
                line = bufferedReader.readLine()
            }
        }

        return stringBuilder.toString()

    }

    /**
     * Reports whether the stored unlock record for userId lists levelId. It returns true only when
     * the record is non-null, its userId equals the argument and one of its productIds equals
     * levelId. A null record, a null or empty id list, or another user's record gives false.
     */
    fun getUnlockedData(
        context: Context,
        userId: String?,
        levelId: String
    ) : Boolean{
        var productRecord = false
        // The latch has a count of one, and every callback path counts it down. The calling thread
        // waits on it below, so productRecord is read only after the callback has set it.
        val lockLatch: CountDownLatch? = CountDownLatch(1)
        val v1UserSubProductsRepository =
            ProductUnlockRepository(context)
        // The repository is queried with userId, and the record's own userId is still compared
        // inside the callback.
        v1UserSubProductsRepository.getRecordProductsDBData(object :
            ProductUnlockRepository.ProductRecordUnlockedDataCallback {
            override fun getRecordData(productsDetailsEntities: ProductUnlocked?) {
                if (productsDetailsEntities != null) {
                    if (productsDetailsEntities.productIds == null) {
                        lockLatch!!.countDown()
                    } else {
                        if (productsDetailsEntities?.productIds?.size == 0) {
                            lockLatch!!.countDown()

                        } else {
                            var i = 0
                            // All ids are checked; a match sets the flag, and the loop carries on
                            // to the end of the list.
                            while (productsDetailsEntities?.productIds!!.size > i) {
                                if (productsDetailsEntities.userId == userId && levelId == productsDetailsEntities.productIds[i]) {
                                    productRecord = true
                                    lockLatch!!.countDown()
                                }
                                i++

                            }
                        }
                        // Once the latch has reached zero, further countDown calls do nothing, so
                        // several matches followed by this call are harmless.
                        lockLatch!!.countDown()
                    }
                } else {
                    lockLatch!!.countDown()

                }
            }
        }, userId)
        // Waits with no timeout. If the callback were delivered on this same thread only after
        // this line is reached, await would not return.
        lockLatch!!.await()
        return  productRecord

    }

    /**
     * After 20 ms on the main thread, shows the download prompt. Sources other than
     * "CallToAction", including null, also open MainActivity with codepage set. The comparison is
     * exact, so any other spelling takes the second branch.
     */
    fun prevPage(context: Activity, fromSource: String?) {
        Handler(Looper.getMainLooper()).postDelayed({
            if (fromSource == "CallToAction") {
                UiUtil.unlockPopup("Download the content and scan again", context )
            } else {
                UiUtil.unlockPopup("Download the content and scan again", context )
                val intent = Intent(
                    context,
                    MainActivity::class.java
                )
                intent.putExtra("codepage", true)
                context.startActivity(intent)
            }
        }, 20)
    }

}
