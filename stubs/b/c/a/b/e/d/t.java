// Stands in for the Play billing client library's internal immutable list (decompiled short name).
package b.c.a.b.e.d;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class t {
    public static <E> List<E> a(List<E> list) {
        return ImmutableList.copyOf(list);
    }
}
