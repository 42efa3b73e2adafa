/*
 * Fills a JSON object with an array built from incident logs, stored under one decoded key.
 */
package app.integrity

import org.json.JSONArray
import org.json.JSONObject

class IncidentListWriter(val incidentsPerPackage: Set<IncidentLog?>?) : JsonCallback {
    override fun onJsonReady(json: JSONObject) {
        val list = JSONArray()
        // Skips null sets, entries and JSON, so an empty array is still written.
        incidentsPerPackage?.forEach { incident -> incident?.toJson()?.let { list.put(it) } }
        json.put(StringDecoder.xorToText(StringDecoder.hexToBytes("857AC2111B6D3EFF59B3DD69859738")), list)
    }
}
