/*
 * Declares the method SingletonC uses to fill YachtQuestApp's injected fields.
 */
package com.elrito.yachtquest;

public interface YachtQuestApp_GeneratedInjector {
  void injectYachtQuestApp(YachtQuestApp yachtQuestApp);
}
