/*
 * Holds one read-only name string, empty by default.
 */
package com.fennovo.radio.entity

class Emcee {
  val name: String = ""
}
