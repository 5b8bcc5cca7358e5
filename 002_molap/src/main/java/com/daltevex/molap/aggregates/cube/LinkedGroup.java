package com.daltevex.molap.aggregates.cube;

import gnu.trove.map.hash.THashMap;

import java.util.Arrays;
import java.util.Map;

public class LinkedGroup implements Group {
    private final int depth;
    private final LinkedGroup parent;
    private final Object value;
    private Map<Object, LinkedGroup> children;

    public LinkedGroup() {
        this.depth = 0;
        this.parent = null;
        this.value = null;
    }

    public LinkedGroup(LinkedGroup parent, Object value) {
        assert parent != null;

        this.parent = parent;
        this.value = value;
        this.depth = parent.depth + 1;
    }

    @Override
    public  Group drillUp() {
        return parent;
    }

    @Override
    public synchronized Group drillDown(Object component) {
        final LinkedGroup group;
        if (children == null) {
            children = new THashMap<Object, LinkedGroup>();
            group = null;
        }
        else {
            group = children.get(component);
        }

        if (group == null) {
            final LinkedGroup newGroup = new LinkedGroup(this, component);
            children.put(component, newGroup);
            return newGroup;
        } else {
            return group;
        }
    }

    @Override
    public Object getLast() {
        return value;
    }

    @Override
    public Object getPath(int i) {
        LinkedGroup p = this;
        for (int j = depth - 1; j > i; j--) {
            p = p.parent;
        }
        return p.value;
    }

    @Override
    public Object[] getPath() {
        Object[] result = new Object[depth];
        LinkedGroup p = this;
        for (int i = depth-1; i >= 0; i--) {
            result[i] = p.value;
            p = p.parent;
        }
        return result;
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
        else if (group == null) {
            return false;
        }
        else {
            final Object[] thisPath = this.getPath();
            final Object[] groupPath = group.getPath();
            if (groupPath.length >= thisPath.length) {
                return false;
            }
            for (int i = 0; i < groupPath.length; i++) {
                Object t = thisPath[i];
                Object g = groupPath[i];
                if (t == null ? g != null : !t.equals(g)) {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public String toString() {
        return "LinkedGroup{" +
                "path=" + Arrays.toString(getPath()) +
                '}';
    }
}
