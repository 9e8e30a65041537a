/*
 * Maps an SDK enum value to an adapter through a single when expression. Each call builds a new
 * adapter instance, so separate calls never share adapter state.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.admob.AdMobAdapter
import com.dorvador.sdk.mediation.dorvador.DorvaDorAdapter
import com.dorvador.sdk.mediation.amazon.AmazonAdapter
import com.dorvador.sdk.mediation.amazon_direct.AmazonDirectAdapter
import com.dorvador.sdk.mediation.applovin.AppLovinAdapter
import com.dorvador.sdk.mediation.gam.GAMAdapter
import com.dorvador.sdk.mediation.liftoff.LiftoffAdapter
import com.dorvador.sdk.mediation.meta.MetaAdapter

object MediationAdapterFactory : AdapterFactory {
    override fun createAdapter(sdk: SDK): Adapter {
       // Any SDK value not matched by a branch below falls to else, which throws an
       // UnsupportedOperationException with no message.
       return when (sdk) {
            SDK.ADMOB -> AdMobAdapter()
            SDK.META -> MetaAdapter()
            SDK.GAM -> GAMAdapter()
            SDK.AMAZON -> AmazonAdapter()
            SDK.AMAZON_DIRECT -> AmazonDirectAdapter()
            SDK.DORVADOR -> DorvaDorAdapter()
            SDK.LIFTOFF -> LiftoffAdapter()
            SDK.APPLOVIN -> {
                AppLovinAdapter()
            }
            else -> throw UnsupportedOperationException()
        }
    }
}
