/*
 * Stand-in for the listener type of the script engine library; it is not that library's. The
 * stand-in engine runs no script, so nothing is called on it.
 */
package com.zalrezo.mqm;

public class ScriptListener {
}
