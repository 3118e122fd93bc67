/*
 * Lists the four compaction choices: AUTO, TEXT, BYTE and NUMERIC.
 */
package com.cyroza.library.zxing.pdf417.encoder;

public enum Compaction {
  AUTO,
  TEXT,
  BYTE,
  NUMERIC
}
