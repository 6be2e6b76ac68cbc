/*
 * Two connectivity states that NetworkObserver's flow emits to collectors.
 */
package com.elrito.yachtquest.data.location

enum class NetworkState {
    Online,
    Offline,
}
