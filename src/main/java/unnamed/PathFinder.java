/*
 * Finds a four-direction grid path for an actor and stores it in the actor's path as a chain of
 * Region nodes linked through next. Coordinates are cut to 16-pixel cells, and the chain runs from
 * the cell of posX/posY to the cell of destX/destY. Actors other than Game.player first try an
 * L-shaped run, horizontal then vertical, and only fall back to A* when that run meets a blocked
 * cell. The search keeps open nodes in a binary min-heap ordered by extent, with a hashtable
 * beside it, and closed nodes in a list and table. These structures and freeList are static and
 * shared, so findPath must not run for two actors at once.
 */
package unnamed;

import java.util.Hashtable;

/**
 * AStar寻路算法，横向、纵向的移动路径检测
 * AStar Pathfinding.
 */
public final class PathFinder {

    // 记录x，y变化
    public static int[] dx = {0, 0, -1, 1},
            dy = {-1, 1, 0, 0};
    // 可复用的空闲节点
    public static Region freeList = null;

    /**
     * Reuses and unlinks the head of freeList when there is one, and otherwise allocates; callers
     * then fill the node through set.
     */
    public final static Region obtainNode() {
        Region reg = freeList;
        if (reg == null) {
            reg = new Region();
        } else {
            freeList = freeList.next;
            reg.next = null;
        }
        return reg;
    }

    // 开放列表 优先队列，open比较扩展值，取最小 packed是序号值 (x<<16)+y
    public final static ObjectVector openHeap = new ObjectVector(1600, 50);
    // openlist节点 , 快速键值对 packed <-> Region
    public final static Hashtable openMap = new Hashtable(1600);
    // 关闭列表
    public final static ObjectVector closedHeap = new ObjectVector(1600, 50);
    public final static Hashtable closedMap = new Hashtable(1600);

    // 为p_owner寻找路径
    public static final void findPath(Actor p_owner) {
        // 释放正在使用的路径数据
        if (p_owner.path != null) {
            releaseNode(p_owner.path);
            p_owner.path = null;
        }

        openHeap.removeAllElements();
        openMap.clear();
        closedHeap.removeAllElements();
        closedMap.clear();

        // 格子坐标，以16为单位
        int destx = (p_owner.destX >> 4),
                desty = (p_owner.destY >> 4),
                goalX = (p_owner.posX >> 4),
                goalY = (p_owner.posY >> 4),
                goalNode = (goalX << 16) + goalY;

        // 初始为开始节点
        Region nodeStart = obtainNode();
        // The search starts at the destination cell and aims at the actor's own cell (posX 100
        // gives cell 6), so following next from the result walks from the actor toward its
        // destination.
        nodeStart.set(destx, desty, 0, 0);

        // 非玩家角色先尝试直线路径
        if (p_owner != Game.player) {
            p_owner.path = nodeStart;
            // Worked run from start cell (2,5) to goal (6,3): dirX is 1 and dirY is -1. The
            // horizontal loop adds (3,5) to (6,5), and the vertical loop adds (6,4) and (6,3).
            // Each node is pushed to the head, so the head ends at the goal.
            int dirX = goalX < destx ? -1 : 1;
            int dirY = goalY < desty ? -1 : 1;
            // A cell whose attribute is 0 counts as blocked. If the goal cell itself is blocked,
            // the run is never checked and the vertical leg is skipped, so the actor keeps a
            // horizontal-only path.
            boolean goalBlocked = (TileScroller.cellAttribute(goalX, goalY) == 0),
                    runBlocked = false;

            do {
                // 先横向检测
                if (goalX == destx) {
                    break;
                } else if (!goalBlocked && TileScroller.cellAttribute(destx, desty) == 0) {
                    // The check looks at the current cell before stepping, so a block on the start
                    // cell also ends the run.
                    runBlocked = true;
                    break;
                }
                destx += dirX;
                Region node = obtainNode();
                node.set(destx, desty, 0, 0);
                node.next = p_owner.path;
                p_owner.path = node;
            } while (true);

            // 纵向检测
            if (!runBlocked && !goalBlocked) {
                do {
                    if (goalY == desty) {
                        break;
                    } else if (!goalBlocked && TileScroller.cellAttribute(destx, desty) == 0) {
                        runBlocked = true;
                        break;
                    }
                    desty += dirY;
                    Region node = obtainNode();
                    node.set(destx, desty, 0, 0);
                    node.next = p_owner.path;
                    p_owner.path = node;
                } while (true);
            }

            // 直线路径可用，或目标格本身不可到达
            if (goalBlocked || !runBlocked) {
                return;
            }
            // 遇到阻挡，丢弃直线路径，只保留开始节点
            while (p_owner.path != nodeStart) {
                // Nodes are unlinked until only the start node is left to seed the search.
                Region node = p_owner.path;
                p_owner.path = node.next;
                node.next = null;
            }
        }

        pushOpen(nodeStart);

        // 寻路
        boolean found = false;
        do {
            // 开放列表还有节点
            if (openHeap.size() != 0) {
                // Once the goal is popped it is the last element of closedHeap, which is where the
                // result is read from.
                Region node1 = popOpen();
                closedHeap.addElement(node1);
                closedMap.put(new Integer(node1.packed), node1);
                // 目的地 pop出packed
                if (node1.packed == goalNode) {
                    found = true;
                    break;
                }

                // 四方向扩展
                for (int i = 0; i < 4; i++) {
                    int dirx = dx[i],
                            diry = dy[i],
                            proX = node1.x + dirx,
                            proY = node1.y + diry;

                    if (!(proX < 0 || proX >= TileScroller.mapCols || proY < 0 || proY >= TileScroller.mapRows)) {
                        // 虚拟节点 存 忽略去过的节点
                        int node2key = (proX << 16) + proY;

                        // isPassable  可否 行动
                        if (Game.isWalkable(proX, proY) && closedNodeAt(node2key) == null) {
                            // 已经在开放列表里了,对比src
                            Region node2 = openNodeAt(node2key);
                            if (node2 == null) {
                                // New nodes cost one step more than their parent and take the
                                // Manhattan distance as estimate, for example 3 for cell (4,5)
                                // against goal (6,4).
                                int heuristic = Math.abs(goalX - proX) + Math.abs(goalY - proY);
                                node2 = obtainNode();
                                node2.set(proX, proY, node1.width + 1, heuristic);
                                node2.next = node1;
                                pushOpen(node2);
                            } else {
                                int 阀值 = node1.width + 1;
                                // A cheaper route to a node already open relinks it to node1 and
                                // lowers its cost and extent.
                                if (node2.width > 阀值) {
                                    node2.next = node1;
                                    node2.width = 阀值;
                                    node2.extent = node2.width + node2.height;
                                }
                            }
                        }
                    }
                }

            } else {
                found = false;
                break;
            }
        } while (true);

        if (found) {
            p_owner.path = (Region) closedHeap.elementAt(
                    closedHeap.size() - 1);
        } else if (p_owner == Game.player) {
            // Only the player is told of failure; another actor keeps just the start node left by
            // the straight run.
            Game.showMessage("好像走不到的样子");

        }

        openMap.clear();
        // Each open node's next is cleared before release so releaseNode does not follow the chain
        // into nodes that belong to the result.
        for (int i = openHeap.size() - 1; i >= 0; i--) {
            Region valNode = (Region) openHeap.elementAt(i);
            valNode.next = null;
            releaseNode(valNode);
        }
        closedMap.clear();
        for (int i = closedHeap.size() - 1; i >= 0; i--) {
            Region valNode = (Region) closedHeap.elementAt(i);
            boolean onPath = false;
            // A closed node is released only if it is not on the result chain.
            for (Region child = p_owner.path; child != null; child = child.next) {
                if (valNode == child) {
                    onPath = true;
                    break;
                }
            }

            if (!onPath) {
                valNode.next = null;
                releaseNode(valNode);
            }
        }
    }

    /**
     * Pushes the node and everything reachable through next onto freeList, recursing once per
     * node.
     */
    public static final void releaseNode(Region node) {
        if (node.next != null) {
            releaseNode(node.next);
        }
        node.next = freeList;
        freeList = node;
    }

    public static final Region openNodeAt(int i) {
        return (Region) openMap.get(new Integer(i));
    }

    public static final Region closedNodeAt(int i) {
        return (Region) closedMap.get(new Integer(i));
    }

    /**
     * Sift-up with 1-based j: each j >>= 1 gives the parent, which is stored at j - 1. Adding a
     * fifth node (i 4, j 5) compares it with index 1 and then index 0, stopping once the parent's
     * extent is not larger.
     */
    public static final void pushOpen(Region node) {
        openMap.put(new Integer(node.packed), node);
        openHeap.addElement(node);
        int i = openHeap.size() - 1;
        int j = i + 1;
        // 上浮：与父节点 j - 1 比较
        while ((j >>= 1) != 0) {
            Region node1 = (Region) openHeap.elementAt(j - 1);
            Region node2 = (Region) openHeap.elementAt(i);
            if (node1.extent <= node2.extent) {
                break;
            }
            openHeap.setElementAt(node2, j - 1);
            openHeap.setElementAt(node1, i);
            i = j - 1;
        }
    }

    /**
     * Sift-down after the last node moves to the root. At each loop start k equals j + 1, so k <<
     * 1 is the right child 2j + 2 and i1 the left child 2j + 1. The smaller child is swapped up
     * while it is strictly smaller, and the right child wins only when it beats the left. If the
     * heap is empty after removal, the method returns at once.
     */
    public static final Region popOpen() {
        Region node = (Region) openHeap.firstElement();
        openMap.remove(node);
        Region last = (Region) openHeap.lastElement();
        openHeap.removeElementAt(openHeap.size() - 1);

        int i = openHeap.size() - 1;
        if (i < 0) {
            return node;
        }
        int j = 0;
        openHeap.setElementAt(last, 0);

        // 下沉：k - 1 为左子节点，k 为右子节点
        int k = 1;
        while (true) {
            k <<= 1;
            int i1 = k - 1;
            if (i1 > i) {
                return node;
            }
            Region node1 = (Region) openHeap.elementAt(i1);
            Region node3;
            if (k <= i) {
                Region node2 = (Region) openHeap.elementAt(k);
                if (node1.extent > node2.extent) {
                    node3 = (Region) openHeap.elementAt(j);
                    if (node3.extent > node2.extent) {
                        openHeap.setElementAt(node3, k);
                        openHeap.setElementAt(node2, j);
                        j = k;
                        k++;
                        continue;
                    }
                    return node;
                }
                node3 = (Region) openHeap.elementAt(j);
                if (node3.extent <= node1.extent) {
                    return node;
                }
            } else {
                node3 = (Region) openHeap.elementAt(j);
                if (node3.extent <= node1.extent) {
                    return node;
                }
            }
            openHeap.setElementAt(node3, i1);
            openHeap.setElementAt(node1, j);
            j = i1;
        }
    }
}
