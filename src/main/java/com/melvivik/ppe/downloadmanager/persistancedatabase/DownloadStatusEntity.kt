package com.melvivik.ppe.downloadmanager.persistancedatabase

import android.text.TextUtils
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import org.json.JSONException
import org.json.JSONObject

/**
 * Primary Entity class for Download Manager
 */
@Entity(tableName = "download_data_table")
class DownloadStatusEntity {
    /**
     * variable for storing download URL
     */
    @JvmField
    @PrimaryKey
    @ColumnInfo(name = "download_url")
    var downloadUrl = ""
    /**
     * variable for storing download status
     */
    @JvmField
    @ColumnInfo(name = "download_status")
    var downloadStatus = 0
    /**
     * variable for storing the DownloadErrorCode in case of an error while downloading
     */
    @JvmField
    @ColumnInfo(name = "errorCode")
    var errorCode = 0
    /**
     * variable for storing the local File Path after download is completed
     */
    @JvmField
    @ColumnInfo(name = "local_filepath") //column info can be skipped if name is same as variable name
    var localFilePath: String? = null
    /**
     * variable to store the eTag
     */
    @JvmField
    @ColumnInfo(name = "etag")
    var eTag: String? = null
    /**
     * Id that represents the file while downloading
     */
    @ColumnInfo(name = "id")
    var _ID = 0
    /**
     * column to store the total download size of file
     */
    @JvmField
    @ColumnInfo(name = "download_size")
    var totalSize: Long = 0
    /**
     * column to store the bytes downloaded
     */
    @JvmField
    @ColumnInfo(name = "downloaded_size")
    var downloadedSize: Long = 0
    /**
     * column to store the creation timestamp
     */
    @JvmField
    @ColumnInfo(name = "timestamp")
    var createdTimestamp: Long = 0
    /**
     * column for GroupID that can be used for grouping the download(optional and not restricted)
     */
    @JvmField
    @ColumnInfo(name = "group_id")
    var groupId: Long = 0

    /**
     * column for additional information as a Json that can be used for storing extra info (optional and not restricted)
     */
    @JvmField
    @ColumnInfo(name = "additional_information")
    var additionalInformation: String? = null
    /**
     * column for content id that can be used for grouping the download(optional and not restricted)
     */
    @JvmField
    @ColumnInfo(name = "content_id")
    var contentID: String? = null
    /**
     * column for folder name that can be used for grouping the download(optional and not restricted)
     */
    @JvmField
    @ColumnInfo(name = "folder_name")
    var folderName: String? = null
    /**
     * column for user id that can be used for grouping the download(optional and not restricted)
     */
    @JvmField
    @ColumnInfo(name = "user_id")
    var userId: String? = null

    /**
     * column for the time the download was last viewed
     */
    @JvmField
    @ColumnInfo(name = "last_viewed")
    var lastViewedTime: Long = 0

    /**
     * Explicit accessors for the Java name geteTag, next to the public eTag field.
     */
    fun geteTag(): String? {
        return eTag
    }

    fun seteTag(eTag: String?) {
        this.eTag = eTag
    }

    /**
     * Get the Additional Information in a JSONObject (optional)
     *
     * @return JSONObject
     */
    fun getAdditionalInformation(): JSONObject? {
        // Stays null when the stored text is null, empty or not a valid JSON object.
        var additionalInformationJson: JSONObject? = null
        if (!TextUtils.isEmpty(additionalInformation)) {
            try {
                additionalInformationJson = JSONObject(additionalInformation)
            } catch (e: JSONException) {
                // Malformed JSON is logged and null is returned, so callers cannot tell bad data
                // from no data.
                e.printStackTrace()
            }
        }
        return additionalInformationJson
    }

    /**
     * Set the Additional Information from a JSONObject (optional)
     *
     * @param additionalInformation JSONObject with all the additional information as JSON
     */
    fun setAdditionalInformation(additionalInformation: JSONObject) {
        // Stored as the JSON text of the object, and read back through getAdditionalInformation.
        this.additionalInformation = additionalInformation.toString()
    }
}
