/*
 * Builds a HalfStickInputNode from HalfStickParams and pushes new params into an existing node
 * through update. Equality depends only on params.
 */
package com.selritix.ui.touch

import androidx.compose.ui.node.ModifierNodeElement

internal class HalfStickInputElement(val params: HalfStickParams) :
    ModifierNodeElement<HalfStickInputNode>() {
    override fun create() = HalfStickInputNode(params)
    override fun update(node: HalfStickInputNode) {
        node.update(params)
    }
    override fun equals(other: Any?) = other is HalfStickInputElement && other.params == params
    override fun hashCode() = params.hashCode()
}
