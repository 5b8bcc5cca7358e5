/*
 * Represents a group as a node in a tree of path values, where each node holds its parent, its own
 * value and its depth. Children are created lazily by drillDown, which reuses an existing child
 * for an equal value. Paths are rebuilt by walking parent links, so both getPath methods take time
 * proportional to depth.
 */
package com.daltevex.molap.aggregates.cube;

import com.daltevex.molap.colection.Maps;

import java.util.Arrays;
import java.util.Map;

public class LinkedGroup implements Group {
    /**
     * Number of values on the path; the root has 0 and each child adds one to its parent's.
     */
    private final int depth;
    private final LinkedGroup parent;
    private final Object value;
    private Map<Object, LinkedGroup> children;

    public LinkedGroup() {
        depth = 0;
        parent = null;
        value = null;
    }

    public LinkedGroup(LinkedGroup parent, Object value) {
        assert parent != null;
        this.parent = parent;
        this.value = value;
        depth = parent.depth + 1;
    }

    @Override
    public Group drillUp() {
        return parent;
    }

    @Override
    public synchronized Group drillDown(Object value) {
        LinkedGroup child;
        // Lazily create the map of children
        if (children == null) {
            children = Maps.createTHashMap();
            child = null;
        } else {
            child = children.get(value);
        }

        // Check if we already have a child for the given value
        if (child == null) {
            child = new LinkedGroup(this, value);
            children.put(value, child);

            return child;
        } else {
            return child;
        }
    }

    @Override
    public Object getLast() {
        return value;
    }

    @Override
    public Object getPath(int index) {
        LinkedGroup group = this;
        // Climbs depth-1-index parents; for example, depth 3 with index 0 climbs two steps to the
        // node holding path element 0.
        for (int i = depth - 1; i > index; --i) {
            group = group.parent;
        }
        return group.value;
    }

    @Override
    public Object[] getPath() {
        final Object[] array = new Object[depth];
        LinkedGroup group = this;
        // Fills from the end because parent links give values from deepest to shallowest; the
        // root's null value is never stored.
        for (int i = array.length - 1; i >= 0; --i) {
            array[i] = group.value;
            group = group.parent;
        }
        return array;
    }

    @Override
    public int getPathLength() {
        return depth;
    }

    @Override
    public boolean startsWith(Group group) {
        if (this == group) {
            return true;
        }
        if (group == null) {
            return false;
        }
        final Object[] members = getPath();
        final int ownLevel = members.length;
        final Object[] otherMembers = group.getPath();
        final int otherLevel = otherMembers.length;
        if (Arrays.equals(members, otherMembers)) {
            return true;
        }
        // Equal paths were handled above, so only a strictly shorter other path can be a prefix.
        if (otherLevel >= ownLevel) {
            return false;
        } else {
            for (int i = 0; i < otherMembers.length; i++) {
                final Object member = members[i];
                final Object otherMember = otherMembers[i];
                if (member == null ? otherMember != null : !member.equals(otherMember)) {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("LinkedGroup{");
        sb.append("path=").append(Arrays.toString(getPath()));
        sb.append('}');
        return sb.toString();
    }
}
