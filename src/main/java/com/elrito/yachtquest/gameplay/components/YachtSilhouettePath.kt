/*
 * Builds a yacht hull outline as an Android Path from SVG-style path data, with the bow pointing
 * up. The object is itself a no-argument function, so each call parses the string again and
 * returns a new Path.
 */
package com.elrito.yachtquest.gameplay.components

import android.graphics.Path

import androidx.core.graphics.PathParser

/** Yacht hull silhouette path, bow up (bow at y≈4, stern at y≈304). */
internal object YachtSilhouettePath : () -> Path {
  /**
   * Coordinates are raw path units with no scaling applied here. Control points span roughly x
   * 1.75 to 157.7 and y -0.24 to 305.9. The trailing Z closes the outline so it can be filled.
   */
  override fun invoke(): Path = PathParser.createPathFromPathData(
    "M 84 4 C 85.95 5.67 87.35 7.59 88.81 9.69 C 89.23 10.26 89.65 10.84 90.08 11.43 " +
      "C 91.41 13.27 92.71 15.13 94 17 C 94.42 17.61 94.84 18.21 95.28 18.84 " +
      "C 98.28 23.17 101.17 27.56 104 32 C 104.37 32.58 104.74 33.16 105.12 33.75 " +
      "C 120.12 57.51 132.41 83.27 141 110 C 141.13 110.4 141.13 110.4 141.8 112.44 " +
      "C 145.44 123.65 147.88 134.89 149.81 146.5 C 149.92 147.13 150.02 147.75 150.13 148.4 " +
      "C 157.26 191.37 157.7 257.41 133.44 295.56 C 126.74 303.12 117.24 304 107.73 304.63 " +
      "C 86.79 305.85 65.41 305.89 44.5 304.25 C 43.64 304.19 42.77 304.13 41.89 304.06 " +
      "C 34.76 303.37 27.17 301.2 22.25 295.69 C 17.63 289.8 15.87 283.13 14 276 " +
      "C 13.87 275.5 13.73 274.99 13.6 274.48 C 6.33 246.76 1.78 218.57 1.75 189.88 " +
      "C 1.75 189.18 1.75 188.49 1.75 187.77 C 1.84 125.79 26.52 64.95 63.19 15.56 " +
      "C 63.69 14.89 64.19 14.21 64.7 13.52 C 75.05 -0.24 75.05 -0.24 84 4 Z",
  )
}
