/*
 * An empty class with no members, state or behavior.
 */
package com.raldalor.baselib

class Texty {


}
