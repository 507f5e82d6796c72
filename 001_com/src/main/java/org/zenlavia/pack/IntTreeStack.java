/*
 * Stack of int pairs split into nested groups, kept flat in one growable array. Each group is laid
 * out as [n, first, second, ..., n], with its pair count at both ends, so it can be walked upward
 * by the head count or downward by the trailing count.
 */
package org.zenlavia.pack;

final class IntTreeStack {

    private int[] data;
    private int count;
    private int depth;
    private int top;

    public IntTreeStack() {
        data = new int[32];
    }

    public final void reset() {
        top = 0;
        count = 0;
        depth = 0;
    }

    /**
     * Returns the innermost group's pair count, which is its trailing slot and not a stored value;
     * gives 0 when empty.
     */
    public final int topValue() {
        if (top == 0) return 0;
        return data[top - 1];
    }

    /**
     * Sums the pair counts of the lowest depth groups, capped at the current depth; for example,
     * groups of 2 and 3 pairs give 5 for any depth of 2 or more.
     */
    public final int countUpTo(int depth) {
        if ((top == 0) || (depth < 0)) return 0;

        if (depth > this.depth) {
            depth = this.depth;
        }

        int result = 0;
        int at = 0;
        while (depth != 0) {
            int n = data[at];
            result += n;
            at += 2 + n * 2;
            depth--;
        }

        return result;
    }

    public final void push(int firstValue, int secondValue) {
        if (depth == 0) {
            beginGroup();
        }

        ensureCapacity(2);

        int n = data[top - 1];

        // Bumps the head count; with n pairs the head sits 2n+1 slots below the trailing count.
        data[top - 1 - (1 + n * 2)] = n+1;

        data[top - 1] = firstValue;
        data[top] = secondValue;
        data[top + 1] = n+1;

        top += 2;
        count++;
    }

    public final boolean pop() {
        if (top == 0) return false;

        int n = data[top - 1];
        // An empty innermost group refuses the pop, so pops never cross into an outer group.
        if (n == 0) return false;

        data[top - 3] = n - 1;
        data[top - 3 - (1 + (n-1) * 2)] = n - 1;
        top -= 2;
        count--;

        return true;
    }

    public final int getFirstValue(int at) {
        return resolve(at, true);
    }

    public final int getSecondValue(int at) {
        return resolve(at, false);
    }

    /**
     * Returns the first value of the most recently pushed pair whose second value matches,
     * searching from the innermost group outward; gives -1 if none matches.
     */
    public final int findIndex(int secondValue) {
        return findPosition(secondValue, false);
    }

    public final int getDepth() {
        return depth;
    }

    public final void beginGroup() {
        ensureCapacity(2);
        data[top] = 0;
        data[top + 1] = 0;
        top += 2;
        depth++;
    }

    public final void endGroup() {
        if (top == 0) return;

        int n = data[top - 1];
        // The bottom group, which starts at index 0, is never ended; only reset clears it.
        if (top - 1 - (1 + n * 2) == 0) return;

        top -= 2 + n * 2;
        count -= n;
        depth--;
    }


    private void ensureCapacity(int n) {
        int avail = data.length - top;

        if (avail > n) {
            return;
        }

        // Grows when the free slots do not exceed the request: length 32 with top 30 leaves 2
        // free, so the array becomes (32+2)*2 = 68.
        int newSize = (data.length + avail) * 2;
        int[] newData = new int[newSize];

        System.arraycopy(data, 0, newData, 0, top);
        data = newData;
    }

    private final int findPosition(int value, boolean first) {
        if (top == 0) return -1;

        int at = top - 1;
        int depth = this.depth;

        while (depth != 0) {
            int count = data[at];
            at -= 2;

            while (count != 0) {
                if (first) {
                    if (data[at] == value) {
                        return data[at + 1];
                    }
                } else if (data[at + 1] == value) {
                    return data[at];
                }
                at -= 2;
                count--;
            }

            depth--;
        }

        return -1;
    }


    /**
     * Maps a bottom-up pair index across groups: with groups of 2 and 3 pairs, at 3 skips the
     * first group and reads pair 1 of the second; an index past the end gives -1.
     */
    private final int resolve(int at, boolean first) {
        if ((top == 0) || (at < 0)) return -1;

        int idx = 0;
        int depth = this.depth;
        while (depth != 0) {
            int n = data[idx];
            if (at >= n) {
                at -= n;
                idx += 2 + n * 2;
                depth--;
                continue;
            }

            if (first) {
                return data[idx + (1 + at*2)];
            }
            return data[idx + (1 + at*2) + 1];
        }

        return -1;
    }
}
