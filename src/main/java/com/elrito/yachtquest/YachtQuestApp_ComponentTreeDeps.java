/*
 * Empty class with no members, state or behaviour of its own.
 */
package com.elrito.yachtquest;

public final class YachtQuestApp_ComponentTreeDeps {
}
