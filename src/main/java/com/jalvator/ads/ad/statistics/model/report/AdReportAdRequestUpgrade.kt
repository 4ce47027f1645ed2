/*
 * Holds the fields of an ad request upgrade event and turns them into a Gson JsonObject for
 * reporting. toJson starts from the object returned by AdReport.toBaseJson and appends this
 * event's fields under snake_case keys through addValue. equals, hashCode and toString are written
 * by hand over the same eleven properties, event included, so two reports with identical values
 * compare equal and hash alike. Every property except event is a var, so changing one after the
 * instance is stored in a hash-based collection changes its hash.
 */
package com.jalvator.ads.ad.statistics.model.report

import com.google.gson.JsonObject
import com.jalvator.ads.ad.statistics.model.AdReportEnum
import java.util.UUID

/**
 * event defaults to AD_REQUEST_UPGRADE but the nullable type lets a caller pass another value or
 * null; adPlacementId is non-null and defaults to the empty string, unlike the nullable id fields.
 */
class AdReportAdRequestUpgrade(
    override val event: AdReportEnum? = AdReportEnum.AD_REQUEST_UPGRADE,
    var adId: String? = null,
    var uuid: UUID? = null,
    var instanceId: Long = 0,
    var adPlacementId: String = "",
    var adPlatform: Int = 0,
    var adType: Int = 0,
    var upgrade: Int = 0,
    var levelAdId: String? = null,
    var levelInstanceId: Long = 0,
    var levelAdPlatform: Int = 0,
) : AdReport() {
    /**
     * Keys are appended in this fixed order after whatever the base object already holds.
     */
    override fun toJson(): JsonObject {
        val json = toBaseJson()
        addValue(json, "ad_id", adId)
        addValue(json, "uuid", uuid.toString())
        addValue(json, "instance_id", instanceId)
        addValue(json, "ad_placement_id", adPlacementId)
        addValue(json, "ad_platform", adPlatform)
        addValue(json, "ad_type", adType)
        addValue(json, "upgrade", upgrade)
        addValue(json, "level_ad_id", levelAdId)
        addValue(json, "level_instance_id", levelInstanceId)
        addValue(json, "level_ad_platform", levelAdPlatform)
        return json
    }

    /**
     * Compares field by field and returns false at the first difference; the is-check also returns
     * false for a null or differently typed other.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdReportAdRequestUpgrade) return false

        if (event != other.event) return false
        if (adId != other.adId) return false
        if (uuid != other.uuid) return false
        if (instanceId != other.instanceId) return false
        if (adPlacementId != other.adPlacementId) return false
        if (adPlatform != other.adPlatform) return false
        if (adType != other.adType) return false
        if (upgrade != other.upgrade) return false
        if (levelAdId != other.levelAdId) return false
        if (levelInstanceId != other.levelInstanceId) return false
        if (levelAdPlatform != other.levelAdPlatform) return false

        return true
    }

    /**
     * Combines the fields in the same order as equals with the multiply-by-31 scheme; null
     * references add 0 and Long fields use Long.hashCode, which xors the upper and lower 32 bits,
     * so instanceId 1 contributes 1.
     */
    override fun hashCode(): Int {
        var result = event?.hashCode() ?: 0
        result = 31 * result + (adId?.hashCode() ?: 0)
        result = 31 * result + (uuid?.hashCode() ?: 0)
        result = 31 * result + instanceId.hashCode()
        result = 31 * result + adPlacementId.hashCode()
        result = 31 * result + adPlatform
        result = 31 * result + adType
        result = 31 * result + upgrade
        result = 31 * result + (levelAdId?.hashCode() ?: 0)
        result = 31 * result + levelInstanceId.hashCode()
        result = 31 * result + levelAdPlatform
        return result
    }

    override fun toString(): String {
        return "AdReportAdRequestUpgrade(event=$event, adId=$adId, uuid=$uuid, " +
                "instanceId=$instanceId, adPlacementId=$adPlacementId, adPlatform=$adPlatform, " +
                "adType=$adType, upgrade=$upgrade, levelAdId=$levelAdId, " +
                "levelInstanceId=$levelInstanceId, levelAdPlatform=$levelAdPlatform)"
    }

}
