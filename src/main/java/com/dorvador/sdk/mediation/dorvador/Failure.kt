/*
 * Failed Result carrying an AdError; Nothing lets it fit any Result.
 */
package com.dorvador.sdk.mediation.dorvador

import com.dorvador.sdk.mediation.AdError

internal class Failure(val error : AdError) : Result<Nothing>()
