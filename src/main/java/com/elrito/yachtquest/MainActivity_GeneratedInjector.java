/*
 * Declares the method the activity component uses to fill MainActivity's injected fields.
 */
package com.elrito.yachtquest;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
