/*
 * Trie node keyed by code point. Starting at byteOffset, insert finds or creates one child per
 * position and stores the rasterizer in the node reached for position byteCount. For example,
 * offset 0 and count 1 make nodes for positions 0 and 1 and set the value on the second.
 */
package unnamed;

import androidx.emoji2.text.TypefaceEmojiRasterizer;
import android.util.SparseArray;

public final class ResourceTreeNode
{
    public TypefaceEmojiRasterizer value;
    /**
     * Children keyed by the code point at their position; SparseArray keeps the int keys unboxed.
     */
    public final SparseArray children;

    public ResourceTreeNode(int capacity)
    {
        children = new SparseArray<>(capacity);
    }

    public final void insert(TypefaceEmojiRasterizer resourceUtf8, int byteOffset, int byteCount)
    {
        int key = resourceUtf8.getCodepointAt(byteOffset);
        SparseArray nodes = this.children;

        // Find or create the child node for the current position
        ResourceTreeNode child;
        if (nodes == null)
        {
            child = null;
        }
        else
        {
            child = (ResourceTreeNode) nodes.get(key);
        }
        if (child == null)
        {
            child = new ResourceTreeNode(1);
            nodes.put(resourceUtf8.getCodepointAt(byteOffset), child);
        }

        // Recurse or set the value
        if (byteCount > byteOffset)
        {
            child.insert(resourceUtf8, byteOffset + 1, byteCount);
            return;
        }
        child.value = resourceUtf8;
    }
}
