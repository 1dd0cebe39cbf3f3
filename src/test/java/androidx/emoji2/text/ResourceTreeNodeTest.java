/*
 * Checks that inserting an emoji into a ResourceTreeNode builds one child per codepoint, keyed by
 * that codepoint. The emoji is stored only at the node of its last codepoint, and the nodes on the
 * way carry no value.
 */
package androidx.emoji2.text;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ResourceTreeNode;

// In emoji2's package: TypefaceEmojiRasterizer's constructor is package-private.
@RunWith(RobolectricTestRunner.class)
public class ResourceTreeNodeTest {
    @Test
    public void insertMakesANodePerCodepointAndKeepsTheEmojiAtTheLast() {
        int[] codepoints = {0x1F469, 0x200D, 0x1F4BB};
        // Overriding getCodepointAt feeds the tree a chosen codepoint sequence with no font
        // metadata behind the rasterizer.
        TypefaceEmojiRasterizer emoji = new TypefaceEmojiRasterizer(null, 0) {
            @Override public int getCodepointAt(int index) { return codepoints[index]; }
        };
        ResourceTreeNode root = new ResourceTreeNode(2);
        root.insert(emoji, 0, 2);
        ResourceTreeNode first = (ResourceTreeNode) root.children.get(0x1F469);
        ResourceTreeNode joiner = (ResourceTreeNode) first.children.get(0x200D);
        assertNull(first.value);
        assertNull(joiner.value);
        assertSame(emoji, ((ResourceTreeNode) joiner.children.get(0x1F4BB)).value);
    }
}
