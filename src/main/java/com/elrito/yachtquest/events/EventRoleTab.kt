/*
 * Names the two event-list tabs a user can switch between.
 */
package com.elrito.yachtquest.events

/**
 * Loading sends role "my" for My and "all" for All.
 */
enum class EventRoleTab { All, My }
