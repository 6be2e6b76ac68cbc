package com.elrito.yachtquest.data.auth

/**
 * Contract only: ordering, limits and duplicates are left to implementations.
 */
interface EmailHistoryStorage {
    /** Добавить [email] в историю. */
    fun addEmail(email: String)

    /** Недавно использованные email'ы. */
    fun getEmails(): List<String>

    /** Убрать [email] из истории. */
    fun removeEmail(email: String)
}
