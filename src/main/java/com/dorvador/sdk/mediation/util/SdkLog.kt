package com.dorvador.sdk.mediation.util

// Debug log hook that ignores its input.
val sdkDebugLog: (String, String) -> Unit = { tag, message -> }
