/*
 * Returns the id of the deepest node whose bounds contain the point. Roots are tried in order,
 * each subtree is searched depth-first, and the first hit ends the search.
 */
package app.rive.semantics

fun ProjectedSemanticHierarchy.hitTest(tree: SemanticTreeModel, x: Float, y: Float): Int? {
    // NaN or infinite coordinates return null before any traversal.
    if (!x.isFinite() || !y.isFinite()) return null
    for (rootId in roots) {
        val hit = hitTestSubtree(tree, rootId, x, y)
        if (hit != null) {
            return hit
        }
    }
    return null
}

// Children are tested before their parent, so the deepest matching node wins.
private fun ProjectedSemanticHierarchy.hitTestSubtree(
    tree: SemanticTreeModel,
    nodeId: Int,
    x: Float,
    y: Float
): Int? {
    for (childId in childrenOf(nodeId)) {
        val hit = hitTestSubtree(tree, childId, x, y)
        if (hit != null) {
            return hit
        }
    }
    // A node id missing from the tree yields null for that node, after its children were already
    // tested.
    val node = tree.nodeById(nodeId) ?: return null
    return nodeId.takeIf { node.containsPoint(x, y) }
}

private fun SemanticNodeData.containsPoint(x: Float, y: Float): Boolean {
    // Min and max are put back in order, so minX=10 and maxX=2 tests 2 <= x < 10.
    val leftBound = kotlin.math.min(minX, maxX)
    val topBound = kotlin.math.min(minY, maxY)
    val rightBound = kotlin.math.max(minX, maxX)
    val bottomBound = kotlin.math.max(minY, maxY)
    // Right and bottom edges are excluded, so a zero-width or zero-height node never matches.
    return x >= leftBound && x < rightBound && y >= topBound && y < bottomBound
}
