/*
 * Holds values a method produces: set keeps the latest value, and from the second
 * non-null-preceded set onward it also keeps every value, in order, in resultList.
 */
package com.xh.common.base;

import java.util.ArrayList;
import java.util.List;

public class MethodReturn {
    private Object result;
    private List resultList;

    public void set(Object result) {
        // Example: set(a) stores a with no list, set(b) creates [a, b], and set(c) gives [a, b,
        // c]. A null current value counts as empty, so the set after it does not start the list.
        boolean isCache = this.result == null;
        //首次存储无需list
        if (!isCache && resultList == null) {
            resultList = new ArrayList<>();
            resultList.add(this.result);
        }
        this.result = result;
        if (!isCache) {
            resultList.add(result);
        }
    }

    /**
     * Unchecked cast; a wrong T only fails where the caller uses the value.
     */
    public <T> T get() {
        return (T) result;
    }

    /**
     * With at most one value stored it builds a one-element list, [null] if nothing was set; once
     * the list exists, sets made while result is non-null append to it.
     */
    public List getResultList() {
        if (resultList == null) {
            resultList = new ArrayList<>();
            resultList.add(result);
        }
        return resultList;
    }
}
