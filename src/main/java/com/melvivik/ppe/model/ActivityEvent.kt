/*
 * Holds an activity event parsed by Gson: a type string with nested meta and payload objects, each
 * field read from the JSON key in its @SerializedName and left null when that key is absent.
 */
package com.melvivik.ppe.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ActivityEvent {

    @SerializedName("meta")
    @Expose
    var meta: Meta? = null

    @SerializedName("payload")
    @Expose
    var payload: Payload? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    class Meta {

        @SerializedName("eventName")
        @Expose
        var eventName: String? = null

    }

    class Payload {

        @SerializedName("AssetResult")
        @Expose
        var assetResult: Int? = null

        @SerializedName("AssetResultMax")
        @Expose
        var assetResultMax: Int? = null

        @SerializedName("AssetScreenIndexNumber")
        @Expose
        var assetScreenIndexNumber: Int? = null

        @SerializedName("AssetScreenType")
        @Expose
        var assetScreenType: String? = null

        @SerializedName("AssetTime")
        @Expose
        var assetTime: Double? = null

        @SerializedName("EventAction")
        @Expose
        var eventAction: String? = null

    }

}
