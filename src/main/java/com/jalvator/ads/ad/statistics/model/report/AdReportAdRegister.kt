/*
 * Reports a registration event with a single registerType value, written under register_type on
 * top of the base JSON fields.
 */
package com.jalvator.ads.ad.statistics.model.report

import com.google.gson.JsonObject
import com.jalvator.ads.ad.statistics.model.AdReportEnum

class AdReportAdRegister constructor(
   event: AdReportEnum? = AdReportEnum.REGISTER,
   var registerType: Int = -1
) : AdReport() {

   override val event: AdReportEnum? = event

   /**
    * toJson writes registerType unchanged, including its default of -1, which differs from the 0
    * default of the Int fields in the other reports.
    */
   override fun toJson(): JsonObject {
      val obj = toBaseJson()
      addValue(obj, "register_type", registerType)
      return obj
   }

   override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is AdReportAdRegister) return false
      if (event != other.event) return false
      return registerType == other.registerType
   }


   /**
    * Because registerType starts at -1, a report built with all defaults hashes to 31 times the
    * hash of REGISTER, minus 1.
    */
   override fun hashCode(): Int {
      var result = event?.hashCode() ?: 0
      result = 31 * result + registerType
      return result
   }

   override fun toString(): String {
      return "AdReportAdRegister(event=$event, registerType=$registerType)"
   }

}
