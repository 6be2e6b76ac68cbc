/*
 * Provides one shared action that does nothing when invoked.
 */
package com.elrito.yachtquest.results

internal object NoOpAction : () -> Unit { override fun invoke() {} }
