// Stand-in for the app's product and content endpoints and lesson downloads: routes of StandInServer.
// The manifest's levels name their products and content ids; each level's content is
// data/content/{contentId}.json (tracker name, icon, version, and units > lessons > activities, each
// activity naming its folder under data/assets). Content trees and lesson zips are built from these
// at request time.
package com.melvivik.standin

import com.melvivik.standin.StandInServer.Reply
import com.sun.net.httpserver.HttpExchange
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The key this server gives the app: product and content calls without it are refused. */
const val API_KEY = "ppe-api-key"

internal fun StandInServer.contentRoutes() {
    fun content(contentId: String) = File(data, "content/$contentId.json").takeIf { it.isFile }?.let { JSONObject(dataText("content/$contentId.json")) }
    fun latest(contentId: String, level: JSONObject) = contentVersions[contentId] ?: level.getString("version")
    fun keyed(exchange: HttpExchange, answer: () -> Reply) =
        if (exchange.requestHeaders.getFirst("apikey") == API_KEY) answer() else json("{\"status\":\"401\",\"message\":\"invalid apikey\"}", 401)
    fun node(id: String, type: String, version: String, spec: JSONObject, children: List<JSONObject>, value: JSONObject) = JSONObject()
        .put("id", id).put("uid", "content/" + UUID.nameUUIDFromBytes(id.toByteArray())).put("type", type).put("version", version)
        .put("name", JSONObject().put("en_EN", spec.getString("name")))
        .put("description", JSONObject().put("en_EN", spec.optString("description")))
        .put("value", value.put("cover", JSONObject().put("student", "$url/media/cover.png").put("teacher", JSONObject.NULL)))
        .put("children", JSONArray(children))
    fun <T> each(array: JSONArray, make: (Int, JSONObject) -> T) = (0 until array.length()).map { make(it, array.getJSONObject(it)) }

    route("GET", "/v1/product/([^/]+)") { exchange, m ->
        keyed(exchange) {
            val id = m.groupValues[1]
            val series = JSONObject(dataText("manifest.json")).getJSONArray("series")
            val contentId = each(series) { _, s -> each(s.getJSONArray("levels")) { _, l -> l } }.flatten().firstOrNull { it.getString("id") == id }?.getString("contentId")
            val level = contentId?.let { content(it) }
            if (level == null) json("{\"status\":\"404\",\"message\":\"no product $id\"}", 404) else {
                json(JSONObject().put("status", "200").put("result", JSONObject().put("id", id).put("name", level.getString("tracker"))
                    .put("version", latest(contentId, level)).put("contentId", contentId).put("productIcon", "$url/media/" + level.getString("icon"))).toString())
            }
        }
    }
    route("GET", "/content/v1/product/([^/]+)/versions/latest") { exchange, m ->
        keyed(exchange) {
            val level = content(m.groupValues[1]) ?: return@keyed json("{\"message\":\"no content\"}", 404)
            json(JSONObject().put("uid", m.groupValues[1]).put("version", latest(m.groupValues[1], level)).put("published", true).toString())
        }
    }
    // The level's tree for one of its versions: units > lessons > activities, each activity's zip at /assets/...
    route("GET", "/content/v1/node/([^/]+)/([^/]+)/descendants/level/\\d+") { exchange, m ->
        keyed(exchange) {
            val (contentId, version) = m.destructured
            val level = content(contentId)
            if (level == null || version != level.getString("version") && version != contentVersions[contentId]) return@keyed json("{\"message\":\"no such version\"}", 404)
            val units = each(level.getJSONArray("units")) { u, unit ->
                val unitId = "$contentId-U${u + 1}"
                node(unitId, "unit", version, unit, each(unit.getJSONArray("lessons")) { l, lesson ->
                    val lessonId = "$unitId-L${l + 1}"
                    node(lessonId, "lesson", version, lesson, each(lesson.getJSONArray("activities")) { a, activity ->
                        val activityId = "$lessonId-A${a + 1}"
                        node(activityId, "activity", version, activity, emptyList(), JSONObject().put("learningObject", "$url/assets/$contentId/$activityId.zip"))
                    }, JSONObject())
                }, JSONObject())
            }
            json(node(contentId, "level", version, level, units, JSONObject()).toString())
        }
    }
    // A lesson activity's files as a zip, built from its folder under data/assets; 404 for an asset this server lacks.
    route("GET", "/assets/([^/]+)/([^/]+)\\.zip") { _, m ->
        val (contentId, activityId) = m.destructured
        val folder = runCatching {
            val (u, l, a) = activityId.removePrefix("$contentId-").split("-").map { it.drop(1).toInt() - 1 }
            val activity = content(contentId)!!.getJSONArray("units").getJSONObject(u).getJSONArray("lessons").getJSONObject(l).getJSONArray("activities").getJSONObject(a)
            File(data, "assets/" + activity.getString("asset"))
        }.getOrNull()
        if (folder == null || !folder.isDirectory) json("{\"message\":\"unsupported asset\"}", 404) else {
            val zip = ByteArrayOutputStream()
            ZipOutputStream(zip).use { out -> folder.listFiles()!!.sorted().forEach { out.putNextEntry(ZipEntry(it.name)); out.write(it.readBytes()); out.closeEntry() } }
            Reply(200, zip.toByteArray(), "application/zip")
        }
    }
}
