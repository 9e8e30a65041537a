/*
 * Reads the "parameter" string from a mediation server bundle and parses it as JSON into a
 * ServerParameter made of the placement id and the yield group bid price range. If the bundle has
 * no such entry, the result is null and nothing is logged. A malformed JSON string or a missing
 * field throws inside the try, and that is logged and also gives null.
 */
@file:JvmName("DorvaDorMediationCustomEventKt")

package com.dorvador.sdk.mediation.customevent

import android.os.Bundle
import com.dorvador.sdk.mediation.customevent.DorvaDorMediationCustomEvent.Companion.KEY_PARAMETER
import com.dorvador.sdk.mediation.customevent.DorvaDorMediationCustomEvent.Companion.KEY_PLACEMENT_ID
import com.dorvador.sdk.mediation.customevent.DorvaDorMediationCustomEvent.Companion.KEY_YIELD_GROUP_BID_PRICE
import com.dorvador.sdk.mediation.util.sdkDebugLog
import org.json.JSONObject

fun extractServerParameter(serverExtra: Bundle): ServerParameter? {
    return try {
        //Extract server parameter from Bundle
        serverExtra.getString(KEY_PARAMETER)?.let {
            //server parameter extracted, json parsing
            JSONObject(it).run {
                // JSONObject.getString throws when a key is absent and turns non-string values
                // into text, so {"placement_id":5,...} gives the placement id "5".
                ServerParameter(
                    getString(KEY_PLACEMENT_ID),
                    getString(KEY_YIELD_GROUP_BID_PRICE)
                )
            }
        }
    } catch (e: Throwable) {
        sdkDebugLog("CustomMediationEvent", "json parsing error is ${e.message}")
        null
    }
}
