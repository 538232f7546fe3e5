/*
 * Content-type function that returns null for every item.
 */
package com.selritix.ui.saves

object NoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
