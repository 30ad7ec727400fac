/*
 * Keeps Actor nodes in an unbalanced binary search tree keyed by uid, reusing each Actor's owner
 * and nextFree links as the child links. find walks down by comparing uids. insert attaches at a
 * leaf and remove splices a node out, and both hand discarded nodes to Actor.release. flushNodes
 * walks the whole tree post-order, updating every actor and queuing the visible ones with
 * TileScroller.
 */
package unnamed;

// 以 uid 排序的二叉树：owner 为左子树，nextFree 为右子树
public final class SortedTree
{
    public Actor m_Root;

    public SortedTree()
    {
    }

    /**
     * Takes one step per tree level; the tree is never rebalanced, so inserts in sorted order make
     * the walk as long as a list.
     */
    public final Actor find(long uid)
    {
        if(m_Root == null)
        {
            return null;
        }
        for(Actor actor = m_Root; actor != null;)
        {
            if(actor.uid == uid)
            {
                return actor;
            }
            if(uid > actor.uid)
            {
                actor = actor.nextFree;
            } else
            {
                actor = actor.owner;
            }
        }

        return null;
    }

    /**
     * Releases every node reachable from the root, children before parents, and empties the tree.
     */
    public final void clear()
    {
        destroyNodes(m_Root);
        m_Root = null;
    }

    public final void remove(long uid)
    {
        Actor node = m_Root;
        Actor parent = null;
        Actor next;
        for(; node != null; node = next)
        {
            if(node.uid == uid)
            {
                break;
            }
            next = node.uid > uid ? node.owner : node.nextFree;
            parent = node;
        }

        // An unknown uid leaves the tree unchanged and releases nothing.
        if(node == null)
        {
            return;
        }
        // With a right subtree, the node is replaced by that subtree's leftmost node; without one,
        // its left child takes its place.
        Actor successor = node.nextFree;
        if(successor != null)
        {
            // 找到右子树中最左的节点及其父节点
            Actor successorParent = successor;
            Actor left;
            for(; (left = successor.owner) != null; successor = left)
            {
                successorParent = successor;
            }

            // If the right child has no left child, it moves up directly and keeps its own right
            // subtree; otherwise the leftmost node's right subtree fills its parent's left slot,
            // and the leftmost node takes over both of the removed node's children.
            if(successor == successorParent)
            {
                successor.owner = node.owner;
            } else
            {
                successorParent.owner = successor.nextFree;
                successor.nextFree = node.nextFree;
                successor.owner = node.owner;
            }
            if(parent == null)
            {
                m_Root = successor;
            } else
            if(node == parent.owner)
            {
                parent.owner = successor;
            } else
            {
                parent.nextFree = successor;
            }
        } else
        {
            if(parent == null)
            {
                m_Root = node.owner;
            } else
            if(node == parent.owner)
            {
                parent.owner = node.owner;
            } else
            {
                parent.nextFree = node.owner;
            }
        }
        Actor.release(node);
    }

    public final void insert(long uid, Actor node)
    {
        if(m_Root == null)
        {
            m_Root = node;
            return;
        }
        Actor current = m_Root;
        Actor parent = null;
        Actor next;
        for(; current != null; current = next)
        {
            next = current.uid <= uid ? current.nextFree : current.owner;
            parent = current;
        }

        if(parent.uid == uid)
        {
            Actor.release(node);
            return;
        }
        if(parent.uid > uid)
        {
            parent.owner = node;
        } else
        {
            parent.nextFree = node;
        }
    }

    public final void destroyNodes(Actor root)
    {
        if(root == null)
        {
            return;
        } else
        {
            destroyNodes(root.owner);
            destroyNodes(root.nextFree);
            Actor.release(root);
            return;
        }
    }

    public void setRoot(Actor root)
    {
        m_Root = root;
    }

    public final void flushNodes(Actor root)
    {
        if(root == null)
        {
            return;
        } else
        {
            flushNodes(root.owner);
            flushNodes(root.nextFree);
            root.update();
            int i = root.flagBits & 3;
            if(i != 2 || !Game.isVisibleAt(TileScroller.scrollX, TileScroller.scrollY, root))
            {
                return;
            } else
            {
                boolean flag = root == Game.player || (PacketBuffer.byteAt(root.data, 20) & 0x10) != 0 || root.isBusy();
                TileScroller.addSprite(root, flag);
                return;
            }
        }
    }
}
