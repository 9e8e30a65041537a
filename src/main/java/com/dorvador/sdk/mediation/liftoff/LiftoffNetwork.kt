/*
 * Adapts a Retrofit Call to two lambdas: error for transport failures, and success with the
 * possibly null body otherwise.
 */
package com.dorvador.sdk.mediation.liftoff

import android.util.Log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

fun <T> Call<T>.enqueue(
    error: (Throwable) -> Unit = {},
    success: (T?) -> Unit,
) {
    enqueue(object : Callback<T> {
        override fun onFailure(call: Call<T>, t: Throwable) = error(t).apply {
            Log.e("Response Failure",t.message.toString())
        }

        override fun onResponse(call: Call<T>, response: Response<T>) {
            // A 204 reply is treated as an error with message "204"; every other code reaches
            // success.
            if (response.code() == 204){
                error(Throwable(response.code().toString()))
            }else{
                success(response.body())
            }

        }

    })
}
